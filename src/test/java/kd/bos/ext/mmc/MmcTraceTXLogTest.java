/*
 * Exercises the MmcTraceTXLog form operation, which finds the distributed-transaction sessions
 * held in TxStore for one selected bill and opens report views over them. Sessions are made first
 * by running real operations through Host.run: save and audit register them with business infos
 * such as "pom_mftorder#1". Each trace runs the operation on a ListView or BillView, and the test
 * then reads the tips and opened reports the view collected. Each refused case leaves only a tip
 * and opens no report.
 */
package kd.bos.ext.mmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.ext.mmc.operation.txtrace.MmcTraceTXLog;
import kd.bos.kdtx.common.CommonParam;
import standin.BillView;
import standin.FormOperations;
import standin.FormView;
import standin.ListView;
import standin.ReportView;
import standin.TxStore;

public class MmcTraceTXLogTest {

    @Before public void setUp() throws Exception { Host.load(); }

    /**
     * Runs the operation by class name on the given view and hands the same view back, so the
     * caller can read its tips and reports.
     */
    private static FormView trace(FormView view) {
        FormOperations.run(MmcTraceTXLog.class.getName(), Host.FORM, view);
        return view;
    }

    private static List<String> reportIds(FormView view) {
        return view.getOpenedReports().stream().map(ReportView::getEntityId).collect(Collectors.toList());
    }

    /** The xids of the sessions recorded for a bill, highest first (xid desc). */
    private static List<String> xidsOf(String info) {
        // Business infos are matched by exact list entry, so "pom_mftorder#1" does not match
        // "pom_mftorder#10". The xids are sorted in descending string order, the order the report
        // rows must have.
        return TxStore.getSessions().stream().filter(s -> s.getBusinessInfos().contains(info))
                .map(TxStore.Session::getXid).sorted(Comparator.reverseOrder()).collect(Collectors.toList());
    }

    private static List<String> rowXids(ReportView report) {
        return report.getRows().stream().map(row -> (String) row.get("xid")).collect(Collectors.toList());
    }

    // One selected bill with async sessions opens the query report and the log report.
    @Test public void traceOfOneSelectedBillOpensQueryAndLogReports() {
        // The save registers a session for bill 1. Bill 2, never saved, has none and gets only a
        // tip in a later test.
        assertTrue(Host.run("save", 1L).isSuccess());

        FormView view = trace(new ListView(Host.FORM, List.of(1L)));

        assertEquals(List.of(), view.getTips());
        assertEquals(List.of("dtx_query_report", "dtx_log_report"), reportIds(view));
        // The second opened report is the log report; the one session, still uncompleted, gives
        // exactly one row.
        List<Map<String, Object>> logRows = view.getOpenedReports().get(1).getRows();
        assertEquals(1, logRows.size());
        assertEquals("uncompleted", logRows.get(0).get("status"));
    }

    @Test public void traceOfBillViewOpensTheSameReports() {
        assertTrue(Host.run("save", 1L).isSuccess());

        FormView view = trace(new BillView(Host.FORM, 1L));

        assertEquals(List.of(), view.getTips());
        assertEquals(List.of("dtx_query_report", "dtx_log_report"), reportIds(view));
    }

    @Test public void noSelectionSeveralBillsAndBillWithoutLogsOnlyTip() {
        assertTrue(Host.run("save", 1L).isSuccess());

        // The three views cover the three refusals: an empty selection, more than one bill, and a
        // bill with no recorded session.
        FormView none = trace(new ListView(Host.FORM, List.of()));
        FormView two = trace(new ListView(Host.FORM, List.of(1L, 2L)));
        FormView noLogs = trace(new ListView(Host.FORM, List.of(2L)));

        assertEquals(List.of("请选择要执行的数据。"), none.getTips());
        assertEquals(List.of("不支持批量查询，请重新选择数据。"), two.getTips());
        assertEquals(List.of("未查到对应的分布式事务日志。"), noLogs.getTips());
        assertEquals(List.of(), reportIds(none));
        assertEquals(List.of(), reportIds(two));
        assertEquals(List.of(), reportIds(noLogs));
    }

    // The query report hides the xid filters and unions the rows of every xid, xid desc.
    @Test public void queryReportHidesXidFiltersAndUnionsEveryXidDescending() {
        assertTrue(Host.run("save", 1L).isSuccess());
        assertTrue(Host.run("audit", 1L).isSuccess());
        List<String> xids = xidsOf("pom_mftorder#1");
        // Save and then audit register three sessions for bill 1 with the sample's plugins.
        assertEquals(3, xids.size());

        ReportView report = trace(new ListView(Host.FORM, List.of(1L))).getOpenedReports().get(0);

        assertEquals("dtx_query_report", report.getEntityId());
        // Both xid search fields are hidden and the shown filter list is empty, yet the rows cover
        // exactly the bill's xids.
        assertEquals(Set.of("search_xid", "search_limit_size"), report.getInvisibleFields());
        assertEquals("", report.getShowFilterFields());
        assertEquals(xids, rowXids(report));
        // toMap throws on a duplicate key, so this line also fails if two sessions share an xid.
        Map<String, String> scenes = TxStore.getSessions().stream()
                .collect(Collectors.toMap(TxStore.Session::getXid, TxStore.Session::getSceneId));
        for (Map<String, Object> row : report.getRows()) {
            assertEquals(scenes.get(row.get("xid")), row.get("scene"));
            assertEquals("pom_mftorder", row.get("business_type"));
            assertEquals("uncompleted", row.get("status"));
        }
    }

    @Test public void queryReportOfOneXidShowsThatXidAlone() {
        // Bill 3 is added only so another bill gets its own audit session. Bill 1's report must
        // list its single xid and leave out bill 3's.
        Host.records("{\"pom_mftorder\": [{\"id\": 3, \"billno\": \"MO-0003\", \"org\": 100}]}");
        assertTrue(Host.run("audit", 1L).isSuccess());
        assertTrue(Host.run("audit", 3L).isSuccess());
        List<String> xids = xidsOf("pom_mftorder#1");
        assertEquals(1, xids.size());
        assertEquals(1, xidsOf("pom_mftorder#3").size());

        ReportView report = trace(new ListView(Host.FORM, List.of(1L))).getOpenedReports().get(0);

        assertEquals(xids, rowXids(report));
    }

    // The save registers the async offset session for the bill.
    @Test public void saveRegistersAsyncOffsetSession() {
        // The clock readings taken around the save bound operateTime: it must be a millisecond
        // time taken during the save.
        long before = System.currentTimeMillis();
        assertTrue(Host.run("save", 1L).isSuccess());
        long after = System.currentTimeMillis();

        List<TxStore.Session> offsets = TxStore.getSessions().stream()
                .filter(s -> "mpdm_promatreq_offset".equals(s.getSceneId())).collect(Collectors.toList());
        assertEquals(1, offsets.size());
        TxStore.Session session = offsets.get(0);
        assertTrue(session.isAsync());
        assertEquals(List.of("pom_mftorder#1"), session.getBusinessInfos());
        assertEquals(1, session.getBranches().size());
        TxStore.Branch branch = session.getBranches().get(0);
        assertEquals("bd/mpdm/ProMatReqOffSetService",
                branch.getCloudId() + "/" + branch.getAppId() + "/" + branch.getServiceName());
        CommonParam param = branch.getParam();
        // The param must hold exactly these five keys, no more and no fewer.
        assertEquals(Set.of("billIds", "billnos", "entityName", "operationKey", "operateTime"), param.keySet());
        assertEquals(List.of(1L), param.get("billIds"));
        assertEquals(List.of("MO-0001"), param.get("billnos"));
        assertEquals("pom_mftorder", param.get("entityName"));
        assertEquals("save", param.get("operationKey"));
        long time = (Long) param.get("operateTime");
        assertTrue(time >= before && time <= after);
    }
}
