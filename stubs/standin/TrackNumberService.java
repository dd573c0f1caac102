/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * bd/sbd TrackNumberService. For each bill (header track number) or entry row it answers pk to the
 * bd_tracknumber record that numbers it: the one it had, or a new one "&lt;billno&gt;-&lt;seq&gt;". A row
 * without a requirement type needs none, and a record it had is reported in DELTRACKNUMBER; a row
 * without material cannot be numbered, and the answer is only an ERROR text.
 */
public class TrackNumberService {

    static final String ENTITY = "bd_tracknumber";

    public Map<String, Object> autoGenerateTrackNumber(Map<String, Object> params) {
        String entryName = (String) params.get("entryName");
        boolean header = params.get("tracknumberColName").toString().indexOf('.') < 0;
        DynamicObject rule = (DynamicObject) params.get("rule");
        Map<String, Object> answer = new HashMap<>();
        Set<String> obsolete = new HashSet<>();
        for (DynamicObject bill : (DynamicObject[]) params.get("bills")) {
            List<DynamicObject> rows = header ? Collections.singletonList(bill) : bill.getDynamicObjectCollection(entryName);
            for (DynamicObject row : rows) {
                String sourceId = row.getPkValue().toString();
                List<DynamicObject> had = Store.find(ENTITY, new QFilter("sourceentryid", "=", sourceId));
                if (value(bill, row, entryName, params.get("requiretypeColName")) == null) {
                    if (!had.isEmpty()) {
                        obsolete.add(sourceId);
                    }
                    continue;
                }
                String billNo = bill.getString(params.get("billNumber").toString());
                Object seq = header ? "" : row.get(params.get("seqColName").toString());
                if (value(bill, row, entryName, params.get("materialColName")) == null) {
                    Map<String, Object> error = new HashMap<>();
                    error.put("ERROR", String.format("%s row %s: no material, no track number can be made.", billNo, seq));
                    return error;
                }
                if (had.isEmpty()) {
                    DynamicObject number = new DynamicObject(Store.typeOrNew(ENTITY));
                    number.values().put("id", Store.newId());
                    number.values().put("number", (rule == null ? "" : rule.getString("prefix")) + billNo + (header ? "" : "-" + seq));
                    number.values().put("sourceentryid", sourceId);
                    number.values().put("billno", billNo);
                    Store.save(ENTITY, number);
                    had.add(number);
                }
                answer.put(sourceId, had.get(0).getPkValue());
            }
        }
        answer.put("DELTRACKNUMBER", obsolete);
        return answer;
    }

    /** Deletes the track-number records of these source ids; answers how many. */
    public int deleteTrackNumber(List<String> sourceIds) {
        List<DynamicObject> numbers = Store.find(ENTITY, new QFilter("sourceentryid", "in", new ArrayList<>(sourceIds)));
        numbers.forEach(number -> Store.delete(ENTITY, number.getPkValue()));
        return numbers.size();
    }

    /** A column of the row when it lies in the entry, else of the bill. */
    private static Object value(DynamicObject bill, DynamicObject row, String entryName, Object column) {
        String path = column.toString();
        return path.startsWith(entryName + ".") && !entryName.isEmpty() ? row.get(path.substring(entryName.length() + 1)) : bill.get(path);
    }
}
