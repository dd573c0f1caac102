/*
 * Calls its workers for one stage with that stage's args, and lets them set up the operation
 * result.
 */
package kd.bos.ext.mmc.operation.bizrule;

import kd.bos.entity.operate.result.OperationResult;

/**
 * 服务触发器：在每个阶段调用其工作插件
 */
public interface IMmcServiceTrigger {

    void trigger(MmcServiceExecutePeriod period, Object args);

    void initOpResult(OperationResult result);
}
