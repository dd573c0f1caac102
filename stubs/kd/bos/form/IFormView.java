/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

/** A form as it is shown to the user. */
public interface IFormView {

    void showTipNotification(String message);

    void showForm(FormShowParameter parameter);

    FormShowParameter getFormShowParameter();

    String getEntityId();

    void setVisible(Boolean visible, String... keys);

    <T> T getControl(String key);

    IDataModel getModel();
}
