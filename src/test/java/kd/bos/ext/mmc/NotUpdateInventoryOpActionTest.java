/*
 * Checks the NotUpdateInventoryOpAction save plugin. It writes a JSON text such as SETNULL into a
 * field of each entry or subentry row, or an empty string when a row gets nothing. What it writes,
 * and to which field, depends on bd_manustrconfig records that map dimension numbers to field
 * paths, and on each row's require type. Tests change the config and bills through Host.records
 * and Host.form, save, then read the stored bill back.
 */
package kd.bos.ext.mmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Store;

public class NotUpdateInventoryOpActionTest {

    /**
     * The value the tests expect to see written: a setnull list naming project.
     */
    private static final String SETNULL = "{\"setnull\":[\"project\"]}";

    @Before
    public void setUp() throws Exception {
        Host.load();
    }

    /** Stores bd_manustrconfig pk id for form, mapping each dimension number to the path after it. */
    static void config(long id, String form, String... dimFields) {
        // Adds one subentry row per dimension/field pair, with commas only between rows. config(1,
        // "f", "GZ009", "a.b") yields {dimension:{number:'GZ009'},field:'a.b'}. dimFields must
        // have an even length, or i + 1 reads past the array.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < dimFields.length; i += 2) {
            rows.append(i == 0 ? "" : ",").append("{dimension:{number:'").append(dimFields[i]).append("'},field:'").append(dimFields[i + 1]).append("'}");
        }
        // Storing the same id again replaces the earlier config, which the subentry test relies on
        // when it widens config 2.
        Host.records("{bd_manustrconfig:[{id:" + id + ",enable:'1',status:'C',domain:{id:88},entryentity:[{billentity:{id:'" + form
                + "',number:'" + form + "'},subentryentity:[" + rows + "]}]}]}");
    }

    static DynamicObjectCollection rows(long pk) {
        return Host.bill(pk).getDynamicObjectCollection("entryentity");
    }

    @Test
    public void saveWritesTracedDimensionIntoEachEntryRow() {
        assertTrue(Host.run("save", 1).isSuccess());
        // Both entry rows of sample bill 1 receive SETNULL on save.
        assertEquals(2, rows(1).size());
        for (DynamicObject row : rows(1)) {
            assertEquals(SETNULL, row.get("noupdateinvfields"));
        }
    }

    @Test
    public void rowWithoutMappedDimensionIsCleared() {
        // Bill 3 has three rows: require type 501 with a project, require type 502 (MTS, whose
        // noupdateinvdim lists only GZ007), and no require type. Each row starts as 'old', so
        // clearing shows up as an empty string.
        Host.records("{bd_requiretype:[{id:502,number:'MTS',status:'C',enable:'1',noupdateinvdim:[{fbasedataid:{id:17,number:'GZ007'}}]}],"
                + "pom_mftorder:[{id:3,entryentity:[{material:1001,requiretype:501,project:3001,noupdateinvfields:'old'},"
                + "{material:1001,requiretype:502,noupdateinvfields:'old'},{material:1001,noupdateinvfields:'old'}]}]}");
        assertTrue(Host.run("save", 3).isSuccess());
        assertEquals(SETNULL, rows(3).get(0).get("noupdateinvfields"));
        assertEquals("", rows(3).get(1).get("noupdateinvfields"));
        assertEquals("", rows(3).get(2).get("noupdateinvfields"));
    }

    @Test
    public void subentryRowsGetValueInNoupdateinvfields1() {
        // Form t_sub puts the plugin on save and a subentryentity under entryentity. This shows
        // the action reaches second-level rows and writes to noupdateinvfields1 there.
        Host.form("{name:'t_sub',fields:[{name:'entryentity',entry:[{name:'seq'},{name:'subentryentity',subentry:[{name:'seq'},"
                + "{name:'requiretype',basedata:'bd_requiretype'},{name:'project',basedata:'bd_project'},{name:'lot'},{name:'noupdateinvfields1'}]}]}],"
                + "operations:{save:{plugins:['kd.bos.ext.mmc.operation.bizrule.NotUpdateInventoryOpAction']}}}");
        config(2, "t_sub", "GZ009", "entryentity.subentryentity.requiretype.id", "GZ004", "entryentity.subentryentity.project.id");
        Host.records("{t_sub:[{id:1,entryentity:[{subentryentity:[{requiretype:501,project:3001}]}]}]}");
        assertTrue(Host.run("t_sub", "save", OperateOption.create(), 1).isSuccess());
        DynamicObject row = Store.get("t_sub", 1L).getDynamicObjectCollection("entryentity").get(0);
        assertEquals(SETNULL, row.getDynamicObjectCollection("subentryentity").get(0).get("noupdateinvfields1"));
        // Storing config 2 again with GZ010 mapped to the lot path moves the written value into
        // lot.
        config(2, "t_sub", "GZ009", "entryentity.subentryentity.requiretype.id", "GZ004", "entryentity.subentryentity.project.id",
                "GZ010", "entryentity.subentryentity.lot");
        assertTrue(Host.run("t_sub", "save", OperateOption.create(), 1).isSuccess());
        row = Store.get("t_sub", 1L).getDynamicObjectCollection("entryentity").get(0);
        assertEquals(SETNULL, row.getDynamicObjectCollection("subentryentity").get(0).get("lot"));
    }

    @Test
    public void gz010NamesTheReceivingField() {
        // With GZ010 naming entryentity.lot, the value lands in lot and noupdateinvfields stays
        // null instead of being written.
        config(1, Host.FORM, "GZ009", "entryentity.requiretype.id", "GZ004", "entryentity.project.id", "GZ010", "entryentity.lot");
        assertTrue(Host.run("save", 1).isSuccess());
        assertEquals(SETNULL, rows(1).get(0).get("lot"));
        assertNull(rows(1).get(0).get("noupdateinvfields"));
    }
}
