// Stand-in for the platform's BusinessDataServiceHelper: loads rows of the store file (see Store)
// that SaveServiceHelper can write back.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<Map<String, Object>> rows = Store.select(entityName, selectProperties, filters);
        DynamicObject[] objs = new DynamicObject[rows.size()];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = new DynamicObject(entityName, rows.get(i));
        }
        return objs;
    }
}
