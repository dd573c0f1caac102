/*
 * Checks two formula functions that look up a production transaction type. Each call goes the way
 * a formula's call does: getInstance with a new ExpressionContext, then call with the raw
 * arguments. Each test starts from a freshly loaded host, so a record one test deletes or adds
 * never reaches another.
 */
package kd.bos.ext.mmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.ext.mmc.func.GetProdTransTypeByBizType;
import kd.bos.ext.mmc.func.GetProdTransTypeByOrg;
import standin.Store;

public class FormulaFunctionsTest {

    private static final long STANDARD = 738166303168232448L;

    @Before
    public void setUp() throws Exception {
        Host.load();
    }

    private static Object call(BOSUDFunction function, Object... args) {
        return function.getInstance(new ExpressionContext()).call(args);
    }

    @Test
    public void byBizTypePrefersTheOrgsOwnRecordAndAnswersZeroForNone() {
        BOSUDFunction function = new GetProdTransTypeByBizType();
        assertEquals(7002L, call(function, 100L, STANDARD));
        // With byBizType, a second argument or an org that matches no record yields 0L, not null.
        // Null comes only from a null or empty argument, as the next two lines show.
        assertEquals(0L, call(function, 100L, 42L));
        assertEquals(0L, call(function, 555L, STANDARD));
        assertNull(call(function, null, STANDARD));
        assertNull(call(function, 100L, ""));
        // Deleting record 7002 leaves 7001 as the match. The string arguments show the function
        // also takes ids given as Strings.
        Store.delete("mpdm_transactproduct", 7002L);
        assertEquals(7001L, call(function, "100", String.valueOf(STANDARD)));
    }

    @Test
    public void byOrgPicksTheTransactionTypeByOrderType() {
        BOSUDFunction function = new GetProdTransTypeByOrg();
        assertEquals(7003L, call(function, 100L, "10050"));
        assertEquals(7002L, call(function, 100L, "10010"));
        // Unlike byBizType, byOrg answers null for an unknown org instead of 0.
        assertNull(call(function, 555L, "10050"));
        assertNull(call(function, "", "10050"));
        assertNull(call(function, 100L, null));
    }

    @Test
    public void fromOrgFollowsTheOrgsOutsourcingFlag() {
        GetProdTransTypeByOrg function = new GetProdTransTypeByOrg();
        assertEquals(7004L, function.getProdTransTypeFromOrg(100L).getPkValue());
        // Storing fmm_defaultorg record 1 again, now with isoutsrcmft false, replaces it and moves
        // org 100's answer from 7004 to 7002.
        Host.records("{'fmm_defaultorg':[{'id':1,'createorg':{'id':100},'isoutsrcmft':false}]}");
        assertEquals(7002L, function.getProdTransTypeFromOrg(100L).getPkValue());
        assertNull(function.getProdTransTypeFromOrg(1L));
    }
}
