/*
 * Tests `MmcBizQueryImpl` lookups on `bd_material`, the default bill type found by
 * `BillTypeQueryHelper`, and `AdvanceReplaceHelper.isAdvRep`. Each test starts from `Host.load()`,
 * and some store more records through `Host.records`.
 */
package kd.bos.ext.mmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.ext.mmc.business.query.IMmcBizQuery;
import kd.bos.ext.mmc.business.query.helper.BillTypeQueryHelper;
import kd.bos.ext.mmc.business.query.impl.MmcBizQueryImpl;
import kd.bos.ext.mmc.service.AdvanceReplaceHelper;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class BizQueryTest {

    /**
     * Template for one `mpdm_replaceadvanceinit` record with initstatus 'C'. The %s is filled with
     * "true" or "false" for isstartadvance.
     */
    private static final String ADVANCE_INIT = "{'mpdm_replaceadvanceinit':[{'id':2083620399551101952,'initstatus':'C','isstartadvance':%s}]}";

    @Before
    public void setUp() throws Exception {
        Host.load();
    }

    @Test
    public void bizQueryReadsByIdSetByIdAndByFilters() {
        IMmcBizQuery query = new MmcBizQueryImpl() {
            @Override
            public String getKeyEntityID() {
                return "bd_material";
            }
        };
        // A set holding 1001 gives just that key. An empty or null set gives an empty map, not
        // null.
        assertEquals(Collections.singleton(1001L), query.getDataCacheBySet(Set.of(1001L)).keySet());
        assertTrue(query.getDataCacheBySet(Set.of()).isEmpty());
        assertTrue(query.getDataCacheBySet(null).isEmpty());
        // The text pk "1001" finds the same record as 1001L. A null pk or an unknown pk such as
        // 999 gives null.
        assertEquals("M-1001", query.getDataCacheByID("1001").getString("number"));
        assertNull(query.getDataCacheByID(null));
        assertNull(query.getDataCacheByID(999L));
        assertEquals(1001L, query.getSingleDataCacheByQFilter(new QFilter[]{new QFilter("number", "=", "M-1001")}).getPkValue());
        // An empty filter array gives null.
        assertNull(query.getSingleDataCacheByQFilter(new QFilter[0]));
    }

    @Test
    public void billTypeHelperFindsTheFormsDefaultBillType() {
        // Record 9 is `Host.FORM`'s default bill type. Once record 9 is stored with isdefault
        // false, no default is found.
        assertEquals(9L, BillTypeQueryHelper.getBillTypesCache(Host.FORM).getPkValue());
        Host.records("{'bos_billtype':[{'id':9,'billformid':'pom_mftorder','isdefault':false}]}");
        assertNull(BillTypeQueryHelper.getBillTypesCache(Host.FORM));
    }

    @Test
    public void advanceReplacementIsOnWhenStartedAndKeptPerThread() throws Exception {
        // The answer is false with no init record and with isstartadvance false, and true with it
        // set to true. Inside one thread a second call stays true after the record is deleted, so
        // the first answer read is the one that thread keeps.
        assertFalse(Host.inNewThread(AdvanceReplaceHelper::isAdvRep));
        Host.records(String.format(ADVANCE_INIT, "false"));
        assertFalse(Host.inNewThread(AdvanceReplaceHelper::isAdvRep));
        Host.records(String.format(ADVANCE_INIT, "true"));
        assertTrue(Host.inNewThread(() -> {
            boolean first = AdvanceReplaceHelper.isAdvRep();
            Store.delete("mpdm_replaceadvanceinit", 2083620399551101952L);
            return first && AdvanceReplaceHelper.isAdvRep();
        }));
    }
}
