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

/** An operation plug-in: the operation hands it its context, then calls each stage in turn. */
public interface IOperationServicePlugIn {

    void setContext(MainEntityType billEntityType, Map<String, Object> operateMeta, OperateOption option);

    void setOperateProgress(OperateProgress operateProgress);

    OperateOption getOption();

    void initializeOperationResult(OperationResult result);

    void onPreparePropertys(PreparePropertysEventArgs e);

    void onAddValidators(AddValidatorsEventArgs e);

    void beforeExecuteOperationTransaction(BeforeOperationArgs e);

    void beginOperationTransaction(BeginOperationTransactionArgs e);

    void endOperationTransaction(EndOperationTransactionArgs e);

    void rollbackOperation(RollbackOperationArgs e);

    void afterExecuteOperationTransaction(AfterOperationArgs e);
}
