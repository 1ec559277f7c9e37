// Stand-in for the platform's lock service: the held locks are the "locks" rows of the store file
// (see Store).
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MutexServiceHelper {

    /**
     * Releases the lock on one bill, if one is held.
     */
    public static void release(String entityName, long billId) {
        JSONObject data = Store.read();
        JSONArray locks = data.getJSONArray("locks");
        boolean released = locks != null && locks.removeIf(lock -> entityName.equals(((JSONObject) lock).getString("entity"))
                && String.valueOf(billId).equals(((JSONObject) lock).getString("id")));
        if (released) {
            Store.write(data);
        }
    }
}
