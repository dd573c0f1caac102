/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

/** What a report query runs with: the filter and custom params. */
public class ReportQueryParam {

    private FilterInfo filter = new FilterInfo();
    private final Map<String, Object> customParam = new HashMap<>();

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }
}
