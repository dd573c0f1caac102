/*
 * At three points of an operation (transaction begin, transaction end, and after the transaction),
 * reads the enabled rows of the route table bd_mmcroutecfg for this entity and operation key,
 * tagged with that point's exetime ("begin", "end" or "after"). For each row, in msentry.seq
 * order, it either calls a service over RPC with DispatchServiceHelper, or registers a service in
 * an EC global session from the kdtx SDK. Both routes receive the bill ids, bill numbers, entity
 * name and operation key. onPreparePropertys adds "billno" to the loaded fields so that both
 * routes can read it from the bills.
 */
package kd.bos.ext.mmc.operation.bizrule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.constant.GlobalSessionType;
import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * 服务调用
 * 根据路由配置表bd_mmcroutecfg配置, 获取对应的服务并执行
 */
public class MmcGenRouteServiceAction extends AbstractOpBizRuleAction {

    private static final Log log = LogFactory.getLog(MmcGenRouteServiceAction.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        if (e.getDataEntities() == null || e.getDataEntities().length == 0) {
            return;
        }
        // try-with-resources closes the query's DataSet even if a service call throws, which would
        // also abort the operation at this stage.
        try (DataSet dataSet = getGenRouteCfgDataSet(e.getOperationKey(), "begin");) {
            execute(dataSet, e.getDataEntities(), e.getOperationKey());
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        if (e.getDataEntities() == null || e.getDataEntities().length == 0) {
            return;
        }
        // Same flow as the begin stage, but only rows tagged "end" are selected.
        try (DataSet dataSet = getGenRouteCfgDataSet(e.getOperationKey(), "end");) {
            execute(dataSet, e.getDataEntities(), e.getOperationKey());
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        if (e.getDataEntities() == null || e.getDataEntities().length == 0) {
            return;
        }
        // Runs after the transaction, so only rows tagged "after" are invoked here.
        try (DataSet dataSet = getGenRouteCfgDataSet(e.getOperationKey(), "after");) {
            execute(dataSet, e.getDataEntities(), e.getOperationKey());
        }
    }

    private void execute(DataSet dataSet, DynamicObject[] dataentities, String opKey) {
        if (dataSet == null) {
            return;
        }
        //循环执行
        for (Row row : dataSet) {
            String servicetype = row.getString("msentry.servicetype");//服务类型
            // Rows whose servicetype is neither "rpc" nor "ec" are silently skipped.
            if ("rpc".equals(servicetype)) {
                //类型为静态服务
                exeByDispatchService(dataentities, row, opKey);
            } else if ("ec".equals(servicetype)) {
                //类型为EC服务
                exeByKdtx(dataentities, row, opKey);
            }
        }
    }

    /**
     * Every condition must hold: this entity's form id, this operation key, the header enabled,
     * the row enabled, and the given stage. The rows are sorted by msentry.seq, so configured
     * sequence controls call order.
     */
    private DataSet getGenRouteCfgDataSet(String operationKey, String exetime) {
        QFilter filter = new QFilter("formid", "=", billEntityType.getName());//获取当前单据实体
        filter.and("opkey", "=", operationKey);//获取当前操作标识
        filter.and("enable", "=", true);//获取可用状态
        filter.and("msentry.eenable", "=", true);//获取可用关联
        filter.and("msentry.exetime", "=", exetime);//获取执行时间
        // 启动指定时间段的服务调用
        return QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "bd_mmcroutecfg",
                "id,number,msentry.servicetype,msentry.sceneid,msentry.cloudid,msentry.appid,msentry.servicename,msentry.methodname",
                filter.toArray(), "msentry.seq");
    }

    // EC服务调用
    private void exeByKdtx(DynamicObject[] dataEntities, Row row, String opKey) {
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        String sceneid = row.getString("msentry.sceneid");
        String cloudid = row.getString("msentry.cloudid");
        String appid = row.getString("msentry.appid");
        String servicename = row.getString("msentry.servicename");

        Date now = TimeServiceHelper.now();
        // The entity name is taken from the first bill, so all bills in the batch are treated as
        // one entity type.
        IDataEntityType dataEntityType = dataEntities[0].getDataEntityType();

        // The EC session is bound to the bill entity's database route, which ties it to the bill's
        // data source.
        String dbRouteKey = billEntityType.getDBRouteKey();
        String entityName = dataEntityType.getName();
        List<Long> billIds = new ArrayList<>(dataEntities.length);
        List<String> billnos = new ArrayList<>(dataEntities.length);
        List<String> businessInfos = new ArrayList<>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            billIds.add(dataEntity.getLong("id"));
            billnos.add(dataEntity.getString("billno"));
            // Business info pairs the entity with each id, e.g. "xx_bill#1001", one entry per
            // bill.
            businessInfos.add(entityName + "#" + dataEntity.getLong("id"));
        }
        CommonParam commonParam = new CommonParam();
        commonParam.put("billIds", billIds);
        commonParam.put("billnos", billnos);
        commonParam.put("entityName", entityName);
        commonParam.put("operationKey", opKey);
        // Only the EC parameters carry the time, as epoch milliseconds from the server's
        // TimeServiceHelper.now().
        commonParam.put("operateTime", now.getTime());

        // The session must be begun before register and the setters are called, because they act
        // on the session just opened.
        ECGlobalSession.begin(sceneid, DBRoute.of(dbRouteKey), GlobalSessionType.COMBINATION);
        ECGlobalSession.register(cloudid, appid, servicename, commonParam);
        ECGlobalSession.setBusinessType(entityName);
        ECGlobalSession.setBusinessInfo(businessInfos);
        // Marks the registered service to run asynchronously, so this method returns without
        // waiting for its result.
        ECGlobalSession.setAsync(true); // 异步模式

        log.info("通用路由EC服务调用完成, sceneid={}, servicename={}, billIds={}", sceneid, servicename, billIds);
    }

    // RPC服务调用
    private void exeByDispatchService(DynamicObject[] dataEntities, Row row, String opKey) {
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        String cloudid = row.getString("msentry.cloudid");
        String appid = row.getString("msentry.appid");
        String servicename = row.getString("msentry.servicename");
        String methodname = row.getString("msentry.methodname");

        IDataEntityType dataEntityType = dataEntities[0].getDataEntityType();
        String entityName = dataEntityType.getName();
        List<Long> billIds = new ArrayList<>(dataEntities.length);
        List<String> billnos = new ArrayList<>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            billIds.add(dataEntity.getLong("id"));
            billnos.add(dataEntity.getString("billno"));
        }
        // 这里可以根据不同的服务，传递单据关键信息
        Map<String, Object> params = new HashMap<>(4);
        params.put("billIds", billIds);
        params.put("billnos", billnos);
        params.put("entityName", entityName);
        params.put("operationKey", opKey);

        // The map is passed as the single argument, so the target method must accept one Map
        // parameter.
        DispatchServiceHelper.invokeBizService(cloudid, appid, servicename, methodname, new Object[]{params});
        log.info("通用路由RPC服务调用完成, servicename={}, billIds={}", servicename, billIds);
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Without this, "billno" might not be loaded on the bills, and the getString("billno")
        // calls in both routes would have nothing to read.
        e.getFieldKeys().add("billno");
    }
}
