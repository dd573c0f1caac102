/*
 * Finds a form's default bill type by querying `bos_billtype` through one `MmcBizQueryImpl` bound
 * to that entity, with "billformid" equal to the form and "isdefault" true.
 */
package kd.bos.ext.mmc.business.query.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.mmc.business.query.IMmcBizQuery;
import kd.bos.ext.mmc.business.query.impl.MmcBizQueryImpl;
import kd.bos.orm.query.QFilter;

/**
 * Bill type lookups (bos_billtype).
 */
public class BillTypeQueryHelper {

    /**
     * This one instance is shared by all calls. Its two overrides fix the entity and the
     * properties that are read.
     */
    private static final IMmcBizQuery BILL_TYPE_QUERY = new MmcBizQueryImpl() {
        @Override
        public String getKeyEntityID() {
            return "bos_billtype";
        }

        @Override
        public String getSelectProperties() {
            // "billformid" and "isdefault" are selected together with id, number and name, and the
            // helper filters on those two.
            return "id,number,name,billformid,isdefault";
        }
    };

    /**
     * The default bill type of a form, or null when it has none.
     */
    public static DynamicObject getBillTypesCache(String entityName) {
        QFilter qFilterForm = new QFilter("billformid", "=", entityName);
        QFilter qFilterDefault = new QFilter("isdefault", "=", Boolean.TRUE);
        return BILL_TYPE_QUERY.getSingleDataCacheByQFilter(new QFilter[]{qFilterForm, qFilterDefault});
    }
}
