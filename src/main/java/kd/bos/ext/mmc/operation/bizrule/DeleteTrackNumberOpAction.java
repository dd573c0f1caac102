/*
 * After an operation's transaction, collects the operation's bills and raises the event
 * subscription "delorder_deltracknumber" with their ids. It first loads the bd_manustrconfig
 * record (enabled, status "C") configured for this bill entity, and finds this entity's row in
 * that record. It then looks through that row's sub-rows for a GZ001 dimension whose field points
 * into an entry entity. If such a field is found, the entry-row ids of each bill are sent;
 * otherwise the bill ids are sent. Without a config, a matching row or a sub-row table, no event
 * is raised.
 */
package kd.bos.ext.mmc.operation.bizrule;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.EventServiceHelper;

/**
 * 删单动作
 */
public class DeleteTrackNumberOpAction extends AbstractOpBizRuleAction {

    private static final Log log = LogFactory.getLog(AutoGenTrackNumberOpAction.class);

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // 获取删除数据的id
        DynamicObject[] bills = e.getDataEntities();
        // Nothing was operated on, so there are no ids to report and the config is never loaded.
        if (bills == null || bills.length == 0) {
            return;
        }
        // 判断是否生成跟单号
        String entryName = "";
        long timer1 = System.currentTimeMillis();
        // A null result means this entity has no enabled, audited config, so no track-number
        // cleanup is wired for it.
        DynamicObject manuStrConfig = getManuStrConfig(this.billEntityType.getName());
        if (manuStrConfig == null) {
            return;
        }
        // Maps entity keys (the header and each entry) to their types; isEntryField uses it to
        // tell entry fields from header fields.
        Map<String, EntityType> propertyMap = this.billEntityType.getAllEntities();

        DynamicObjectCollection entryEntitys = manuStrConfig.getDynamicObjectCollection("entryentity");
        if (entryEntitys == null) {
            return;
        }
        DynamicObject subEntryForMine = null;
        // The loop does not stop at a match, so if several rows name this entity, the last one
        // wins.
        for (DynamicObject subEntry : entryEntitys) {
            if (((DynamicObject) subEntry.get("billentity")).get("number").equals(this.billEntityType.getName()))
                subEntryForMine = subEntry;
        }
        if (subEntryForMine == null) {
            return;
        }

        DynamicObjectCollection subentryEntitys = subEntryForMine.getDynamicObjectCollection("subentryentity");
        if (subentryEntitys == null) {
            return;
        }
        // Sub-rows missing either a dimension or a field are skipped.
        for (DynamicObject subEntry : subentryEntitys) {
            if (subEntry.get("dimension") == null) {
                continue;
            }
            String dimension = ((DynamicObject) subEntry.get("dimension")).get("number").toString();
            String[] fields = null;
            if (subEntry.get("field") == null) {
                continue;
            }
            // A field path such as "entryentity.material" splits into ["entryentity", "material"];
            // its first part is the candidate entry key.
            fields = subEntry.get("field").toString().split("\\.");

            boolean isEntryField = isEntryField(propertyMap, fields);

            // Only a GZ001 dimension whose field lies on an entry selects the entry. If several
            // qualify, the last one's entry name is kept.
            if (dimension.equals("GZ001") && isEntryField) {
                entryName = fields[0];
            }
        }
        long timer2 = System.currentTimeMillis();
        log.info(String.format("DeleteTrackNumberOpAction-afterExecuteOperationTransaction-44: %s毫秒", timer2 - timer1));

        // 获取明细行id
        List<Object> entryIds = new ArrayList<Object>(16);
        for (int i = 0; i < bills.length; i++) {
            DynamicObject bill = bills[i];
            // A blank entryName means no GZ001 entry field was configured, so the bill's own
            // primary key is reported instead of its rows.
            if (StringUtils.isBlank(entryName)) {
                entryIds.add(bill.getPkValue().toString());
            } else {
                DynamicObjectCollection billEntrys = bill.getDynamicObjectCollection(entryName);

                // A bill with no rows in the chosen entry adds nothing. For example, two bills
                // with 3 and 0 rows yield 3 ids.
                if (billEntrys != null && billEntrys.size() > 0) {
                    for (DynamicObject billEntry : billEntrys) {
                        entryIds.add(billEntry.getPkValue().toString());
                    }
                }
            }
        }
        // 触发事件订阅
        if (entryIds.size() > 0) {
            Map<String,Object> calparam = new HashMap<>();
            calparam.put("sourceentryid",entryIds);
            // Ids were stored as strings, so the payload looks like
            // {"sourceentryid":["1001","1002"]}.
            String jsonString = JSON.toJSONString(calparam);
            EventServiceHelper.triggerEventSubscribe("delorder_deltracknumber", jsonString);
        }
    }

    /**
     * Returns true only for a dotted path whose first part names an EntryType in the entity.
     * "entryentity.qty" gives true if "entryentity" is an entry, while a plain "billno" gives
     * false because it has one part.
     */
    private boolean isEntryField(Map<String, EntityType> propertyMap, String[] fields) {
        if (fields.length <= 1) {
            return false;
        }
        EntityType property = propertyMap.get(fields[0]);
        return property instanceof EntryType;
    }
    private DynamicObject getManuStrConfig(String entityName) {

        QFilter qFilter2 = new QFilter("entryentity.billentity", "=", entityName);
        QFilter qFilter3 = new QFilter("enable", "=", "1");
        QFilter qFilter4 = new QFilter("status", "=", "C");

        // Reads through the platform cache. The filter on the entry's billentity matches records
        // where any row names this entity.
        Map<Object,DynamicObject> manustrconfig = BusinessDataServiceHelper.loadFromCache("bd_manustrconfig", new QFilter[]{qFilter2,qFilter3,qFilter4});
        DynamicObject mscEntry = null;
        if (manustrconfig == null || manustrconfig.size() < 1) {
            return null;
        }

        // When several records match, the one iterated last is returned, so the map's iteration
        // order decides the result.
        for (DynamicObject value : manustrconfig.values()) {
            mscEntry = value;
        }
        return mscEntry;
    }
}
