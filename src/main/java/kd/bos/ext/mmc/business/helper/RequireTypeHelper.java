package kd.bos.ext.mmc.business.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Helpers for reading a requirement-type field from a bill row.
 */
public class RequireTypeHelper {

    private static final String ID_SUFFIX = ".id";

    /**
     * Drops a trailing ".id": "requiretype.id" gives "requiretype"; other text is returned as is.
     */
    public static String removeIdSuffix(String field) {
        if (field != null && field.endsWith(ID_SUFFIX)) {
            return field.substring(0, field.length() - ID_SUFFIX.length());
        }
        return field;
    }

    /**
     * The pk of a basedata value, else the value itself.
     */
    public static Object getId(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value;
    }
}
