/*
 * Formula function registered as GetProdTransTypeByOrg. It takes an org id and an order type code
 * and returns the primary key of an mpdm_transactproduct record, or null. The record must pass the
 * org's base data filter and have isfault 1, status C and enable 1. Its transaction type is one of
 * two fixed ids, chosen by whether the code is "10050". getProdTransTypeFromOrg is a public
 * variant that picks the transaction type from the org's fmm_defaultorg isoutsrcmft flag; call
 * does not use it.
 */
package kd.bos.ext.mmc.func;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class GetProdTransTypeByOrg implements BOSUDFunction {

    private static final Log logger = LogFactory.getLog(GetProdTransTypeByOrg.class);
    private ExpressionContext expContext;


    public GetProdTransTypeByOrg() {
    }

    public GetProdTransTypeByOrg(ExpressionContext expContext) {
        this.expContext = expContext;
    }

    @Override
    public String getName() {
        return "GetProdTransTypeByOrg";
    }

    @Override
    public BOSUDFunction getInstance(ExpressionContext context) {
        return new GetProdTransTypeByOrg(context);
    }

    @Override
    public Object call( Object... args) {
        // Null or empty arguments give null. The org id is parsed from its text, so a non-numeric
        // value throws NumberFormatException.
        if (args[0] == null || args[0].equals("")) {
            return null;
        }
        if(args[1] == null || args[1].equals("")){
            return null;
        }
        Long orgId = Long.valueOf(args[0].toString());
        String ordertype = args[1].toString();
        DynamicObject prodTransType = getProdTransType(orgId,ordertype);
        return prodTransType==null?null:prodTransType.getPkValue();
    }

    private DynamicObject getProdTransType(Long orgid,String type) {
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("mpdm_transactproduct", orgid);
        QFilter qFilter = new QFilter("isfault", "=", "1");
        qFilter.and(new QFilter("status", "=", "C"));
        qFilter.and(new QFilter("enable", "=", "1"));
        // Any order type other than "10050" keeps the first transaction type id.
        long transtype = 738166303168232448L;
        if(type.equals("10050")){
            transtype = 1213802446967548928L;
        }
        qFilter.and(new QFilter("transactiontype", "=", transtype));
        Map<Object, DynamicObject> load = BusinessDataServiceHelper.loadFromCache("mpdm_transactproduct", "id,createorg", new QFilter[]{baseDataFilter, qFilter});
        // Returns the first record whose createorg equals orgid. Without such a record it returns
        // the last value iterated, and an empty map gives null. A missing createorg counts as org
        // 0.
        DynamicObject trans = null;
        if (null!=load) {
            for (Map.Entry<Object, DynamicObject> entry : load.entrySet()) {
                trans = entry.getValue();
                if (null != trans) {
                    DynamicObject createorg = trans.getDynamicObject("createorg");
                    Long createOrgid = createorg == null ? 0L : createorg.getLong("id");
                    if (createOrgid.equals(orgid)) {
                        logger.info("getProdTransType---orgid{},trans{}", orgid, trans.getPkValue());
                        return trans;
                    }
                }
            }
            return trans;
        }else {
            return trans;
        }
    }

    /**
     * 根据组织获取对应生产的获取具体的服务类型
     * @param orgid
     * @return
     */
    public DynamicObject getProdTransTypeFromOrg(Long orgid){
        //根据组织查询外包外配参数
        DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle("fmm_defaultorg", "isoutsrcmft",new QFilter[]{new QFilter("createorg","=",orgid)});
        // An org with no fmm_defaultorg record yields null before any transaction query.
        if (loadSingle==null){
            return null;
        }
        // A missing isoutsrcmft value counts as false, which keeps the first transaction type id.
        boolean outsrc = false;
        if(loadSingle.get("isoutsrcmft")!=null){
            outsrc = loadSingle.getBoolean("isoutsrcmft");
        }
        long transtype = 738166303168232448L;
        if(outsrc){
            //外包
            transtype = 1003669515940520960L;
        }


        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("mpdm_transactproduct", orgid);
        // The same conditions as getProdTransType, with isoutsrcmft picking the transaction type
        // instead of the order type code.
        Map<Object, DynamicObject> load = BusinessDataServiceHelper.loadFromCache("mpdm_transactproduct", "id,createorg",
                new QFilter[]{baseDataFilter, new QFilter("transactiontype", "=", transtype),new QFilter("isfault", "=", "1")
                , new QFilter("status", "=", "C")
                , new QFilter("enable", "=", "1")});
        // Selection follows the same rule: a record created by orgid wins, otherwise the last
        // value iterated, or null for an empty map.
        DynamicObject trans = null;
        if (null!=load) {
            for (Map.Entry<Object, DynamicObject> entry : load.entrySet()) {
                trans = entry.getValue();
                if (null != trans) {
                    DynamicObject createorg = trans.getDynamicObject("createorg");
                    Long createOrgid = createorg == null ? 0L : createorg.getLong("id");
                    if (createOrgid.equals(orgid)) {
                        logger.info("getProdTransTypeFromOrg---orgid{},trans{}", orgid, trans.getPkValue());
                        return trans;
                    }
                }
            }
            return trans;
        }else {
            return trans;
        }
    }
}
