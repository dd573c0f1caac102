/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.report.plugin;

import java.util.EventObject;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;

/** A plug-in on a report form. */
public abstract class AbstractReportFormPlugin {

    private IFormView view;

    /** Called by the report view that runs this plug-in. */
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public <T> T getControl(String key) {
        return view.getControl(key);
    }

    public void afterCreateNewData(EventObject evt) {
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }
}
