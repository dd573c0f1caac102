/*
 * Report form plugin that the trace operation attaches to both transaction reports. After new data
 * is created, it hides the xid and limit-size filter fields. Before each query, it reads the xid
 * set from the show parameter and filters on the first xid. For two or more xids, it also stores
 * the report's own data plugin class, the set and the entity id in the query's custom parameters,
 * and it mounts MmcXidUnionQueryPlugin as a dynamic extension to query and merge the remaining
 * xids.
 */
package kd.bos.ext.mmc.operation.txtrace;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * 事务报表联查插件：隐藏 xid 等过滤字段，查询前按 xid 设置过滤条件，多个 xid 时挂载 union 动态插件。
 */
public class MmcTxLogFormPlugin extends AbstractReportFormPlugin {

    public MmcTxLogFormPlugin() {
        super();
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        this.getView().setVisible(false, new String[] {"search_xid"});
        this.getView().setVisible(false, new String[] { "search_limit_size" }) ;
        ReportFilter rptFilter = this.getView().getControl("reportfilterap");
        rptFilter.setShowFilterFields("");
    }

    /**
     * 如果多个 xid 联查，则在 afterQuery 阶段做 union 查询
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        ReportShowParameter showParameter = (ReportShowParameter)this.getView().getFormShowParameter();

        // 1，增加过滤条件
        Set<String> xidSet = this.getXidSet(showParameter);
        // A missing parameter, an unrecognised parameter type or an empty set all leave the query
        // untouched.
        if ((xidSet == null) || xidSet.isEmpty()) {
            return;
        }
        // First in iteration order: HashSet order when the set arrives as a Set, or array order
        // when getXidSet rebuilds it from a JSON array.
        String firstXid = xidSet.iterator().next();
        FilterInfo filterInfo = queryParam.getFilter();
        filterInfo.addFilterItem("search_xid", firstXid);
        queryParam.setFilter(filterInfo);
        // 如果只有一个 xid，不用动态插件，此时让原查询自己处理即可
        if (xidSet.size() <= 1) {
            return;
        }

        // 2，增加 union 动态插件
        // 在 ctx 中传递上下文信息
        ReportList reportList = this.getControl("reportlistap");
        // The union plugin reads the class name and the xid set back from these entries to rerun
        // the report's own data plugin for each further xid.
        queryParam.getCustomParam().put(MmcTxLogConst.CTX_ORIGINAL_PLUGIN,
                reportList.getReportPluginClassName());
        queryParam.getCustomParam().put(MmcTxLogConst.CTX_XID_SET, xidSet);
        queryParam.getCustomParam().put(MmcTxLogConst.CTX_FORM_NUMBER, this.getView().getEntityId());
        // 注册动态插件
        Plugin extPlugin = new Plugin();
        extPlugin.setClassName(MmcXidUnionQueryPlugin.class.getName());
        extPlugin.setDynamicPlugin(true);
        List<Plugin> extPlugins = new ArrayList<>();
        extPlugins.add(extPlugin);
        reportList.setReportExtPlugins(extPlugins);
    }

    @SuppressWarnings("unchecked")
    private Set<String> getXidSet(ReportShowParameter showParameter) {
        Object param = showParameter.getCustomParam(MmcTxLogConst.PARAM_KEY_XID_SET);
        if (param == null) {
            return null;
        }
        if (param instanceof Set) {
            return (Set<String>)param;
        }
        if (param instanceof JSONArray) {
            JSONArray arr = (JSONArray)param;
            Set<String> result = new LinkedHashSet<>();
            for (Object item : arr) {
                if (item != null) {
                    result.add(item.toString());
                }
            }
            return result;
        }
        return null;
    }

}
