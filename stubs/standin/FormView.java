/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.report.ReportShowParameter;

/** What the stand-in's views share: the tips shown, the reports opened, the fields set invisible. */
public abstract class FormView implements IFormView {

    private final String entityId;
    private final FormShowParameter showParameter;
    private final List<String> tips = new ArrayList<>();
    private final List<ReportView> openedReports = new ArrayList<>();
    private final Set<String> invisibleFields = new LinkedHashSet<>();

    protected FormView(String entityId, FormShowParameter showParameter) {
        this.entityId = entityId;
        this.showParameter = showParameter;
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    /** Opens a report (the only kind of form the stand-in can show). */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (!(parameter instanceof ReportShowParameter)) {
            throw new UnsupportedOperationException("the stand-in opens reports only: " + parameter.getFormId());
        }
        ReportView report = new ReportView((ReportShowParameter) parameter);
        openedReports.add(report);
        report.open();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (Boolean.TRUE.equals(visible)) {
                invisibleFields.remove(key);
            } else {
                invisibleFields.add(key);
            }
        }
    }

    @Override
    public <T> T getControl(String key) {
        // Null for every key here, whereas a platform view returns the control with that key;
        // ReportView overrides this for its two report controls.
        return null;
    }

    @Override
    public IDataModel getModel() {
        // Null here, whereas a platform form view has a data model; BillView overrides this with a
        // model that only gives the bill's pk.
        return null;
    }

    public List<String> getTips() {
        return tips;
    }

    public List<ReportView> getOpenedReports() {
        return openedReports;
    }

    public Set<String> getInvisibleFields() {
        return invisibleFields;
    }
}
