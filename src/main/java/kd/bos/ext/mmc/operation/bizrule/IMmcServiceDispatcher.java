/*
 * Receives each stage of an operation plug-in's life, in the same seven stages as
 * `MmcServiceExecutePeriod`: preparing properties, adding validators, before execute, transaction
 * begin, end or rollback, and after execute. It can also set up the operation result. Each method
 * takes the event args of its own stage.
 */
package kd.bos.ext.mmc.operation.bizrule;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;

/**
 * 服务调度器：把操作的每个阶段分发给配置的服务
 */
public interface IMmcServiceDispatcher {

    void initOpResult(OperationResult result);

    void onPreparePropertys(PreparePropertysEventArgs e);

    void onAddValidators(AddValidatorsEventArgs e);

    void beforeExecuteOperationTransaction(BeforeOperationArgs e);

    void beginOperationTransaction(BeginOperationTransactionArgs e);

    void endOperationTransaction(EndOperationTransactionArgs e);

    void rollbackOperation(RollbackOperationArgs e);

    void afterExecuteOperationTransaction(AfterOperationArgs e);
}
