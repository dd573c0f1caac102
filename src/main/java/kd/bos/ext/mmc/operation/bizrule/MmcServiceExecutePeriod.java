/*
 * Operation stages at which configured workers are called.
 */
package kd.bos.ext.mmc.operation.bizrule;

/**
 * 服务执行阶段
 */
public enum MmcServiceExecutePeriod {
    ONPREPARE,
    ONADDVALIDATORS,
    BEFOREEXECUTE,
    BEGINOPERATION,
    ENDOPERATION,
    ROLLBACK,
    AFTEREXECUTE
}
