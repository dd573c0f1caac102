package kd.bos.ext.mmc.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Reads the manufacturing dimension config (bd_manustrconfig) of a bill entity: for each config
 * entry row of the entity, the map of dimension number (GZ001, GZ005, GZ009 ...) to bill field.
 */
public class ManustrConfigCache {

    private static final String CONFIG_ENTITY = "bd_manustrconfig";

    /**
     * Answers "filedMapList" (one dimension-to-field map per matching entry row), "ischecksave"
     * (true unless a matching row sets it off) and "domainIds" (the domain pk of each matching
     * config); an empty map when the entity has no config. The map and its lists are new on each
     * call, so callers may change them.
     */
    public static Map<String, Object> getManustrConfigFieldMap(String entityName) {
        QFilter qFilterEntity = new QFilter("entryentity.billentity", "=", entityName);
        QFilter qFilterEnable = new QFilter("enable", "=", "1");
        QFilter qFilterStatus = new QFilter("status", "=", "C");
        Map<Object, DynamicObject> configs = BusinessDataServiceHelper.loadFromCache(CONFIG_ENTITY,
                new QFilter[]{qFilterEntity, qFilterEnable, qFilterStatus});
        List<Map<String, String>> fieldMapList = new ArrayList<>(4);
        List<Long> domainIds = new ArrayList<>(4);
        Boolean isCheckSave = Boolean.TRUE;
        for (DynamicObject config : configs.values()) {
            boolean matched = false;
            for (DynamicObject entry : config.getDynamicObjectCollection("entryentity")) {
                DynamicObject billEntity = entry.getDynamicObject("billentity");
                if (billEntity == null || !entityName.equals(billEntity.getString("number"))) {
                    continue;
                }
                matched = true;
                if (entry.get("ischecksave") != null) {
                    isCheckSave = entry.getBoolean("ischecksave");
                }
                Map<String, String> fieldMap = new HashMap<>(8);
                for (DynamicObject subEntry : entry.getDynamicObjectCollection("subentryentity")) {
                    DynamicObject dimension = subEntry.getDynamicObject("dimension");
                    String field = subEntry.getString("field");
                    if (dimension == null || field.trim().isEmpty()) {
                        continue;
                    }
                    fieldMap.put(dimension.getString("number"), field);
                }
                fieldMapList.add(fieldMap);
            }
            if (matched && config.getDynamicObject("domain") != null) {
                domainIds.add(config.getLong("domain_id"));
            }
        }
        Map<String, Object> fieldConfig = new HashMap<>(4);
        if (fieldMapList.isEmpty()) {
            return fieldConfig;
        }
        fieldConfig.put("filedMapList", fieldMapList);
        fieldConfig.put("ischecksave", isCheckSave);
        fieldConfig.put("domainIds", domainIds);
        return fieldConfig;
    }
}
