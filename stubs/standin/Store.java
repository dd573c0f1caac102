/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * The host's database and metadata in memory: the registered entity types and the records of each
 * entity by pk. Readers get copies, so a change counts only once it is saved.
 */
public final class Store {

    private static final Map<String, MainEntityType> TYPES = new LinkedHashMap<>();
    private static final Map<String, Map<String, DynamicObject>> RECORDS = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private Store() {
    }

    public static synchronized void clear() {
        TYPES.clear();
        RECORDS.clear();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static synchronized void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    /** The registered type of an entity, or null. */
    public static synchronized MainEntityType type(String entity) {
        return TYPES.get(entity);
    }

    /** The registered type, or a bare one registered now for an entity the host only stores. */
    public static synchronized MainEntityType typeOrNew(String entity) {
        return TYPES.computeIfAbsent(entity, MainEntityType::new);
    }

    /** The pks stored for each entity, for a host that reports what an operation changed. */
    public static synchronized Map<String, Set<String>> pks() {
        Map<String, Set<String>> pks = new LinkedHashMap<>();
        RECORDS.forEach((entity, records) -> pks.put(entity, new LinkedHashSet<>(records.keySet())));
        return pks;
    }

    /** Stores a copy of the record, under its pk. */
    public static synchronized void save(String entity, DynamicObject record) {
        RECORDS.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(QFilter.text(record.getPkValue()), copy(record));
    }

    public static synchronized void delete(String entity, Object pk) {
        RECORDS.getOrDefault(entity, new LinkedHashMap<>()).remove(QFilter.text(pk));
    }

    /** A copy of the record with this pk, or null. */
    public static synchronized DynamicObject get(String entity, Object pk) {
        DynamicObject record = RECORDS.getOrDefault(entity, new LinkedHashMap<>()).get(QFilter.text(pk));
        return record == null ? null : copy(record);
    }

    /** Copies of the records that meet every filter (null filters are passed over), in stored order. */
    public static synchronized List<DynamicObject> find(String entity, QFilter... filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : RECORDS.getOrDefault(entity, new LinkedHashMap<>()).values()) {
            boolean met = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                met = met && (filter == null || filter.matches(record));
            }
            if (met) {
                found.add(copy(record));
            }
        }
        return found;
    }

    /** What a basedata field holds for a pk: the stored record, or a record holding only the pk. */
    public static synchronized DynamicObject reference(String entity, Object pk) {
        DynamicObject record = RECORDS.getOrDefault(entity, new LinkedHashMap<>()).get(QFilter.text(pk));
        if (record != null) {
            return record;
        }
        DynamicObject stub = new DynamicObject(entity == null || entity.isEmpty() ? new DynamicObjectType("basedata") : typeOrNew(entity));
        stub.values().put("id", pk);
        return stub;
    }

    /** A copy of a record and its rows; the basedata records it refers to are shared. */
    public static DynamicObject copy(DynamicObject record) {
        DynamicObject copy = new DynamicObject(record.getDataEntityType());
        record.values().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType());
                ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row)));
                value = rows;
            }
            copy.values().put(name, value);
        });
        return copy;
    }
}
