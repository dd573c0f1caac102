/*
 * Checks the messages `CheckMTOStrategyValidator` raises when an entry row with a requirement type
 * leaves its project empty. The tests vary the `bd_manustrconfig` mapping, `ischecksave`, option
 * variables, `bd_manuupgradeparam` switches, excluded biz types, the requirement type's trace
 * range, and header or subentry field paths. Each test starts from `Host.load()`. Bill 2 of
 * `Host.FORM` gives one message for row 1, and bill 1 gives none.
 */
package kd.bos.ext.mmc;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import standin.OperationHost;

public class CheckMTOStrategyValidatorTest {

    /**
     * The validator's class name, used to add it to other operations and forms.
     */
    private static final String V = "kd.bos.ext.mmc.operation.validator.CheckMTOStrategyValidator";
    /**
     * The expected message for entry row 1 of the production detail missing its project.
     */
    private static final String MSG = "请填写“生产明细”第1行：“项目”。";
    private static final List<String> NONE = List.of();

    @Before
    public void setUp() throws Exception {
        Host.load();
    }

    /** Stores bd_manustrconfig pk id (domain 88) for form: GZ009 and GZ004 mapped to these paths. */
    static void config(long id, String form, boolean checkSave, String gz009, String gz004) {
        // Each config has domain 88 (number D01) and one entry row for the form. Its sub-rows map
        // GZ009 and GZ004 to the two given field paths.
        Host.records("{bd_manustrconfig:[{id:" + id + ",enable:'1',status:'C',domain:{id:88,number:'D01'},entryentity:[{billentity:{id:'"
                + form + "',number:'" + form + "'},ischecksave:" + checkSave + ",subentryentity:[{dimension:{number:'GZ009'},field:'"
                + gz009 + "'},{dimension:{number:'GZ004'},field:'" + gz004 + "'}]}]}]}");
    }

    static List<String> save(OperateOption option, long... pks) {
        // Gives only the error message texts of a save, so they can be compared as a list.
        return Host.errors(Host.run(Host.FORM, "save", option, pks));
    }

    @Test
    public void saveReportsEntryRowLeavingTracedProjectEmpty() {
        assertEquals(List.of(MSG), save(OperateOption.create(), 2));
        assertEquals(NONE, save(OperateOption.create(), 1));
    }

    @Test
    public void ischecksaveOffSkipsOnlyPlainSave() {
        // With `ischecksave` false, a plain save reports nothing. A save with importtype "new",
        // and a "check" operation that has the validator added, still report the row.
        config(1, Host.FORM, false, "entryentity.requiretype.id", "entryentity.project.id");
        assertEquals(NONE, save(OperateOption.create(), 2));
        assertEquals(List.of(MSG), save(Host.option("importtype", "new"), 2));
        OperationHost.configure(Host.FORM, "check", List.of(), List.of(V));
        assertEquals(List.of(MSG), Host.errors(Host.run(Host.FORM, "check", OperateOption.create(), 2)));
    }

    @Test
    public void switchedOffDimensionIsNotChecked() {
        // The "notcheck_gz004" option set to "1" turns the GZ004 check off for that call. A
        // `bd_manuupgradeparam` IS_CHECK_GZ004 false turns it off with no option. After an
        // IS_CHECK_GZ005 false record is also stored, the save still reports nothing.
        assertEquals(NONE, save(Host.option("notcheck_gz004", "1"), 2));
        Host.records("{bd_manuupgradeparam:[{id:1,number:'IS_CHECK_GZ004',param:'false'}]}");
        assertEquals(NONE, save(OperateOption.create(), 2));
        Host.records("{bd_manuupgradeparam:[{id:2,number:'IS_CHECK_GZ005',param:'false'}]}");
        assertEquals(NONE, save(OperateOption.create(), 2));
    }

    @Test
    public void excludedBizTypeIsSkipped() {
        // Bills 2 and 3 have biztype 55 and 56, and bill 4 has none. Each has row requiretype 501
        // and no project.
        Host.records("{pom_mftorder:[{id:2,biztype:55,entryentity:[{requiretype:501}]},{id:3,biztype:56,entryentity:[{requiretype:501}]},"
                + "{id:4,entryentity:[{requiretype:501}]}]}");
        OperationResult result = Host.run(Host.FORM, "save",
                Host.option("notcheck_others_biztype", "[55]", "notcheck_others_biztypename", "biztype"), 2, 3, 4);
        assertEquals(List.of(MSG, MSG), Host.errors(result));
        // Bill 2 is skipped; bills 3 and 4 each report the row, in pk order.
        assertEquals(3L, result.getAllErrorInfo().get(0).getPkValue());
        assertEquals(4L, result.getAllErrorInfo().get(1).getPkValue());
    }

    @Test
    public void mapWithoutRequireTypeLeavesTheOthersChecked() {
        // Two entry rows map the form. The first maps only GZ001 and has no GZ009. The second maps
        // GZ009 and GZ004, and it still produces the one expected message.
        Host.records("{bd_manustrconfig:[{id:1,enable:'1',status:'C',domain:{id:88,number:'D01'},entryentity:["
                + "{billentity:{id:'pom_mftorder',number:'pom_mftorder'},subentryentity:[{dimension:{number:'GZ001'},field:'entryentity.tracknumber.id'}]},"
                + "{billentity:{id:'pom_mftorder',number:'pom_mftorder'},subentryentity:[{dimension:{number:'GZ009'},field:'entryentity.requiretype.id'},"
                + "{dimension:{number:'GZ004'},field:'entryentity.project.id'}]}]}]}");
        assertEquals(List.of(MSG), save(OperateOption.create(), 2));
    }

    @Test
    public void typeOutsideConfigDomainIsNotChecked() {
        // Requirement type 501 is set to trace GZ004 only within domain 89 (D02), while the
        // config's domain is 88, so the bill is not checked.
        Host.records("{bd_requiretype:[{id:501,number:'MTO',status:'C',enable:'1',traceway:[{fbasedataid:{id:14,number:'GZ004'}}],"
                + "tracerange:[{fbasedataid:{id:89,number:'D02'}}]}]}");
        assertEquals(NONE, save(OperateOption.create(), 2));
    }

    @Test
    public void headerMappingNamesTheField() {
        // A header-only form whose project field has a display name. Mapping paths without an
        // entry prefix produce a message naming just that field.
        Host.form("{name:'t_head',fields:[{name:'requiretype',basedata:'bd_requiretype'},{name:'project',displayName:'工程项目',basedata:'bd_project'}],"
                + "operations:{save:{validators:['" + V + "']}}}");
        config(2, "t_head", true, "requiretype.id", "project.id");
        Host.records("{t_head:[{id:1,requiretype:501}]}");
        assertEquals(List.of("请填写“工程项目”。"), Host.errors(Host.run("t_head", "save", OperateOption.create(), 1)));
    }

    @Test
    public void subentryMappingNamesBothRows() {
        // A form with a subentry under its entry. Its second subentry row has a requirement type
        // but no project.
        Host.form("{name:'t_sub',fields:[{name:'entryentity',displayName:'明细',entry:[{name:'seq'},{name:'subentryentity',displayName:'子明细',subentry:["
                + "{name:'seq'},{name:'requiretype',basedata:'bd_requiretype'},{name:'project',displayName:'项目',basedata:'bd_project'}]}]}],"
                + "operations:{save:{validators:['" + V + "']}}}");
        config(2, "t_sub", true, "entryentity.subentryentity.requiretype.id", "entryentity.subentryentity.project.id");
        Host.records("{t_sub:[{id:1,entryentity:[{subentryentity:[{requiretype:501,project:3001},{requiretype:501}]}]}]}");
        // The message names the entry row and the subentry row, then the field.
        assertEquals(List.of("请填写“明细”第1行,“子明细”第2行：“项目”。"), Host.errors(Host.run("t_sub", "save", OperateOption.create(), 1)));
    }
}
