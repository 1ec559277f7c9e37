// Stand-in for the platform's DynamicObject: one row of an entity, its fields by name.
package kd.bos.dataentity.entity;

import java.util.Map;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values;

    /**
     * entityName is the entity that a save writes the row back to; null for a query's row.
     */
    public DynamicObject(String entityName, Map<String, Object> values) {
        this.entityName = entityName;
        this.values = values;
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = values.get(name);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }
}
