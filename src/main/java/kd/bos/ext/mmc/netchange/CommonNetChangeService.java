/*
 * Runs after the operation transaction and passes the ids of the operated bills, with the entity
 * name, operation key and operate option, to the mrp service
 * "INetChangeOpService.netChangeCommonOp". It then merges each non-blank message from the returned
 * results into this operation's result. When exactly one bill succeeded and there are no error or
 * validation entries, the message is shown as the result message, and each later message replaces
 * the earlier one. Otherwise each message is appended as an Info-level error entry. Any exception
 * is only logged, and isOver is set in finally whether or not the call succeeded.
 */
package kd.bos.ext.mmc.netchange;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.ExceptionUtils;

/**
 * 净需求变更通用处理
 */
public class CommonNetChangeService extends AbstractOpBizRuleAction {

    private Log log = LogFactory.getLog(CommonNetChangeService.class);
    /**
     * Holds the results of the latest service call and is replaced on each
     * afterExecuteOperationTransaction run.
     */
    private OperationResult[] netChangeResults;
	/**
	 * Becomes true when afterExecuteOperationTransaction finishes, whether the service call
	 * returned or threw.
	 */
	private boolean isOver = false;


    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        try {
            DynamicObject[] dynamicObjects = e.getDataEntities();
            if (dynamicObjects.length > 0) {
                // The entity type is read from the first bill only, so all bills in the batch are
                // taken to share it.
                MainEntityType mainEntityType = (MainEntityType) dynamicObjects[0].getDataEntityType();
                String currentOperateKey = e.getOperationKey();
                // 获取选择数据单据进行变更的单据id
                Set<Long> ids = new HashSet<>(dynamicObjects.length);
                for (DynamicObject dynamicObject : dynamicObjects) {
                    // The set drops duplicate ids; for example, bills with ids 5, 5 and 7 give the
                    // set {5, 7}.
                    ids.add(dynamicObject.getLong("id"));
                }
                // 服务调用
                netChangeResults = (OperationResult[]) DispatchServiceHelper.invokeBizService("mmc", "mrp", "INetChangeOpService", "netChangeCommonOp", new Object[]{mainEntityType.getName(), ids, currentOperateKey, this.operateOption});
                // 返回值处理
                for (OperationResult result : netChangeResults) {
                    // Null results and results with blank messages add nothing to the operation
                    // result.
                    if (result != null && !StringUtils.isBlank(result.getMessage())) {
                        OperationResult op = getOperationResult();
                        // Example: one bill saved with no errors gets the message as its popup;
                        // two saved bills, or one with warnings, get an Info entry instead.
                        if (op.getSuccessPkIds().size() == 1 && op.getAllErrorOrValidateInfo().isEmpty()) {
                            op.setMessage(result.getMessage());
                            op.setShowMessage(true);
                        } else {
                            OperateErrorInfo errInfo = new OperateErrorInfo();
                            errInfo.setLevel(ErrorLevel.Info);
                            errInfo.setMessage(result.getMessage());
                            op.getAllErrorInfo().add(errInfo);
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Failures here are only logged and are not passed on, so the operation's outcome is
            // not changed by the net-change call.
            log.error(ExceptionUtils.getExceptionStackTraceMessage(exception));
        } finally {
            isOver = true;
        }
    }


}
