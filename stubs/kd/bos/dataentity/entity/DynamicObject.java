/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;

/**
 * A record: values by property name. A dotted name walks through basedata values
 * ("material.number"), and "&lt;field&gt;_id" gives a basedata field's pk.
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return null;
    }

    /** A pk given to a basedata field is turned into that record, as the platform loads it. */
    public void set(String name, Object value) {
        IDataEntityProperty property = type == null ? null : type.getProperties().get(name);
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            value = ((BasedataProp) property).resolve(value);
        }
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? "" : value.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    /** An entry that holds no rows yet gets an empty collection. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null && type != null && type.getProperties().get(name) instanceof DynamicCollectionProperty) {
            DynamicCollectionProperty property = (DynamicCollectionProperty) type.getProperties().get(name);
            value = new DynamicObjectCollection(property.getDynamicCollectionItemPropertyType());
            values.put(name, value);
        }
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : null;
    }

    /** The stored values, for the host's store and printing. */
    public Map<String, Object> values() {
        return values;
    }

    private static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        return Long.parseLong(value.toString().trim());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
