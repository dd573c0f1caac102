/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.servicehelper;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * Loads records from the host's store. The stand-in loads every field of a record whatever the
 * selection, and its cache is the store itself.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Store.find(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** orderBy: "field", "field asc" or "field desc", several joined by commas. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> records = Store.find(entityName, filters);
        records.sort(order(orderBy));
        return records.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> records = Store.find(entityName, filters);
        return records.isEmpty() ? null : records.get(0);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.get(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return Store.get(entityName, pk);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> records = new LinkedHashMap<>();
        Store.find(entityName, filters).forEach(record -> records.put(record.getPkValue(), record));
        return records;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadFromCache(entityName, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return Store.get(entityName, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return Store.get(entityName, pk);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }

    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String part : orderBy == null ? new String[0] : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> byField = Comparator.comparing(record -> QueryServiceHelper.sortKey(record.get(words[0])), QueryServiceHelper.NULLS_FIRST);
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byField.reversed() : byField);
        }
        return order;
    }
}
