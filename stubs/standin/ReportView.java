/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.AbstractReportListDataPluginExt;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.event.AfterQueryEvent;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/** An opened report: runs its plug-ins and query the way the platform does, and keeps the rows. */
public class ReportView extends FormView {

    private final ReportShowParameter showParameter;
    private final ReportList reportList = new ReportList();
    private final ReportFilter reportFilter = new ReportFilter();
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public ReportView(ReportShowParameter showParameter) {
        super(showParameter.getFormId(), showParameter);
        this.showParameter = showParameter;
        String formId = showParameter.getFormId();
        // Only these two report forms get a data plug-in here, and any other report opens with no
        // query and no rows; the platform takes a report's data plug-in from the report form's own
        // metadata.
        if ("dtx_query_report".equals(formId) || "dtx_log_report".equals(formId)) {
            reportList.setReportPluginClassName(TxLogReportPlugin.class.getName());
        }
    }

    /** Custom plug-ins (afterCreateNewData, beforeQuery), the data plug-in's query, the ext plug-ins' afterQuery. */
    public void open() {
        List<AbstractReportFormPlugin> plugins = new ArrayList<>();
        for (String className : showParameter.getCustPlugins()) {
            AbstractReportFormPlugin plugin = newInstance(className, AbstractReportFormPlugin.class);
            plugin.setView(this);
            plugins.add(plugin);
        }
        for (AbstractReportFormPlugin plugin : plugins) {
            plugin.afterCreateNewData(new EventObject(this));
        }
        ReportQueryParam queryParam = showParameter.getQueryParam();
        if (queryParam == null) {
            queryParam = new ReportQueryParam();
            showParameter.setQueryParam(queryParam);
        }
        for (AbstractReportFormPlugin plugin : plugins) {
            plugin.beforeQuery(queryParam);
        }
        String dataPluginName = reportList.getReportPluginClassName();
        if (dataPluginName == null) {
            return;
        }
        DataSet dataSet;
        try {
            dataSet = newInstance(dataPluginName, AbstractReportListDataPlugin.class).query(queryParam, null);
        } catch (Throwable t) {
            throw new IllegalStateException("report query failed: " + getEntityId(), t);
        }
        for (Plugin extPlugin : reportList.getReportExtPlugins()) {
            AfterQueryEvent event = new AfterQueryEvent(queryParam, dataSet);
            newInstance(extPlugin.getClassName(), AbstractReportListDataPluginExt.class).afterQuery(event);
            dataSet = event.getDataSet();
        }
        readRows(dataSet);
    }

    private void readRows(DataSet dataSet) {
        if (dataSet == null) {
            return;
        }
        try (DataSet ds = dataSet) {
            String[] names = ds.getRowMeta().getFieldNames();
            for (Row row : ds) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 0; i < names.length; i++) {
                    values.put(names[i], row.get(i));
                }
                rows.add(values);
            }
        }
    }

    private static <T> T newInstance(String className, Class<T> type) {
        try {
            return type.cast(TypesContainer.getOrRegister(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        if ("reportlistap".equals(key)) {
            return (T) reportList;
        }
        if ("reportfilterap".equals(key)) {
            return (T) reportFilter;
        }
        return null;
    }

    public ReportList getReportList() {
        return reportList;
    }

    public ReportFilter getReportFilter() {
        return reportFilter;
    }

    public String getShowFilterFields() {
        return reportFilter.getShowFilterFields();
    }

    /** The rows of the report, column name to value, in column order. */
    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
