/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/** The operation key and the bills, as each stage of an operation hands them to its plug-ins. */
public abstract class OperationEventArgs {

    private final String operationKey;
    private final DynamicObject[] dataEntities;

    protected OperationEventArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
