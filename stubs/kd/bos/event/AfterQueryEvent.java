/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.event;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

/** Given to a report's ext plug-ins after the data plug-in's query; the data set may be replaced. */
public class AfterQueryEvent {

    private final ReportQueryParam reportQueryParam;
    private DataSet dataSet;

    public AfterQueryEvent(ReportQueryParam reportQueryParam, DataSet dataSet) {
        this.reportQueryParam = reportQueryParam;
        this.dataSet = dataSet;
    }

    public ReportQueryParam getReportQueryParam() {
        return reportQueryParam;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public void setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
    }
}
