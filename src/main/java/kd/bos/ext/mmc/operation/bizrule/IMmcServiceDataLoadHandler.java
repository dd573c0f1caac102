/*
 * Loads a form's app id and the worker configs of one of its operations.
 */
package kd.bos.ext.mmc.operation.bizrule;

import java.util.List;

/**
 * 服务配置数据加载
 */
public interface IMmcServiceDataLoadHandler {

    String loadAppid(String billid);

    List<MmcServiceBean> loadWorkerBean(String billid, String opnum);
}
