// Stand-in for the platform's QueryServiceHelper: reads rows from the store file (see Store).
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Map<String, Object> values : Store.select(entityName, selectFields, filters)) {
            rows.add(new DynamicObject(null, values));
        }
        return rows;
    }
}
