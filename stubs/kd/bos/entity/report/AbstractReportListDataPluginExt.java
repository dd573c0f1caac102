/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.report;

import kd.bos.event.AfterQueryEvent;

/** An ext plug-in of a report's list: may change the rows after the query. */
public abstract class AbstractReportListDataPluginExt {

    public AbstractReportListDataPluginExt() {
    }

    public void afterQuery(AfterQueryEvent event) {
    }
}
