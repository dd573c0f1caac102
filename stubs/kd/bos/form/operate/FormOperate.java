/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.form.operate;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;

/** An operation run on a form (a list or a bill) by the host. */
public abstract class FormOperate {

    private IFormView view;
    private String entityId;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /** The host's way in: runs the operation. */
    public OperationResult execute() {
        return invokeOperation();
    }

    protected abstract OperationResult invokeOperation();
}
