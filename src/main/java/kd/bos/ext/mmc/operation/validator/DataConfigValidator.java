/*
 * Checks must-input fields against the data config that `DataConfigOpAction.getEffectiveConfig`
 * finds from the operation option, and does nothing when it finds none. Only config rows with both
 * "mustinput" and "isdatabase" set are checked. Their "fieldkey" is split at the first dot into an
 * entry key and a field, and has no entry part when there is no dot. Messages name fields by their
 * metadata display names, and fall back to the raw keys when metadata has none.
 */
package kd.bos.ext.mmc.operation.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.ext.mmc.operation.bizrule.DataConfigOpAction;

/**
 * Must-input check of the effective data config (msplan_dataconfig) that DataConfigOpAction
 * picks: every must-input field a bill leaves empty is reported, a header field once per bill,
 * an entry field ("entry.field") once per entry row.
 */
public class DataConfigValidator extends AbstractValidator {

    @Override
    public void validate() {
        DynamicObject config = DataConfigOpAction.getEffectiveConfig(getOption());
        // 无生效的数据验证
        if (config == null) {
            return;
        }
        // `entityKey` and `dataEntities` come from `AbstractValidator`. The metadata is read once
        // and used for every bill.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityKey);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            for (DynamicObject configEntry : config.getDynamicObjectCollection("entryentity")) {
                // A row with either flag off is skipped, so a must-input field with "isdatabase"
                // off is never checked.
                if (!configEntry.getBoolean("mustinput") || !configEntry.getBoolean("isdatabase")) {
                    continue;
                }
                String fieldKey = configEntry.getString("fieldkey");
                // Only the first dot splits the key: "entryentity.project" gives entry
                // "entryentity" and field "project", and "a.b.c" gives entry "a" and field "b.c".
                int index = fieldKey.indexOf('.');
                if (index < 0) {
                    if (isEmpty(bill.get(fieldKey))) {
                        addErrorMessage(dataEntity, String.format(ResManager.loadKDString("请填写“%s”。",
                                "DataConfigValidator_0", "bos-ext-mmc"), getDisplayName(entityType, fieldKey)));
                    }
                    continue;
                }
                String entryKey = fieldKey.substring(0, index);
                String field = fieldKey.substring(index + 1);
                EntityType entryType = entityType.getAllEntities().get(entryKey);
                // The entry's display name is used when metadata knows the entry, otherwise the
                // entry key itself.
                String entryName = entryType == null ? entryKey : entryType.getDisplayName().toString();
                for (DynamicObject entry : bill.getDynamicObjectCollection(entryKey)) {
                    // One message is added for each row that leaves the field empty, numbered with
                    // that row's "seq" value.
                    if (isEmpty(entry.get(field))) {
                        addErrorMessage(dataEntity, String.format(ResManager.loadKDString("请填写“%1$s”第%2$s行：“%3$s”。",
                                "DataConfigValidator_1", "bos-ext-mmc"), entryName, entry.get("seq"), getDisplayName(entityType, field)));
                    }
                }
            }
        }
    }

    /**
     * Null, blank text or no basedata value.
     */
    private static boolean isEmpty(Object value) {
        // Only null or whitespace-only text counts as empty. Any other non-null value, such as 0,
        // counts as filled.
        return value == null || (value instanceof String && ((String) value).trim().isEmpty());
    }

    private static String getDisplayName(MainEntityType entityType, String field) {
        IDataEntityProperty property = entityType.findProperty(field);
        // When no property matches, the raw field name is shown.
        return property == null ? field : property.getDisplayName().getLocaleValue();
    }
}
