// Stand-in for the platform's SaveServiceHelper: writes loaded rows back to the store file (see
// Store), over the stored row with the same id.
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    public static void save(DynamicObject[] objs) {
        JSONObject data = Store.read();
        for (DynamicObject obj : objs) {
            JSONArray rows = data.getJSONArray(obj.getEntityName());
            for (int i = 0; i < rows.size(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (String.valueOf(row.get("id")).equals(obj.getString("id"))) {
                    row.putAll(obj.getValues());
                }
            }
        }
        Store.write(data);
    }
}
