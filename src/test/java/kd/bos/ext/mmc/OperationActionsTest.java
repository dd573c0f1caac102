/*
 * Exercises several operation plugins of the sample form through Host.run and checks what they
 * leave behind: result messages and errors, calls recorded in Services.CALLS, and sessions in
 * TxStore. Each test changes configuration by storing records (data configs, route configs, atomic
 * service rows) or through OperationHost.configure. Every test starts from a freshly loaded host,
 * so such changes never carry over.
 */
package kd.bos.ext.mmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDException;
import kd.bos.ext.mmc.netchange.CommonNetChangeService;
import standin.OperationHost;
import standin.Services;
import standin.TxStore;

public class OperationActionsTest {

    @Before
    public void setUp() throws Exception {
        Host.load();
    }

    private static List<TxStore.Session> sessions(String scene) {
        return TxStore.getSessions().stream().filter(s -> s.getSceneId().equals(scene)).collect(Collectors.toList());
    }

    @Test
    public void netChangeMessageBecomesTheResultMessageOrAnInfoEntry() {
        // With the sample's audit plugins, the net change service's message becomes the result
        // message. The service call's first three arguments are the form, the pk set and the
        // operation key.
        OperationResult one = Host.run("audit", 1L);
        assertEquals("net change of pom_mftorder after audit: bills [1]", one.getMessage());
        assertEquals(List.of("pom_mftorder", java.util.Set.of(1L), "audit"),
                Host.calls("mmc/mrp/INetChangeOpService.netChangeCommonOp").get(0).subList(0, 3));
        // With CommonNetChangeService alone on a netchange operation, the same kind of message
        // arrives as an Info entry, and the result message stays null.
        OperationHost.configure(Host.FORM, "netchange", List.of(CommonNetChangeService.class.getName()), List.of());
        OperationResult two = Host.run("netchange", 1L, 2L);
        assertNull(two.getMessage());
        assertEquals(ErrorLevel.Info, two.getAllErrorInfo().get(0).getLevel());
        assertEquals("net change of pom_mftorder after netchange: bills [1, 2]", two.getAllErrorInfo().get(0).getMessage());
    }

    @Test
    public void dataConfigStopsABillThatLeavesMustInputFieldsEmpty() {
        // Bill 2 leaves a header field and a row field empty, and each gives one error in that
        // order; bill 1 passes.
        OperationResult result = Host.run("submit", 2L);
        assertFalse(result.isSuccess());
        assertEquals(List.of("请填写“业务日期”。", "请填写“生产明细”第1行：“批号”。"), Host.errors(result));
        assertTrue(Host.run("submit", 1L).isSuccess());
        // Setting the option layoutsolution to none lets bill 2 submit.
        assertTrue(Host.run(Host.FORM, "submit", Host.option("layoutsolution", "none"), 2L).isSuccess());
    }

    @Test
    public void aDataConfigWhoseServiceAnswersTrueIsTheEffectiveOne() throws Exception {
        // This mpdm_replaceadvanceinit record changes which data config takes effect, so
        // submitting bill 1 now stops on a different field. The run goes on a new thread so that
        // state the code keeps per thread on the test thread can't decide the result.
        Host.records("{'mpdm_replaceadvanceinit':[{'id':2083620399551101952,'initstatus':'C','isstartadvance':true}]}");
        OperationResult result = Host.inNewThread(() -> Host.run("submit", 1L));
        assertEquals(List.of("请填写“备注”。"), Host.errors(result));
    }

    @Test
    public void routeConfigCallsRpcServicesAndRegistersEcSessionsAtTheirStage() {
        Host.run("save", 1L);
        // The first argument of the first sync call is the parameter map the route passes to the
        // RPC service.
        Map<?, ?> params = (Map<?, ?>) Host.calls("mmc/pom/MftOrderSyncService.sync").get(0).get(0);
        assertEquals(List.of(1L), params.get("billIds"));
        assertEquals(List.of("MO-0001"), params.get("billnos"));
        assertEquals("pom_mftorder", params.get("entityName"));
        assertEquals("save", params.get("operationKey"));
        // The same save also registers an async session on scene pom_mftorder_sync, whose branch
        // names MftOrderEcService.
        TxStore.Session session = sessions("pom_mftorder_sync").get(0);
        assertTrue(session.isAsync());
        assertEquals(List.of("pom_mftorder#1"), session.getBusinessInfos());
        assertEquals("MftOrderEcService", session.getBranches().get(0).getServiceName());
        assertTrue(session.getBranches().get(0).getParam().get("operateTime") instanceof Long);
    }

    @Test
    public void routeRowsRunInSeqOrderWhenEnabledForTheStage() {
        // %1$d reuses the seq as the service-name suffix, so the row with seq 3 calls
        // mmc/pom/S3.m.
        String row = "{'seq':%d,'eenable':%s,'exetime':'begin','servicetype':'%s','cloudid':'mmc','appid':'pom','servicename':'S%1$d','methodname':'m'}";
        // The rows are given out of order. Only enabled rows of type rpc run, sorted by seq: 1
        // then 3. Row 2 is disabled and row 4 has another service type.
        Host.records("{'bd_mmcroutecfg':[{'id':1,'formid':'pom_mftorder','opkey':'save','enable':true,'msentry':["
                + String.join(",", String.format(row, 3, true, "rpc"), String.format(row, 1, true, "rpc"),
                        String.format(row, 2, false, "rpc"), String.format(row, 4, true, "other")) + "]}]}");
        Host.run("save", 1L);
        List<Object> routed = Services.CALLS.stream().map(c -> c[0]).filter(s -> s.toString().startsWith("mmc/pom/")).collect(Collectors.toList());
        assertEquals(List.of("mmc/pom/S1.m", "mmc/pom/S3.m"), routed);
        // Route config 1 is replaced here, and the pom_mftorder_sync session that the sample's
        // routing registers on save no longer appears.
        assertTrue(sessions("pom_mftorder_sync").isEmpty());
    }

    @Test
    public void serviceOpActionRunsTheConfiguredWorkersWithTheirInparam() {
        // Bill 2 fails audit on an empty row project, so only bill 1 registers an offset session,
        // and its param names audit.
        assertEquals(List.of("请填写“生产明细”第1行：“项目”。"), Host.errors(Host.run("audit", 2L)));
        assertTrue(Host.run("audit", 1L).isSuccess());
        List<TxStore.Session> offsets = sessions("mpdm_promatreq_offset");
        assertEquals(1, offsets.size());
        assertEquals("audit", offsets.get(0).getBranches().get(0).getParam().get("operationKey"));
    }

    @Test
    public void aWorkerThatCannotBeMadeFailsTheOperation() {
        // One mpdm_atomserv row for audit, with the class name and inparam filled in by format.
        String worker = "{'mpdm_atomserv':[{'id':1,'billid':'pom_mftorder','opnum':'audit','enable':'1','seq':1,'classname':'%s','inparam':'%s'}]}";
        Host.records(String.format(worker, "kd.bos.ext.mmc.NoSuchWorker", ""));
        // A class that can't be made throws a KDException with code AtomServLightHandler out of
        // Host.run, instead of returning a failed result.
        KDException missing = assertThrows(KDException.class, () -> Host.run("audit", 1L));
        assertEquals("AtomServLightHandler", missing.getErrorCode().getCode());
        // A real class whose inparam [1] can't be read as the expected string fails with the same
        // code and a message quoting the inparam.
        Host.records(String.format(worker, "kd.bos.ext.mmc.operation.bizrule.DataConfigOpAction", "[1]"));
        KDException badInparam = assertThrows(KDException.class, () -> Host.run("audit", 1L));
        assertEquals("AtomServLightHandler", badInparam.getErrorCode().getCode());
        assertTrue(badInparam.getMessage().startsWith("参数：“[1]”为无法解析为合法字符串。"));
    }
}
