/*
 * Fills tracking numbers on bills during an operation. The enabled lot code rule and the form's
 * field configuration are resolved into params, which hold the tracking number, material,
 * requirement type and seq field paths plus the entry name. This happens in onPreparePropertys, or
 * in beginOperationTransaction when params are still null. beginOperationTransaction calls the sbd
 * TrackNumberService in its own new transaction and writes each returned id onto the header or
 * entry row whose primary key it is keyed by. It also keeps the ids the service marks for
 * deletion. afterExecuteOperationTransaction deletes those ids, while rollbackOperation deletes
 * the tracking numbers of every row of the failed bills. params is shared by all phases and, once
 * resolved, is reused for the life of the instance.
 */
package kd.bos.ext.mmc.operation.bizrule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.mmc.business.query.helper.BillTypeQueryHelper;
import kd.bos.ext.mmc.cache.ManustrConfigCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

public class AutoGenTrackNumberOpAction extends AbstractOpBizRuleAction {
    private static final Log log = LogFactory.getLog(AutoGenTrackNumberOpAction.class);

    //单据操作后，需删除的跟踪号id
    private Set<String> delTrackNumbers = new HashSet<>(16);

    /**
     * Set to true whenever the form configuration has a non-empty field list and a rule exists,
     * even if no params could be built.
     */
    private boolean isFromListOP = false;

    private List<DynamicObject[]> listBills = new ArrayList<>(16);

    //保存过程中生成的跟踪号id
    private Map<String, Object> sns;

    /**
     * Stays null until a full configuration is resolved, and each later phase returns early while
     * it is null.
     */
    private Map<String, Object> params;

    /**
     * The lot code rule from getRule; it is also stored in params under RULE for the service.
     */
    private DynamicObject rule;

    private static final String BILLS = "bills";

    private static final String BILL_NUMBER = "billNumber";

    private static final String BILL_TYPE = "billType";

    private static final String ENTITYNAME = "entityName";

    private static final String ENTRYNAME = "entryName";

    private static final String RULE = "rule";

    private static final String COL_MATERIAL = "materialColName";

    private static final String COL_SEQ = "seqColName";

    private static final String COL_TRACKNUMBER = "tracknumberColName";

    private static final String COL_REQUIRETYPE = "requiretypeColName";

    public final static String GZ001 = "GZ001"; // 赋值字段-跟踪号


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The rule is loaded before the configuration check, so it is set even when the form has
        // no configuration.
        rule = getRule();
        //取表单方案配置
        Map<String, Object> manustrConfigFieldMap = ManustrConfigCache.getManustrConfigFieldMap(this.billEntityType.getName());
        //如果方案为空，则不需要处理
        if (manustrConfigFieldMap == null || manustrConfigFieldMap.isEmpty()) {
            return;
        }
        if (this.rule == null || manustrConfigFieldMap == null || manustrConfigFieldMap.isEmpty()) {
            return;
        } else {
            //取单据分录字段配置
            List<Map<String, String>> fieldMapList = (List<Map<String, String>>) (manustrConfigFieldMap.getOrDefault("filedMapList", new ArrayList<>()));
            if (fieldMapList.isEmpty()) {
                return;
            }

            // params is built at most once per instance, and beginOperationTransaction reuses the
            // result.
            if (this.params == null) {
                //获取单据的配置
                this.params = getBillParamsNew(fieldMapList, this.rule, this.billEntityType.getName());
            }
            // These four fields are added so they are loaded with the bills that reach the later
            // phases.
            if (this.params != null) {
                //动态插入跟踪号字段
                e.getFieldKeys().add(this.params.get(COL_TRACKNUMBER).toString());
                //动态插入序号字段
                e.getFieldKeys().add(this.params.get(COL_SEQ).toString());
                //动态插入物料字段
                e.getFieldKeys().add(this.params.get(COL_MATERIAL).toString());
                //动态插入跟踪项字段
                e.getFieldKeys().add(this.params.get(COL_REQUIRETYPE).toString());
            }
            isFromListOP = true;
        }
    }

    /**
     * Only field maps that contain GZ001 are read. Each path is split on '.', and if its first
     * segment names an entry entity the path keeps two segments and entryName is recorded;
     * otherwise only the first segment is kept. Example: "entryentity.material", where entryentity
     * is an entry, gives "entryentity.material", while "material.number" on the header gives
     * "material". Later maps override earlier ones, and null is returned unless the material,
     * tracking number and requirement type paths are all found.
     */
    private Map<String, Object> getBillParamsNew(List<Map<String, String>> fieldMapList, DynamicObject rule, String entityName) {
        String entryName = "";//子单据体标识
        String materialColName = "";//物料字段名
        String tracknumberColName = "";//跟踪号字段名
        String billNumber = "billno";//单据编号字段名=单据编号billno
        String seqColName = "seq";//明细序号字段名=明细序号=seq
        String requiretypeColName = "";//需求跟踪号字段名=使用需求跟踪号

        Map<String, EntityType> propertyMap = this.billEntityType.getAllEntities();
        Map<String, Object> returnParams = new HashMap<>(16);
        //迭代取值获取参数
        for (Map<String, String> fieldMap : fieldMapList) {
            //判断是否包含跟踪号
            if (!fieldMap.containsKey(GZ001)) {
                continue;
            }
            for (Map.Entry<String, String> fieldEntry : fieldMap.entrySet()) {
                String key = fieldEntry.getKey();
                String[] fields = fieldEntry.getValue().split("\\.");
                // Zero segments only occur for a value made of dots alone, such as ".", which
                // split reduces to an empty array.
                if (fields.length <= 0) {
                    continue;
                }
                boolean isEntryField = isEntryField(propertyMap, fields);
                String colName = "";
                if (isEntryField) {
                    // A third segment, as in "a.b.c", is dropped, and entryName ends up as the
                    // entry of the last entry path read.
                    colName = fields[0] + '.' + fields[1];
                    entryName = fields[0];
                } else {
                    colName = fields[0];
                }
                switch (key) {
                    // Codes other than these three are ignored.
                    case GZ001:
                        tracknumberColName = colName;
                        break;
                    case "GZ005":
                        materialColName = colName;
                        break;
                    case "GZ009":
                        requiretypeColName = colName;
                        break;
                }
            }
        }
        if (!StringUtils.isBlank(materialColName) && !StringUtils.isBlank(tracknumberColName) && !StringUtils.isBlank(requiretypeColName)) {
            returnParams.put(ENTITYNAME, entityName);
            returnParams.put(ENTRYNAME, entryName);
            returnParams.put(COL_SEQ, seqColName);
            returnParams.put(COL_MATERIAL, materialColName);
            returnParams.put(COL_TRACKNUMBER, tracknumberColName);
            returnParams.put(BILL_NUMBER, billNumber);
            returnParams.put(COL_REQUIRETYPE, requiretypeColName);
            returnParams.put(RULE, rule);
            return returnParams;
        } else {
            return null;
        }
    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] bills = e.getDataEntities();
        if (bills == null || bills.length == 0) {
            return;
        }
        //属性初始化是否执行
        Map<String, Object> manustrConfigFieldMap = null;
        //生成跟踪号结果
        if (this.params == null) {
            // params is still null here when onPreparePropertys returned early or built no params,
            // so the resolution is repeated with the bills now available.
            this.rule = getRule();
            manustrConfigFieldMap = ManustrConfigCache.getManustrConfigFieldMap(this.billEntityType.getName());
        }
        if (this.params == null && (this.rule == null || manustrConfigFieldMap == null || manustrConfigFieldMap.isEmpty())) {
            return;
        } else if (this.params == null) {
            //取单据分录字段配置
            List<Map<String, String>> fieldMapList = (List<Map<String, String>>) (manustrConfigFieldMap.getOrDefault("filedMapList", new ArrayList<>()));
            if (fieldMapList.isEmpty()) {
                return;
            }
            this.params = getBillParamsNew(fieldMapList, this.rule, this.billEntityType.getName());
        }
        if (this.params == null) {
            return;
        }
        if (this.params.get(BILL_TYPE) == null) {
            // The bill type is read from the first bill only and kept in params, so later calls on
            // this instance reuse it.
            this.params.put(BILL_TYPE, this.getBillType(bills[0], this.billEntityType.getName()));
        }
        long timer1 = System.currentTimeMillis();
        this.params.put(BILLS, bills);
        long timer2 = System.currentTimeMillis();
        log.info(String.format("AutoGenTrackNumberOpAction-beginOperationTransaction-92: %s毫秒", timer2 - timer1));
        // The service runs in a new transaction, so its generated numbers commit apart from the
        // outer operation. On an exception it marks that transaction for rollback and rethrows,
        // which fails the operation.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                this.sns = invokeTrackNumberService(this.params);
            } catch (Exception exc) {
                txHandle.markRollback();
                throw exc;
            }
        }
        long timer3 = System.currentTimeMillis();
        log.info(String.format("AutoGenTrackNumberOpAction-beginOperationTransaction-105: %s毫秒", timer3 - timer2));
        //生成的跟踪项ID为空，不需要赋值
        if (this.sns == null || this.sns.size() == 0) {
            return;
        }
        // An "ERROR" entry from the service aborts the operation with that text.
        if (this.sns.get("ERROR") != null) {
            throw new KDBizException(this.sns.get("ERROR") == null ? "" : this.sns.get("ERROR").toString());
        }

        this.delTrackNumbers.clear();
        // The service's set replaces the cleared one and may be null;
        // afterExecuteOperationTransaction checks for that.
        this.delTrackNumbers = (Set<String>) this.sns.get("DELTRACKNUMBER");
        //保存跟踪项ID
        String[] trackCols = this.params.get(COL_TRACKNUMBER).toString().split("\\.");
        // 根据配置的跟踪项字段名，逐个数据设置跟踪项
        for (int i = 0; i < bills.length; i++) {
            DynamicObject dataEntity = bills[i];
            if (dataEntity == null) {
                continue;
            }
            if (trackCols.length == 1) {
                // The service result is keyed by the row's primary key as a string, and rows
                // without an entry in it keep their current value.
                if (this.sns.get(dataEntity.getPkValue().toString()) == null) {
                    continue;
                }
                dataEntity.set(trackCols[0], this.sns.get(dataEntity.getPkValue().toString()));
            } else {
                DynamicObjectCollection billEntry = dataEntity.getDynamicObjectCollection(this.params.get(ENTRYNAME).toString());
                if (billEntry == null) {
                    continue;
                }
                for (DynamicObject dynamicObject : billEntry) {
                    if (this.sns.get(dynamicObject.getPkValue().toString()) == null) {
                        continue;
                    }
                    dynamicObject.set(trackCols[1], this.sns.get(dynamicObject.getPkValue().toString()));
                }
            }
        }
        long timer4 = System.currentTimeMillis();
        log.info(String.format("AutoGenTrackNumberOpAction-beginOperationTransaction-133: %s毫秒", timer4 - timer3));
        return;
    }


    /**
     * The whole params map, including the bills and the rule, is passed as the single argument.
     */
    private Map<String, Object> invokeTrackNumberService(Map params) {
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("bd", "sbd", "TrackNumberService", "autoGenerateTrackNumber", new Object[]{params});
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }

    /**
     * Runs after the operation and deletes only the numbers the service listed under
     * DELTRACKNUMBER during generation.
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        if (this.params == null) {
            return;
        } else {
            if (this.delTrackNumbers != null && this.delTrackNumbers.size() > 0) {
                List<String> billEntrys = new ArrayList<>(this.delTrackNumbers);
                DispatchServiceHelper.invokeBizService("bd", "sbd", "TrackNumberService", "deleteTrackNumber", new Object[]{billEntrys});
            }
        }
    }

    /**
     * Because generation committed in its own transaction, rolling back the operation does not
     * undo it, so this deletes the tracking numbers by row id. The ids come from the bill header
     * when the tracking field is on the header, or from every entry row otherwise, including rows
     * that received no new number. The delete runs in a new transaction and rethrows its failure.
     */
    public void rollbackOperation(RollbackOperationArgs e) {
        DynamicObject[] bills = e.getDataEntitys();
        // 只需要操作失败时删除跟踪项
        if (this.params == null || bills == null || bills.length <= 0) {
            return;
        } else {
            this.params.put(BILLS, bills);
            String[] trackCols = this.params.get(COL_TRACKNUMBER).toString().split("\\.");
            List<String> entryIds = new ArrayList<>(16);
            for (int i = 0; i < bills.length; i++) {
                DynamicObject bill = bills[i];
                if (bill == null) {
                    continue;
                }
                if (trackCols.length == 1) {
                    entryIds.add(bill.getPkValue().toString());
                    continue;
                }
                DynamicObjectCollection billEntrys = bill.getDynamicObjectCollection(this.params.get(ENTRYNAME).toString());
                if (billEntrys == null || billEntrys.size() <= 0) {
                    continue;
                }
                for (DynamicObject billEntry : billEntrys) {
                    entryIds.add(billEntry.getPkValue().toString());
                }
            }
            try (TXHandle txHandle = TX.requiresNew()) {
                try {
                    DispatchServiceHelper.invokeBizService("bd", "sbd", "TrackNumberService", "deleteTrackNumber", new Object[]{entryIds});
                } catch (Exception exc) {
                    txHandle.markRollback();
                    throw exc;
                }
            }
            return;
        }
    }

    /**
     * Returns true only for paths of two or more segments whose first segment maps to an EntryType
     * in the bill's entities.
     */
    private boolean isEntryField(Map<String, EntityType> propertyMap, String[] fields) {
        if (fields.length > 1) {
            Object property = propertyMap.get(fields[0]);
            return property instanceof EntryType;
        } else {
            return false;
        }
    }

    private DynamicObject getRule() {
        DynamicObject rule = null;
        QFilter qFilterUseInTrackNumber = new QFilter("useintracknumber", "=", '1');
        QFilter qFilterEnable = new QFilter("enable", "=", '1');
        // Only rules with both flags set to '1' are loaded; if several match, the loop keeps the
        // last one in map iteration order.
        Map mapRule = BusinessDataServiceHelper.loadFromCache("bd_lotcoderule", new QFilter[]{qFilterUseInTrackNumber, qFilterEnable});
        if (mapRule == null || mapRule.size() < 1) {
            return null;
        }
        for (Object value : mapRule.values()) {
            rule = (DynamicObject) value;
        }

        return rule;

    }

    /**
     * Takes the value of the first top-level basedata property whose base entity is bos_billtype.
     * When no such property exists or its value is null, it falls back to BillTypeQueryHelper's
     * cached bill type for the entity.
     */
    private DynamicObject getBillType(DynamicObject bill, String entityName) {
        DynamicObject billType = null;
        if (bill != null) {
            MainEntityType appBillMainType = MetadataServiceHelper.getDataEntityType(entityName);
            DataEntityPropertyCollection entityPro = appBillMainType.getProperties();
            for (IDataEntityProperty en : entityPro) {
                if (en instanceof BasedataProp && "bos_billtype".equals(((BasedataProp) en).getBaseEntityId())) {
                    billType = (DynamicObject) bill.get(en.getName());
                    break;
                }
            }
        }
        if (billType == null) {
            //通过单据编码取单据类型
            billType = BillTypeQueryHelper.getBillTypesCache(entityName);

        }
        return billType;
    }
}
