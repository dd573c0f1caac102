/*
 * Hands the bills of a finished operation to the project material requirement offset service
 * through the kdtx distributed-transaction session. onPreparePropertys ensures billno is loaded.
 * endOperationTransaction collects each bill's id, number and entity name. It then registers
 * ProMatReqOffSetService with these values in a session routed to the bill's database, and marks
 * that session async.
 */
package kd.bos.ext.mmc.operation.bizrule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.constant.GlobalSessionType;
import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * 项目物料需求调用冲减服务的插件
 *
 */
public class ProjectMaterialReqOffSetAction extends AbstractOpBizRuleAction {
    /**
     * This is the name under which the kdtx global session is begun.
     */
    private static final String MPDM_PROMATREQ_OFFSET = "mpdm_promatreq_offset";
    private static final Log log = LogFactory.getLog(ProjectMaterialReqOffSetAction.class);



    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // The work runs after the transaction, with the operation key passed on so the service can
        // see which operation triggered it.
        doOffSetServiceByKdtx(dataEntities, e.getOperationKey());
    }


    /**
     * 分布式事务框架调用包装冲减服务
     * @param dataEntities 单据数据包
     * @param operationKey 操作KEY
     */
    private void doOffSetServiceByKdtx(DynamicObject[] dataEntities, String operationKey) {
        // With no bills, no session is begun at all.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        Date now = TimeServiceHelper.now();
        // The entity name is taken from the first bill, which assumes every bill in the batch is
        // of the same type.
        IDataEntityType dataEntityType = dataEntities[0].getDataEntityType();
        String dbRouteKey = billEntityType.getDBRouteKey();
        String entityName = dataEntityType.getName();
        List<Long> billIds = new ArrayList<>(4);
        List<String> billnos = new ArrayList<>(4);
        List<String> businessInfos = new ArrayList<>(4);
        for (DynamicObject dataEntity : dataEntities) {
            billIds.add(dataEntity.getLong("id"));
            billnos.add(dataEntity.getString("billno"));
            // Each business info has the form "entity#id", for example "mpdm_promatreq#1001" for a
            // bill with id 1001 of an entity with that name.
            businessInfos.add(entityName + '#' + dataEntity.getLong("id"));
        }
        CommonParam commonParam = new CommonParam();
        commonParam.put("billIds", billIds);
        commonParam.put("billnos", billnos);
        commonParam.put("entityName", entityName);
        // The operation time is passed as epoch milliseconds from TimeServiceHelper.now().
        commonParam.put("operateTime", now.getTime());
        commonParam.put("operationKey", operationKey);
        // 开启服务
        ECGlobalSession.begin(MPDM_PROMATREQ_OFFSET, DBRoute.of(dbRouteKey), GlobalSessionType.COMBINATION);
        ECGlobalSession.register("bd", "mpdm", "ProMatReqOffSetService", commonParam);
        ECGlobalSession.setBusinessType(entityName);
        ECGlobalSession.setBusinessInfo(businessInfos);
        ECGlobalSession.setAsync(true);
        log.info("项目物料需求冲减最终一致性调用完成, billIds={}", billIds);
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // This key is needed because doOffSetServiceByKdtx reads billno from every bill.
        e.getFieldKeys().add("billno");
    }
}
