/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A report's filter: one item per name; adding a name again replaces its item. */
public class FilterInfo {

    private final Map<String, FilterItemInfo> items = new LinkedHashMap<>();

    public void addFilterItem(String propName, Object value) {
        addFilterItem(propName, value, "=");
    }

    public void addFilterItem(String propName, Object value, String compareType) {
        items.put(propName, new FilterItemInfo(propName, value, compareType));
    }

    public FilterItemInfo getFilterItem(String propName) {
        return items.get(propName);
    }

    public List<FilterItemInfo> getFilterItems() {
        return new ArrayList<>(items.values());
    }
}
