/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.DateType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * Queries the host's store into a DataSet whose columns are the selected fields. When an entry's
 * fields are selected there is one row per entry row, and the filters on that entry's fields are
 * met by the row itself.
 */
public class QueryServiceHelper {

    static final Comparator<Comparable<Object>> NULLS_FIRST = Comparator.nullsFirst(Comparator.naturalOrder());

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        String[] fields = selectFields.split(",");
        Field[] columns = new Field[fields.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
            columns[i] = new Field(fields[i], DateType.AnyType, true);
        }
        List<Object[]> rows = new ArrayList<>();
        List<Comparable<Object>> keys = new ArrayList<>();
        for (DynamicObject record : Store.find(entityName)) {
            String entry = entryOf(record, fields);
            List<DynamicObject> entryRows = entry == null ? null : record.getDynamicObjectCollection(entry);
            for (DynamicObject row : entryRows == null ? List.of(record) : entryRows) {
                Function<String, List<Object>> valuesOf = path -> entry != null && path.startsWith(entry + ".")
                        ? QFilter.values(row, path.substring(entry.length() + 1)) : QFilter.values(record, path);
                boolean met = true;
                for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                    met = met && (filter == null || filter.matches(valuesOf));
                }
                if (met) {
                    Object[] values = new Object[fields.length];
                    for (int i = 0; i < fields.length; i++) {
                        values[i] = first(valuesOf.apply(fields[i]));
                    }
                    rows.add(values);
                    // Only the first field named in orderBy becomes the sort key, and the
                    // direction comes from the end of the whole string. The platform's orderBy
                    // instead sorts by every comma-joined field, each with its own asc or desc.
                    keys.add(orderBy == null || orderBy.trim().isEmpty() ? null : sortKey(first(valuesOf.apply(orderBy.trim().split("\\s+")[0]))));
                }
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            order.add(i);
        }
        Comparator<Integer> byKey = Comparator.comparing(keys::get, NULLS_FIRST);
        order.sort(orderBy != null && orderBy.trim().toLowerCase().endsWith(" desc") ? byKey.reversed() : byKey);
        DataSetBuilder builder = Algo.create(algoKey).createDataSetBuilder(new RowMeta(columns));
        for (int i = 0; i < order.size() && (top < 0 || i < top); i++) {
            builder.append(rows.get(order.get(i)));
        }
        return builder.build();
    }

    /** The entry whose fields are selected, if any. */
    private static String entryOf(DynamicObject record, String[] fields) {
        for (String field : fields) {
            int dot = field.indexOf('.');
            if (dot > 0 && record.get(field.substring(0, dot)) instanceof DynamicObjectCollection) {
                return field.substring(0, dot);
            }
        }
        return null;
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    /** Numbers by value, the rest by text. */
    @SuppressWarnings("unchecked")
    static Comparable<Object> sortKey(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return (Comparable<Object>) (Comparable<?>) Double.valueOf(((Number) value).doubleValue());
        }
        return (Comparable<Object>) (Comparable<?>) QFilter.text(value);
    }
}
