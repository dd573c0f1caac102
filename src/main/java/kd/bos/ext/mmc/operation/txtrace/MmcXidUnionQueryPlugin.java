/*
 * Report data extension that runs after the base query of a report whose first xid filter was set
 * by MmcTxLogFormPlugin. It reads the original data plugin's class name and the xid set from the
 * query's custom parameters and creates a fresh instance of that plugin. It then queries the
 * plugin once for each xid after the first and unions those results with the first data set. The
 * merged set is ordered and written back to the event. If instantiation fails, or if no extra
 * query succeeds, the event's data set is left unchanged.
 */
package kd.bos.ext.mmc.operation.txtrace;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.AbstractReportListDataPluginExt;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.event.AfterQueryEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * 通用扩展查询插件,支持多 xid 联动查询. <br>
 * 使用方式：在报表表单插件中, 调用方法：`reportList.setReportExtPlugins(extPlugins)` 进行动态挂载此插件。配置示例：
 * <pre>
 * Plugin extPlugin = new Plugin();
 * extPlugin.setClassName(MmcXidUnionQueryPlugin.class.getName());
 * extPlugin.setDynamicPlugin(true);
 * List&lt;Plugin&gt; extPlugins = new ArrayList&lt;&gt;();
 * extPlugins.add(extPlugin);
 * </pre>
 * 原始查询插件类名和 xid 集合需放在查询参数的 customParam 里面；其余 xid 的查询结果与首个结果合并后排序。
 *
 */
public class MmcXidUnionQueryPlugin extends AbstractReportListDataPluginExt {

    private static final Log logger = LogFactory.getLog(MmcXidUnionQueryPlugin.class);

    public MmcXidUnionQueryPlugin() {
        super();
    }

    @Override
    public void afterQuery(AfterQueryEvent event) {

        ReportQueryParam reportQueryParam = event.getReportQueryParam();
        String originalPluginClassName =
                (String)reportQueryParam.getCustomParam().get(MmcTxLogConst.CTX_ORIGINAL_PLUGIN);
        Set<String> xidSet = (Set<String>)reportQueryParam.getCustomParam()
                .get(MmcTxLogConst.CTX_XID_SET);
        // Without a class name, or with at most one xid, there is nothing to merge.
        if (StringUtils.isEmpty(originalPluginClassName) || (xidSet == null)
                || (xidSet.size() <= 1)) {
            return;
        }

        AbstractReportListDataPlugin reportPlugin;
        try {
            // The class is resolved by name through TypesContainer, and newInstance needs an
            // accessible no-argument constructor; any exception is logged and the first result is
            // kept.
            @SuppressWarnings("unchecked")
            Class<AbstractReportListDataPlugin> clazz =
                    (Class<AbstractReportListDataPlugin>)TypesContainer
                        .getOrRegister(originalPluginClassName);
            reportPlugin = clazz.newInstance();
        } catch (Exception e) {
            logger.error("MmcXidUnionQueryPlugin: 原始查询插件实例化失败，class=" + originalPluginClassName, e);
            return;
        }

        DataSet firstDataSet = event.getDataSet();
        List<DataSet> restDataSets = new ArrayList<>(xidSet.size() - 1);
        boolean first = true;
        // The first xid is skipped because the base query already filtered on it, which relies on
        // the set yielding its xids in the same order as in beforeQuery.
        for (String xid : xidSet) {
            if (first) {
                first = false;
                continue;
            }
            // The event's own query parameter and filter are reused, so each pass overwrites the
            // search_xid item that beforeQuery added, and after the loop that item holds the last
            // xid.
            ReportQueryParam rqp = event.getReportQueryParam();
            FilterInfo filterInfo = rqp.getFilter();
            filterInfo.getFilterItem("search_xid").setValue(xid);
            rqp.setFilter(filterInfo);
            DataSet xidDataSet;
            try {
                // A Throwable from one xid is logged and only that xid is skipped, so the others
                // still merge; a null result is also skipped.
                xidDataSet = reportPlugin.query(rqp, null);
            } catch (Throwable t) {
                logger.error("MmcXidUnionQueryPlugin query xid=" + xid + " error", t);
                continue;
            }
            if (xidDataSet != null) {
                restDataSets.add(xidDataSet);
            }
        }
        if (restDataSets.isEmpty()) {
            return;
        }
        // Example: for xids a, b and c, the event's rows for a are unioned with the query results
        // for b and c.
        DataSet unionDs = firstDataSet.union(restDataSets.toArray(new DataSet[0]));
        List<String> orderFields = new ArrayList<>(4);
        orderFields.add("xid desc");
        // 结果中存在对应时间列时才追加排序
        if (unionDs.getRowMeta().getFieldIndex("start_time", false) >= 0) {
            orderFields.add("start_time desc");
        }
        if (unionDs.getRowMeta().getFieldIndex("create_time", false) >= 0) {
            orderFields.add("create_time desc");
        }
        unionDs = unionDs.orderBy(orderFields.toArray(new String[0]));
        // 重新设置结果数据
        event.setDataSet(unionDs);

    }

}
