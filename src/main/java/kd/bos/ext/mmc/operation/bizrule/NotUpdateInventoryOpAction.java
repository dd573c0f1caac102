/*
 * Marks which inventory-isolation fields should be left unchanged, row by row, on the bill this
 * rule is attached to. The per-bill field mapping comes from ManustrConfigCache, and the
 * requirement-type settings come from bd_requiretype. onPreparePropertys first loads the mapped
 * fields and the target fields. beginOperationTransaction then reads each row's requirement type
 * and looks up that type's dimension numbers. For each dimension number that has a mapped field,
 * it collects the field name and writes them into the row's target field as JSON of the form
 * {"setnull":[...]}. getEntryFields splits one mapping into header fields and row-relative fields,
 * and reports which entry and which subentry it targets.
 */
package kd.bos.ext.mmc.operation.bizrule;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.ext.mmc.business.helper.RequireTypeHelper;
import kd.bos.ext.mmc.cache.ManustrConfigCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

public class NotUpdateInventoryOpAction extends AbstractOpBizRuleAction {

    private static final Log log = LogFactory.getLog(NotUpdateInventoryOpAction.class);

    /**
     * 配置表实体
     */
    public static final String CONFIG_ENTITY = "bd_manustrconfig";

    /**
     * GZ009 is the mapping key whose value is the path of the requirement-type field; a mapping
     * without it is ignored by both events.
     */
    private static final String GZ009 = "GZ009";

    /**
     * GZ010 is an optional mapping key naming the field that receives the JSON; when it is blank,
     * one of the two defaults below is used.
     */
    private static final String GZ010 = "GZ010";

    /**
     * This is the default target field on entry rows; NOUPDATEINVFIELDS1 is the default on
     * subentry rows.
     */
    private static final String NOUPDATEINVFIELDS = "noupdateinvfields";

    private static final String NOUPDATEINVFIELDS1 = "noupdateinvfields1";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // This key is added on every call, even when the bill has no mapping, so the top-level key
        // is always loaded.
        e.getFieldKeys().add(NOUPDATEINVFIELDS);
        Long startTime = System.currentTimeMillis();
        log.warn("--------NotUpdateInventoryOpAction BEGIN------------");
        // 获取字段映射表
        String billid = billEntityType.getName();
        // The mapping is cached per bill entity name; a null or empty result means no rule is
        // configured for this bill.
        Map<String, Object> manustrConfigFieldMap = ManustrConfigCache.getManustrConfigFieldMap(billid);
        if (manustrConfigFieldMap == null || manustrConfigFieldMap.isEmpty()) {
            return;
        }
        // The key is spelled "filedMapList" and must match the cache's map as written. Each
        // element maps a configuration code (GZ009, GZ010 or a dimension number) to a field path.
        List<Map<String, String>> fieldMapList = (List<Map<String, String>>) manustrConfigFieldMap.getOrDefault("filedMapList", new ArrayList<>());
        if (fieldMapList.isEmpty()) {
            return;
        }
        MainEntityType appBillMainType = MetadataServiceHelper.getDataEntityType(billid);
        // 业务实体全部属性
        DataEntityPropertyCollection entry = appBillMainType.getProperties();
        for (Map<String, String> fieldMap : fieldMapList) {
            // 未配置需求类型 直接下一个
            if (!fieldMap.containsKey(GZ009)) {
                continue;
            }
            for (String field : fieldMap.values()) {
                if (StringUtils.isBlank(field)) {
                    continue;
                }
                if (e.getFieldKeys().contains(field)) {
                    continue;
                }
                // For a path ending in ".id", the property itself is loaded, so
                // "entryentity.material.id" adds "entryentity.material".
                if (field.endsWith(".id")) {
                    e.getFieldKeys().add(field.substring(0, field.lastIndexOf(".")));
                } else {
                    e.getFieldKeys().add(field);
                }
                int index = field.indexOf(".");
                //字段中不包含. 直接下一个
                if (index == -1) {
                    continue;
                }
                String name = field.substring(0, index);
                // When the first segment is an entry, the row-level default target is loaded too;
                // "entryentity.reqtype" adds "entryentity.noupdateinvfields".
                if (entry.get(name) instanceof EntryProp) {
                    e.getFieldKeys().add(name + '.' + NOUPDATEINVFIELDS);
                    DynamicObjectType propertyType = ((EntryProp) entry.get(name)).getDynamicCollectionItemPropertyType();
                    DataEntityPropertyCollection entryProp = propertyType.getProperties();
                    if (field.length() < index + 1) {
                        continue;
                    }
                    String substring = field.substring(index + 1, field.length());
                    // 字段中不包含.或者不是子分录直接下一个
                    if (substring.indexOf(".") == -1 || !(entryProp.get(substring.substring(0, substring.indexOf("."))) instanceof SubEntryProp)) {
                        continue;
                    }
                    e.getFieldKeys().add(substring.substring(0, substring.indexOf(".")) + "." + NOUPDATEINVFIELDS1);
                }
            }
        }
        log.warn("--------NotUpdateInventoryOpAction END------------" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Runs inside the operation transaction, so the JSON written here is part of the data the
     * operation goes on to save.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        log.warn("--------NotUpdateInventoryOpAction beginOperationTransaction BEGIN------------");
        // 获取字段映射表
        String billid = billEntityType.getName();
        QFilter qf = new QFilter("status", "=", "C");
        QFilter qf1 = new QFilter("enable", "=", "1");
        Map<String, Object> manustrConfigFieldMap = ManustrConfigCache.getManustrConfigFieldMap(billid);
        if (manustrConfigFieldMap == null || manustrConfigFieldMap.isEmpty()) {
            return;
        }
        List<Map<String, String>> fieldMapList = (List<Map<String, String>>) manustrConfigFieldMap.getOrDefault("filedMapList", new ArrayList<>());
        if (fieldMapList.isEmpty()) {
            return;
        }
        QFilter qf3 = new QFilter("noupdateinvdim.fbasedataid", "is not null", null);
        List<QFilter> qfs = new ArrayList<>(4);
        qfs.add(qf);
        qfs.add(qf1);
        qfs.add(qf3);
        // Only requirement types with status C, enable 1 and at least one non-update dimension are
        // loaded.
        DynamicObject[] load = BusinessDataServiceHelper.load("bd_requiretype", "id,noupdateinvdim", qfs.toArray(new QFilter[0]));
        Map<Object, List<String>> map = new HashMap<>(load.length);
        for (DynamicObject obj : load) {
            // The map is keyed by the type's primary key and holds the numbers of its dimensions;
            // these numbers are matched against the mapping keys below.
            List<String> invisolationSet = obj.getDynamicObjectCollection("noupdateinvdim").stream().map(x -> x.getString("fbasedataid.number")).collect(Collectors.toList());
            map.put(obj.getPkValue(), invisolationSet);
        }
        // If no type has any dimension configured, nothing is written and the rows keep their
        // current target values.
        if (map.isEmpty()) {
            return;
        }
        MainEntityType appBillMainType = MetadataServiceHelper.getDataEntityType(billid);
        // 业务实体全部属性
        DataEntityPropertyCollection properties = appBillMainType.getProperties();
        for (Map<String, String> fieldMap : fieldMapList) {
            // 未配置需求类型 直接下一个
            if (StringUtils.isBlank(fieldMap.get(GZ009))) {
                continue;
            }
            // 头字段 从属性名开始
            Map<String, String> headMap = new HashMap<>(8);
            // 分录字段
            Map<String, String> entryMap = new HashMap<>(8);
            // 获取分录及子分录名称
            Map<String, String> entryEntityMap = getEntryFields(headMap, entryMap, fieldMap, properties);
            DynamicObject[] objArr = e.getDataEntities();
            String entryName = entryEntityMap.get("entry");
            String subentryName = entryEntityMap.get("subentry");
            for (DynamicObject obj : objArr) {
                // 需求类型配置在表头 直接下一个
                if (headMap.containsKey(GZ009)) {
                    // When the requirement type sits on the header, this mapping is skipped for
                    // every bill; only row-level requirement types are handled.
                    continue;
                }
                DynamicObjectCollection col = obj.getDynamicObjectCollection(entryName);
                // These two buffers are shared by all rows and are cleared before each refill.
                // Each row's JSON is serialised before the next row is handled, so no values carry
                // over between rows.
                List<String> fieldList = new ArrayList<>(2);
                Map<String, List<String>> data = new HashMap<>(1);
                col.forEach(entry -> {
                    if ("".equals(subentryName)) {
                        String noupdateinvfield = entryMap.get(GZ010);
                        if (StringUtils.isBlank(noupdateinvfield)) {
                            noupdateinvfield = NOUPDATEINVFIELDS;
                        }
                        // Rows whose type lacks the target field are left untouched.
                        if (!entry.getDataEntityType().getProperties().containsKey(noupdateinvfield)) {
                            return;
                        }
                        String requireTypeField = entryMap.get(GZ009);
                        // The requirement-type path is made relative to the row before the
                        // property lookup.
                        if (requireTypeField.startsWith(entryName)) {
                            requireTypeField = requireTypeField.replace(entryName + ".", "");
                        }
                        requireTypeField = RequireTypeHelper.removeIdSuffix(requireTypeField);
                        if (!entry.getDataEntityType().getProperties().containsKey(requireTypeField)) {
                            return;
                        }
                        Object requireType = RequireTypeHelper.getId(entry.get(requireTypeField));
                        // 清空不更新即席隔离维度字段
                        entry.set(noupdateinvfield, "");
                        if (map.get(requireType) == null) {
                            return;
                        }
                        List<String> list = map.get(requireType);
                        data.clear();
                        fieldList.clear();
                        for (String number : list) {
                            // For example, take a type with dimensions ["GZ001","GZ002"] where
                            // only GZ001 is mapped, to "lot". Then only "lot" (after
                            // removeIdSuffix) is collected, giving {"setnull":["lot"]}.
                            if (entryMap.get(number) != null) {
                                fieldList.add(RequireTypeHelper.removeIdSuffix(entryMap.get(number)));
                            }
                        }
                        if (fieldList.isEmpty()) {
                            return;
                        }
                        data.put("setnull", fieldList);
                        String jsonString = JSON.toJSONString(data);
                        entry.set(noupdateinvfield, jsonString);
                    } else {
                        String noupdateinvfield1 = entryMap.get(GZ010);
                        if (StringUtils.isBlank(noupdateinvfield1)) {
                            noupdateinvfield1 = NOUPDATEINVFIELDS1;
                        }
                        // A GZ010 field inside the subentry is named relative to the subentry row.
                        noupdateinvfield1 = noupdateinvfield1.replace(subentryName + ".", "");
                        // Each subentry row of the current entry row is handled separately, by the
                        // same steps as the entry-row branch.
                        DynamicObjectCollection subCol = entry.getDynamicObjectCollection(subentryName);
                        for (DynamicObject subEntry : subCol) {
                            if (!subEntry.getDataEntityType().getProperties().containsKey(noupdateinvfield1)) {
                                continue;
                            }
                            String requireTypeField = entryMap.get(GZ009);
                            if (requireTypeField.startsWith(subentryName)) {
                                requireTypeField = requireTypeField.replace(subentryName + ".", "");
                            }
                            requireTypeField = RequireTypeHelper.removeIdSuffix(requireTypeField);
                            if (!subEntry.getDataEntityType().getProperties().containsKey(requireTypeField)) {
                                continue;
                            }
                            Object requireType = RequireTypeHelper.getId(subEntry.get(requireTypeField));
                            // 清空不更新即席隔离维度字段
                            subEntry.set(noupdateinvfield1, "");
                            if (map.get(requireType) == null) {
                                continue;
                            }
                            List<String> list = map.get(requireType);
                            data.clear();
                            fieldList.clear();
                            for (String number : list) {
                                if (entryMap.get(number) == null) {
                                    continue;
                                }
                                // Dimension paths are made relative to the subentry row, so the
                                // JSON names fields of that row.
                                fieldList.add(RequireTypeHelper.removeIdSuffix(entryMap.get(number).replace(subentryName + ".", "")));
                            }
                            if (fieldList.isEmpty()) {
                               continue;
                            }
                            data.put("setnull", fieldList);
                            String jsonString = JSON.toJSONString(data);
                            subEntry.set(noupdateinvfield1, jsonString);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sorts each non-blank mapping value into headMap or entryMap and returns the entry and
     * subentry names, each defaulting to "". If several entries appear, the last one seen wins.
     */
    private Map<String, String> getEntryFields(Map<String, String> headMap, Map<String, String> entryMap, Map<String, String> fieldMap, DataEntityPropertyCollection properties) {
        String entryEntityName = "";
        String subEntryEntityName = "";
        String name = "";
        for (Map.Entry<String, String> en : fieldMap.entrySet()) {
            if (en == null || StringUtils.isBlank(en.getValue())) {
                continue;
            }
            int index = en.getValue().indexOf(".");
            // A value without a dot is treated as a header field.
            if (index < 0) {
                headMap.put(en.getKey(), en.getValue());
                continue;
            }
            String substring = en.getValue().substring(0, index);
            //字段包含"."的为子分录或者子分录的子分录
            Object o = properties.get(substring);
            if (o instanceof EntryProp) {
                // entryMap stores the path without its entry prefix; "entryentity.subentry.lot" is
                // stored as "subentry.lot".
                entryMap.put(en.getKey(), en.getValue().substring(index + 1, en.getValue().length()));
                entryEntityName = substring;
                name = en.getValue().substring(index + 1, en.getValue().length());
                DynamicObjectType propertyType = ((EntryProp) properties.get(substring)).getDynamicCollectionItemPropertyType();
                DataEntityPropertyCollection entryProp = propertyType.getProperties();
                // The segment after the entry is checked against the entry row's properties,
                // whether or not a further dot follows; a match names the subentry.
                if (entryProp.get(name.indexOf(".") != -1 ? name.substring(0, name.indexOf(".")) : name) instanceof SubEntryProp) {
                   subEntryEntityName = name.indexOf(".") != -1 ? name.substring(0, name.indexOf(".")) : name;
                }
            } else {
                // Dotted paths whose first segment is not an entry, such as a header base-data
                // path, count as header fields.
                headMap.put(en.getKey(), en.getValue());
            }
        }
        Map<String, String> map = new HashMap<>(2);
        map.put("entry", entryEntityName);
        map.put("subentry", subEntryEntityName);
        return map;
    }
}
