/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package standin;

import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

/** Runs a form operation the way the host does. */
public final class FormOperations {

    private FormOperations() {
    }

    public static OperationResult run(String operationClassName, String entityId, IFormView view) {
        FormOperate operation;
        try {
            operation = (FormOperate) TypesContainer.getOrRegister(operationClassName).getDeclaredConstructor()
                    .newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create operation " + operationClassName, e);
        }
        operation.setEntityId(entityId);
        operation.setView(view);
        return operation.execute();
    }
}
