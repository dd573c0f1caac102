/*
 * Runs as a form operation on a list or bill view and traces distributed transactions for exactly
 * one selected bill. The bill's key and entity id go to a remote mpdm service, which returns query
 * keys. Each key is looked up through KdtxBusinessHelper for transaction logs and for uncompleted
 * branches, and the results are merged by xid. All found xids open dtx_query_report in a new tab,
 * and if any uncompleted branch exists, a dtx_log_report tab opens as well. Both reports carry
 * MmcTxLogFormPlugin, with the xid set in a custom parameter that the plugin reads before
 * querying.
 */
package kd.bos.ext.mmc.operation.txtrace;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.kdtx.common.entity.BranchExecuteInfo;
import kd.bos.kdtx.common.entity.TxLogInfo;
import kd.bos.kdtx.sdk.api.KdtxBusinessHelper;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 查询所选单据关联的分布式事务日志，并打开事务查询报表；存在未完成的分支事务时，另外打开事务日志报表。
 */
public class MmcTraceTXLog extends FormOperate {

    private static final Log logger = LogFactory.getLog(MmcTraceTXLog.class);

    /**
     * Shows a tip and stops when zero or several bills are selected or when no log is found; every
     * path returns null, so no OperationResult is produced.
     */
    @Override
    protected OperationResult invokeOperation() {

        IFormView view = this.getView();
        Set<Object> billIds = this.getSelectedBillIds();
        if (billIds.size() == 0) {
            view.showTipNotification(
                    ResManager.loadKDString("请选择要执行的数据。", "MmcTraceTXLog_0", "bos-ext-mmc"));
            return null;
        }
        if (billIds.size() != 1) {
            view.showTipNotification(ResManager.loadKDString("不支持批量查询，请重新选择数据。",
                    "MmcTraceTXLog_1", "bos-ext-mmc"));
            return null;
        }
        // Exactly one id remains at this point, so the iterator's only element is the key sent to
        // the service.
        Object pk = billIds.iterator().next();
        String entityId = this.getEntityId();

        Set<String> queryKeys = (Set<String>) DispatchServiceHelper.invokeBizService("bd", "mpdm",
                "IMmcTraceTxLogService", "buildQueryKeys", new Object[] {pk, entityId});

        // Lists from all keys are merged with putAll, so when two keys return the same xid, the
        // later list replaces the earlier one instead of being combined.
        Map<String, List<TxLogInfo>> txLogInfoMap = new HashMap<>(16);
        for (String key : queryKeys) {
            txLogInfoMap.putAll(KdtxBusinessHelper.queryTxLogInfo(key));
        }
        // An empty merged map means no key found a log, and the uncompleted-branch query is then
        // skipped entirely.
        if (ObjectUtils.isEmpty(txLogInfoMap)) {
            view.showTipNotification(ResManager.loadKDString("未查到对应的分布式事务日志。",
                    "MmcTraceTXLog_2", "bos-ext-mmc"));
            return null;
        }
        logger.info("MmcTraceTXLog txLogInfoMap size:" + txLogInfoMap.size());

        // Uncompleted branches only decide whether the second report opens and which xid it shows;
        // their lists are not passed on.
        Map<String, List<BranchExecuteInfo>> uncompletedBranchMap = new HashMap<>(16);
        for (String key : queryKeys) {
            uncompletedBranchMap
                    .putAll(KdtxBusinessHelper.queryUncompletedRelativeTxBranchExecuteInfos(key));
        }
        logger.info("MmcTraceTXLog uncompletedBranchMap size:" + uncompletedBranchMap.size());

        Set<String> xidSet = new HashSet<>(txLogInfoMap.keySet());
        ReportShowParameter rsp = new ReportShowParameter();
        rsp.setFormId("dtx_query_report");
        rsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        ReportQueryParam rqp = new ReportQueryParam();
        FilterInfo filterInfo = new FilterInfo();
        // The in filter covers the whole set, while the plugin, which also receives the set, adds
        // a search_xid item for its first xid and leaves the others to the union plugin.
        filterInfo.addFilterItem("search_xid", xidSet, "in");
        filterInfo.addFilterItem("search_tx_type", "-1");
        rqp.setFilter(filterInfo);
        rsp.setQueryParam(rqp);
        rsp.setHasRight(true);
        rsp.setCustomParam("isHasRight", true);
        // The plugin reads this key in beforeQuery and accepts it either as a Set or as a JSON
        // array.
        rsp.setCustomParam(MmcTxLogConst.PARAM_KEY_XID_SET, xidSet);
        rsp.addCustPlugin(MmcTxLogFormPlugin.class.getName());
        view.showForm(rsp);

        // The log report opens only when some branch is still uncompleted. It shows one xid, taken
        // in arbitrary HashMap order. The same plugin is attached with that xid alone as its set, so
        // its beforeQuery keeps the filter on it and adds no union.
        if (!ObjectUtils.isEmpty(uncompletedBranchMap)) {
            String firstLogXid = uncompletedBranchMap.keySet().iterator().next();
            ReportShowParameter logrsp = new ReportShowParameter();
            logrsp.setFormId("dtx_log_report");
            logrsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            ReportQueryParam logrqp = new ReportQueryParam();
            FilterInfo logfilterInfo = new FilterInfo();
            logfilterInfo.addFilterItem("search_xid", firstLogXid);
            logrqp.setFilter(logfilterInfo);
            logrsp.setQueryParam(logrqp);

            logrsp.setHasRight(true);
            logrsp.setCustomParam("isHasRight", true);
            logrsp.setCustomParam(MmcTxLogConst.PARAM_KEY_XID_SET, Collections.singleton(firstLogXid));
            logrsp.addCustPlugin(MmcTxLogFormPlugin.class.getName());
            view.showForm(logrsp);
        }

        return null;
    }

    /**
     * Keeps only Long primary keys, from the selected list rows or from the open bill's model, and
     * the set removes duplicate ids. A view of any other type, or rows with non-Long keys, yields
     * an empty set, which invokeOperation reports as nothing selected.
     */
    protected Set<Object> getSelectedBillIds() {
        Set<Object> billIds = new HashSet<>(16);
        if (this.getView() instanceof IListView) {
            IListView listView = (IListView) this.getView();
            List<ListSelectedRow> selectedRows = listView.getSelectedRows();
            for (ListSelectedRow row : selectedRows) {
                if (row.getPrimaryKeyValue() instanceof Long) {
                    billIds.add(row.getPrimaryKeyValue());
                }
            }
        } else if (this.getView() instanceof IBillView) {
            IBillView billView = (IBillView) this.getView();
            IBillModel billModel = (IBillModel) billView.getModel();
            if (billModel.getPKValue() instanceof Long) {
                billIds.add(billModel.getPKValue());
            }
        }
        return billIds;
    }
}
