/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package standin;

import java.sql.Timestamp;
import java.util.Collection;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.DateType;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;

/** The data plug-in of dtx_query_report and dtx_log_report: one row per recorded session, by search_xid. */
public class TxLogReportPlugin extends AbstractReportListDataPlugin {

    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        FilterItemInfo item = queryParam.getFilter() == null ? null
                : queryParam.getFilter().getFilterItem("search_xid");
        Object xids = item == null ? null : item.getValue();
        DataSetBuilder builder = Algo.create(TxLogReportPlugin.class.getName())
                .createDataSetBuilder(new RowMeta(new Field[] {
                    new Field("xid", DateType.StringType, true),
                    new Field("scene", DateType.StringType, true),
                    new Field("business_type", DateType.StringType, true),
                    new Field("status", DateType.StringType, true),
                    new Field("start_time", DateType.TimestampType, true)}));
        for (TxStore.Session s : TxStore.getSessions()) {
            if (xids instanceof Collection && !((Collection<?>) xids).contains(s.getXid())) {
                continue;
            }
            if (xids instanceof String && !xids.equals(s.getXid())) {
                continue;
            }
            builder.append(new Object[] {s.getXid(), s.getSceneId(), s.getBusinessType(), s.getStatus(),
                new Timestamp(s.getStartTime().getTime())});
        }
        return builder.build();
    }
}
