/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.plugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.OperateProgress;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;

/** Keeps the context the operation hands in; every stage does nothing until overridden. */
public abstract class AbstractOperationServicePlugIn implements IOperationServicePlugIn {

    protected MainEntityType billEntityType;
    protected Map<String, Object> operateMeta;
    protected OperateOption operateOption;
    protected OperationResult operationResult;
    private OperateProgress operateProgress;

    @Override
    public void setContext(MainEntityType billEntityType, Map<String, Object> operateMeta, OperateOption option) {
        this.billEntityType = billEntityType;
        this.operateMeta = operateMeta;
        this.operateOption = option;
    }

    @Override
    public void setOperateProgress(OperateProgress operateProgress) {
        this.operateProgress = operateProgress;
    }

    public OperateProgress getOperateProgress() {
        return operateProgress;
    }

    @Override
    public OperateOption getOption() {
        return operateOption;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    @Override
    public void initializeOperationResult(OperationResult result) {
        this.operationResult = result;
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }

    @Override
    public void rollbackOperation(RollbackOperationArgs e) {
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
