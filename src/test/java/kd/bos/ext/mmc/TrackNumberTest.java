/*
 * Checks AutoGenTrackNumberOpAction on the sample form. On save it asks TrackNumberService for
 * numbers and writes them into the entry rows. Numbers the service reports obsolete, and those
 * made by a save that rolls back, are deleted through the service. Delete publishes the affected
 * ids as a delorder_deltracknumber event. Stored bd_tracknumber records, recorded service calls
 * and Services.EVENTS show the outcome.
 */
package kd.bos.ext.mmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.ext.mmc.operation.bizrule.AutoGenTrackNumberOpAction;
import standin.OperationHost;
import standin.Services;
import standin.Store;

public class TrackNumberTest {

    /** A later stage of the same transaction that fails. */
    public static class FailingAction extends AbstractOpBizRuleAction {
        /**
         * Placed after the track-number action on the same save, this throw at the end of the
         * transaction forces the rollback path for numbers already made.
         */
        @Override
        public void endOperationTransaction(EndOperationTransactionArgs e) {
            throw new KDBizException("later stage failed");
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.load();
    }

    private static List<String> numberedRows() {
        // Gives the source entry id of every stored track number, in the store's order.
        return Store.find("bd_tracknumber").stream().map(n -> n.getString("sourceentryid")).collect(Collectors.toList());
    }

    @Test
    public void saveWritesTheServicesTrackNumbersIntoTheEntryRows() {
        assertTrue(Host.run("save", 1L).isSuccess());
        DynamicObjectCollection rows = Host.bill(1).getDynamicObjectCollection("entryentity");
        // Rows 1 and 2 of MO-0001 get TN-MO-0001-1 and TN-MO-0001-2, and the stored numbers point
        // back at entry ids 11 and 12.
        assertEquals("TN-MO-0001-1", rows.get(0).getString("tracknumber.number"));
        assertEquals("TN-MO-0001-2", rows.get(1).getString("tracknumber.number"));
        assertEquals(List.of("11", "12"), numberedRows());
        // the bill has no bill-type field: the form's default bill type goes to the service
        Map<?, ?> params = (Map<?, ?>) Host.calls("bd/sbd/TrackNumberService.autoGenerateTrackNumber").get(0).get(0);
        assertEquals(9L, ((DynamicObject) params.get("billType")).getPkValue());
    }

    @Test
    public void anErrorAnswerFailsTheSaveWithItsText() {
        // Bill 3's only row has no material, so the service answers with an error; its text
        // becomes the result message and the row keeps no track number.
        Host.records("{'pom_mftorder':[{'id':3,'billno':'MO-0003','entryentity':[{'id':31,'requiretype':501,'project':3001}]}]}");
        OperationResult result = Host.run("save", 3L);
        assertFalse(result.isSuccess());
        assertEquals("MO-0003 row 1: no material, no track number can be made.", result.getMessage());
        assertNull(Host.bill(3).getDynamicObjectCollection("entryentity").get(0).get("tracknumber"));
    }

    @Test
    public void numbersReportedObsoleteAreDeletedAfterTheSave() {
        Host.run("save", 1L);
        DynamicObject bill = Host.bill(1);
        // Clearing row 2's require type straight in the store makes the next save report number 12
        // obsolete. Only 11 survives, and one delete call gets the list ["12"] as its single
        // argument.
        bill.getDynamicObjectCollection("entryentity").get(1).set("requiretype", null);
        Store.save(Host.FORM, bill);
        assertTrue(Host.run("save", 1L).isSuccess());
        assertEquals(List.of("11"), numberedRows());
        assertEquals(List.of(List.of(List.of("12"))), Host.calls("bd/sbd/TrackNumberService.deleteTrackNumber"));
    }

    @Test
    public void aRollbackDeletesTheTrackNumbersOfEveryRow() {
        OperationHost.configure(Host.FORM, "save",
                List.of(AutoGenTrackNumberOpAction.class.getName(), FailingAction.class.getName()), List.of());
        OperationResult result = Host.run("save", 1L);
        // The failing stage's message is the result, and the rollback deletes both rows' numbers,
        // 11 and 12, in one call.
        assertEquals("later stage failed", result.getMessage());
        assertTrue(numberedRows().isEmpty());
        assertEquals(List.of(List.of(List.of("11", "12"))), Host.calls("bd/sbd/TrackNumberService.deleteTrackNumber"));
    }

    @Test
    public void deletePublishesTheEntryRowIds() {
        assertTrue(Host.run("delete", 1L).isSuccess());
        // Deleting bill 1 publishes its entry row ids 11 and 12 as one event.
        assertEquals(List.of("delorder_deltracknumber {\"sourceentryid\":[\"11\",\"12\"]}"), Services.EVENTS);
    }

    @Test
    public void deletePublishesBillIdsForAHeaderTrackNumberAndNothingWithoutConfig() throws Exception {
        // A config mapping GZ001 to the header field remark, with its enable flag filled in by
        // format.
        String config = "{'bd_manustrconfig':[{'id':1,'enable':'%s','status':'C','entryentity':[{'billentity':"
                + "{'id':'pom_mftorder','number':'pom_mftorder'},'subentryentity':[{'dimension':{'id':11,'number':'GZ001'},'field':'remark'}]}]}]}";
        Host.records(String.format(config, "1"));
        Host.run("delete", 1L, 2L);
        // With enable 1, the event carries the bill ids 1 and 2 instead of entry row ids.
        assertEquals(List.of("delorder_deltracknumber {\"sourceentryid\":[\"1\",\"2\"]}"), Services.EVENTS);
        // Reloading gives a fresh host, and with config 1 stored again as enable 0, delete
        // publishes no event at all.
        Host.load();
        Host.records(String.format(config, "0"));
        Host.run("delete", 1L);
        assertTrue(Services.EVENTS.isEmpty());
    }
}
