/*
 * A business-rule action that delegates each operation lifecycle hook to one lazily created
 * MmcServiceDispatcher. It also hands the dispatcher the operation result.
 */
package kd.bos.ext.mmc.operation.bizrule;

import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;

/**
 * 服务调度动作
 */
public class MmcServiceOpAction extends AbstractOpBizRuleAction {

    private IMmcServiceDispatcher dispatcher;

    /**
     * The dispatcher is built on the first hook call, from the operateMeta, entity type, progress
     * and option available at that moment, and is then reused for later hooks.
     */
    private IMmcServiceDispatcher dispatcher() {
        if (this.dispatcher == null) {
            this.dispatcher = new MmcServiceDispatcher(this.operateMeta, this.billEntityType,
                    getOperateProgress(), this.getOption());
        }
        return this.dispatcher;
    }

    /**
     * The result is stored in the inherited field before the dispatcher passes it on to every
     * trigger.
     */
    public void initializeOperationResult(OperationResult result) {
        this.operationResult = result;
        dispatcher().initOpResult(result);
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        dispatcher().onPreparePropertys(e);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        dispatcher().onAddValidators(e);
    }

    /**
     * Passes control to the dispatcher, which runs its triggers for the before-transaction stage.
     */
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        dispatcher().beforeExecuteOperationTransaction(e);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        dispatcher().beginOperationTransaction(e);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        dispatcher().endOperationTransaction(e);
    }

    /**
     * Runs on rollback; the dispatcher forwards it to its triggers under the ROLLBACK period.
     */
    public void rollbackOperation(RollbackOperationArgs e) {
        dispatcher().rollbackOperation(e);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        dispatcher().afterExecuteOperationTransaction(e);
    }
}
