/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

/** A report's data plug-in: gives the rows for a query. */
public abstract class AbstractReportListDataPlugin {

    public AbstractReportListDataPlugin() {
    }

    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;
}
