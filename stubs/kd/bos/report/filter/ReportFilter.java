/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.report.filter;

/** The report's filter panel. */
public class ReportFilter {

    private String showFilterFields;

    public String getShowFilterFields() {
        return showFilterFields;
    }

    public void setShowFilterFields(String showFilterFields) {
        this.showFilterFields = showFilterFields;
    }
}
