/*
 * Formula function registered as GetProdTransTypeByBizType. It takes an org id and a transaction
 * type id and returns the id of one mpdm_transactproduct record. The record must pass the org's
 * base data filter and have isfault 1, status C, enable 1 and that transaction type. Empty input
 * yields null, and no usable match yields 0L.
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

public class GetProdTransTypeByBizType implements BOSUDFunction{


    private static final Log logger = LogFactory.getLog(GetProdTransTypeByBizType.class);

    private ExpressionContext expContext;


    public GetProdTransTypeByBizType() {
    }

    public GetProdTransTypeByBizType(ExpressionContext expContext) {
        this.expContext = expContext;
    }

    @Override
    public String getName() {
        return "GetProdTransTypeByBizType";
    }

    @Override
    public BOSUDFunction getInstance(ExpressionContext context) {
        return new GetProdTransTypeByBizType(context);
    }

    @Override
    public Object call( Object... args) {
           //传入组织和业务类型
          if(null==args[0]||"".equals(args[0])){
              return null;
          }
          if(null==args[1]||"".equals(args[1])){
              return null;
          }
          // Both arguments must be present. Each is parsed from its text, so a non-numeric value
          // throws NumberFormatException.
          Long orgId = Long.valueOf(args[0].toString());
          Long  bizTypeId = Long.valueOf(args[1].toString());
          return getProdTransType(orgId,bizTypeId);
    }

    private  Object getProdTransType(Long orgid,Long bizTypeId){
        // When no base data filter is returned for the org, the result is 0L without a query.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("mpdm_transactproduct", orgid);
        if(null==baseDataFilter){
            return 0L;
        }
        QFilter qFilter=new QFilter("isfault","=", "1");
        qFilter.and(new QFilter("status","=", "C"));
        qFilter.and(new QFilter("enable","=", "1"));
        qFilter.and(new QFilter("transactiontype","=", bizTypeId));

        Map<Object,DynamicObject> load = BusinessDataServiceHelper.loadFromCache("mpdm_transactproduct", "id,createorg",new QFilter[]{baseDataFilter,qFilter});
        // Each non-null record overwrites the result, and the loop stops at one whose createorg
        // equals orgid. For example, with record A from another org and record B from orgid, B is
        // returned in either order. With no match, the last record iterated wins; an empty map
        // gives 0L. A missing createorg counts as org 0.
        Long transactproductId=0L;
        DynamicObject trans=null;
        if(load!=null){
            for (Map.Entry<Object,DynamicObject> entry:load.entrySet()) {
                trans = entry.getValue();
                if (null != trans) {
                    DynamicObject createorg = trans.getDynamicObject("createorg");
                    Long createOrgid = createorg == null ? 0L : createorg.getLong("id");
                    transactproductId = trans.getLong("id");
                    if (createOrgid.equals(orgid))
                        break;
                }

            }
        }
        logger.info("getProdTransType---orgid{},transactproductId{}",orgid,transactproductId);
        return transactproductId;
    }
}
