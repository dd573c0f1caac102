/*
 * Checks bills against requirement-type tracking rules. For each configured dimension map, it
 * flattens the bill's header, entry and sub-entry values into an in-memory Algo dataset. Then, for
 * every requirement type with status C, enable 1 and non-null trace way and trace range, it
 * reports rows that point to that type but leave empty a dimension its trace way needs. validate
 * drives the flow: it drops dimensions switched off by upgrade parameters or operation options,
 * splits each map into header and entry paths, builds one row per bill, entry or sub-entry, and
 * attaches errors through the seq column.
 */
package kd.bos.ext.mmc.operation.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.DateType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.ext.mmc.cache.ManustrConfigCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * Reads configuration only through ManustrConfigCache and the bd_manuupgradeparam and
 * bd_requiretype queries. Its per-call state is the inherited entityKey, dataEntities and option
 * variables.
 */
public  class CheckMTOStrategyValidator extends AbstractValidator {

    private static final Log log = LogFactory.getLog(CheckMTOStrategyValidator.class);

    /**
     * Dimensions listed here stay in a config's field set for trace-way checks, but dealFieldMap
     * never puts them in the is-check map. A map holding only these dimensions is therefore
     * pruned.
     */
    private  static final String[] ISCHECK_EXCLUDED_DIMENSIONS = new String[]{"GZ004","GZ005","GZ007"};
    private static final String SAVE = "save";
    private static final String IMPORTTYPE = "importtype";
    /**
     * When this option variable and the next are both present, buildBillDataSet skips bills whose
     * business type is in the excluded id list.
     */
    private static final String NOTCHECK_OTHERS_BIZTYPE = "notcheck_others_biztype";
    private static final String NOTCHECK_OTHERS_BIZTYPENAME = "notcheck_others_biztypename";
    private static final String GZ004 = "GZ004";
    private static final String GZ005 = "GZ005";
    private static final String GZ009 = "GZ009";

    @Override
    public void validate(){
        // Timings are logged with integer division by 1000, so the reported seconds are truncated:
        // 1999 ms logs as 1s.
        Long startTime = System.currentTimeMillis();
        log.warn("--------CheckMTOStrategyValidator BEGIN------------");
        // The returned map is expected to carry "filedMapList", "ischecksave" and "domainIds".
        // Each has a default, so only a null or empty map ends validation here.
        Map<String,Object> manustrConfigFieldMap = ManustrConfigCache.getManustrConfigFieldMap(entityKey);
        // 如果获取不到主体配置，或者该实体没有字段配置
        if( Objects.isNull(manustrConfigFieldMap) || manustrConfigFieldMap.isEmpty()){
            return;
        }
        // 获取配置字段
        List<Map<String, String>> fieldMapList = (List<Map<String, String>>)manustrConfigFieldMap.getOrDefault("filedMapList",new ArrayList<>());
        if(fieldMapList.isEmpty()){
            return;
        }
        // 是否保存校验，默认校验
        Boolean ischecksave = (Boolean) manustrConfigFieldMap.getOrDefault("ischecksave",Boolean.TRUE);
        // 保存时不校验则跳过，导入仍校验
        if(SAVE.equals(getOperateKey()) &&
                !getOption().getVariables().containsKey(IMPORTTYPE) && !ischecksave){
             // This return happens only for the save operation without an importtype variable and
             // with ischecksave false. Imports and other operations always go on.
             return;
        }

        // 根据配置中心的值判断是否走流程
        historyDataIsCheckProcess(fieldMapList);
        QFilter qf = new QFilter("status", "=", "C");
        QFilter qf1 = new QFilter("enable", "=", "1");
        // These two filters keep only requirement types that have at least one trace way and one
        // trace range entry. The loop below reads both collections from each type.
        QFilter qf3 = new QFilter("traceway.fbasedataid","is not null",null);
        QFilter qf4 = new QFilter("tracerange.fbasedataid","is not null",null);

        MainEntityType appBillMainType = MetadataServiceHelper.getDataEntityType(entityKey);
        DataEntityPropertyCollection properties = appBillMainType.getProperties();
        // 动态表单体对象 动态字段
        List<Map<String, String>>  ischeckMapList = new ArrayList<>();
        // 维度范围
        List<ConfigEntryEntity> configList = new ArrayList<>();
        Long startTime1 = System.currentTimeMillis();
        /**
         * key 维度 value： 字段名称
         */
        Map<String,String> fieldNameMap = new HashMap<>(16);
        // 根据配置项的维度，过滤掉没有配置的维度字段
        List<Long> domainIds = (List<Long>)manustrConfigFieldMap.getOrDefault("domainIds",new ArrayList<>());
        // Fills ischeckMapList and configList in step with fieldMapList. Maps without a GZ009 key
        // add an empty is-check map, which the loop below prunes.
        dealFieldMap(fieldMapList,ischeckMapList,configList,domainIds);
        log.warn("--------CheckMTOStrategyValidator getFieldMap End------------" + (System.currentTimeMillis() - startTime1)/1000 + 's');

        // 过滤没有检测的字段
        for (int i = ischeckMapList.size() - 1 ; i >= 0; i--) {
            if (ischeckMapList.get(i).isEmpty()) {
                fieldMapList.remove(i);
                ischeckMapList.remove(i);
                configList.remove(i);
            }
        }
        // 如果没有需要检测的
        if (ischeckMapList.isEmpty()) {
            return;
        }
        int rowCount = 0;
        // 查询需求类型
        Map<Object, DynamicObject> datas = BusinessDataServiceHelper.loadFromCache("bd_requiretype","id,traceway,tracerange",new QFilter[]{qf,qf1,qf3,qf4});
        int n = fieldMapList.size();
        for (int i = 0; i < n; i++) {
            Map<String, String> fieldMap = fieldMapList.get(i);
            ConfigEntryEntity configEntity = configList.get(i);
            Map<String, String> headMap = new HashMap<>(8);
            Map<String, String> entryMap = new HashMap<>(8);
            // 按表头、分录拆分配置字段
            Map<String, String> entryEntityMap = getEntryFields(headMap, entryMap, fieldMap, properties);
            // 缺少GZ004或GZ005且没有GZ009时跳过
            boolean isMissing = fieldMap.get(GZ005) == null || fieldMap.get(GZ004) == null;
            if (isMissing && fieldMap.get(GZ009) == null) {
                continue ;
            }
            if (fieldMap.get(GZ009) == null || "".equals(fieldMap.get(GZ009))) {
                continue;
            }
            startTime1 = System.currentTimeMillis();
            try (AlgoContext context = Algo.newContext()) {
                // Sized to the bill count. setRowData adds every GZ009 value it writes into a row.
                Set<Object> invSet = new HashSet<>(dataEntities.length);
                // 构造数据集
                DataSet billDataSet = buildBillDataSet(entryEntityMap.get("entry"), entryEntityMap.get("subentry"), headMap, entryMap, invSet,fieldNameMap);
                // 过滤
                billDataSet = billDataSet.where("GZ009 != '0' or GZ009 != null");
                for (DynamicObject obj : datas.values()) {
                    // Each requirement type filters its own copy, so billDataSet is not used up by
                    // earlier iterations. The pk is concatenated into the expression as a quoted
                    // string, which matches the string-typed GZ009 column.
                    try (DataSet dataSet = billDataSet.copy().where("GZ009 = '" + obj.getPkValue() + "'")) {
                        while (dataSet.hasNext()) {
                            Row row = dataSet.next();
                            // Counts every row visited, across all requirement types and config
                            // maps, for the final log line only.
                            rowCount++;
                            // 配置适用政策范围
                            Set<Long> rangeSet = obj.getDynamicObjectCollection("tracerange").stream().map(x -> x.getLong("fbasedataid_id")).collect(Collectors.toSet());
                            // The range is checked per row but depends only on the type and the
                            // config. A type whose range lacks the config's domain yields no
                            // errors for any row.
                            if (!rangeSet.contains(configEntity.getDomain())) {
                                continue;
                            }
                            // 配置项的维度字段
                            Set<String> fields = configEntity.getFields();
                            // Trace-way numbers are used directly as dataset column names, so they
                            // must equal dimension keys such as GZ004 to be found.
                            Set<String> waySet = obj.getDynamicObjectCollection("traceway").stream().map(x -> x.getString("fbasedataid.number")).collect(Collectors.toSet());
                            waySet.forEach(traceway -> {
                                String entryName = entryEntityMap.get("entryname");
                                if (StringUtils.isEmpty(entryName)) {
                                    entryName = ResManager.loadKDString("单据体","CheckMTOStrategyValidator_9",
                                            "bos-ext-mmc");
                                }
                                String subentryName = entryEntityMap.get("subentryname");
                                if (StringUtils.isEmpty(subentryName)) {
                                    subentryName = ResManager.loadKDString("子单据体","CheckMTOStrategyValidator_10",
                                            "bos-ext-mmc");
                                }
                                // A trace way is enforced only when it is one of the config's kept
                                // dimensions and the row's column is null. For example, with GZ004
                                // required and the material column empty, an error is raised.
                                if (fields.contains(traceway) && row.get(traceway) == null) {
                                    // The message form follows row depth. A null entryseq marks a
                                    // header-only row, a null sub-entry seq marks an entry row,
                                    // and otherwise both sequence numbers are shown.
                                    if (row.get(key_entryseq) == null) {
                                        // The seq column holds the bill's index in dataEntities,
                                        // so the error goes to the bill that produced the row.
                                        addErrorMessage(dataEntities[row.getInteger(key_seq)],
                                                String.format(ResManager.loadKDString("请填写“%s”。","CheckMTOStrategyValidator_0",
                                                                "bos-ext-mmc"), fieldNameMap.get(traceway)));

                                    } else if(row.get(key_subentryseq) == null) {
                                        addErrorMessage(dataEntities[row.getInteger(key_seq)],
                                                String.format(ResManager.loadKDString("请填写“%1$s”第%2$s行：“%3$s”。",
                                                        "CheckMTOStrategyValidator_1","bos-ext-mmc"),
                                                   entryName, row.get(key_entryseq), fieldNameMap.get(traceway)));
                                    }else {
                                        addErrorMessage(dataEntities[row.getInteger(key_seq)],
                                                String.format(ResManager.loadKDString("请填写“%1$s”第%2$s行,“%3$s”第%4$s行：“%5$s”。",
                                                        "CheckMTOStrategyValidator_2","bos-ext-mmc"),
                                                entryName, row.get(key_entryseq),subentryName,row.get(key_subentryseq), fieldNameMap.get(traceway)));
                                    }
                                }
                            });
                        }
                    }
                }
                // Closed explicitly inside the context block after every requirement type has
                // taken its own copy.
                billDataSet.close();
            }
            log.warn("--------CheckMTOStrategyValidator getFieldMap INVENTORY END------------" + (System.currentTimeMillis() - startTime1) / 1000 + 's');
        }

        log.warn(String.format("--------CheckMTOStrategyValidator END ROW:%s------------%ss",rowCount,(System.currentTimeMillis() - startTime) / 1000));
    }

    /**
     * 历史数据是否检测方法处理
     * @param fieldMapList
     */
    private void historyDataIsCheckProcess(List<Map<String, String>> fieldMapList){
        // Maps a dimension key to its check flag. For example, number IS_CHECK_GZ004 with param
        // "false" becomes GZ004 → false.
        Map<String,Boolean> isCheckMap = new HashMap<>(16);
        // Reads at most 100 parameter rows whose number starts with IS_CHECK.
        try (DataSet queryDataSet = QueryServiceHelper.queryDataSet(CheckMTOStrategyValidator.class.getName(), "bd_manuupgradeparam", "id,number,name,paramtype,param", new QFilter[]{new QFilter("number", "like", "IS_CHECK%")}, null, 100);) {
            while (queryDataSet.hasNext()) {
                Row next = queryDataSet.next();
                String param = next.getString("param");
                String number = next.getString("number");
                // Boolean.valueOf yields true only for "true" in any case. Any other text, or
                // null, disables checking for that dimension.
                isCheckMap.put(number.replace("IS_CHECK_", ""), Boolean.valueOf(param));
            }
        }
        for (Map<String, String> fieldMap : fieldMapList) {
            Iterator<Map.Entry<String, String>> iterator = fieldMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                // 参数关闭检测的维度移除
                if(isCheckMap.containsKey(next.getKey()) && !isCheckMap.getOrDefault(next.getKey(), Boolean.TRUE)){
                    iterator.remove();
                }
            }
        }
    }


    /**
     * 获取维度字段公共方法
     *
     * @param fieldMapList  配置的维度字段
     * @param ischeckMapList 需要检测的维度字段
     * @param configList   维度范围
     * @param domainIds    适用范围
     */
    private void dealFieldMap(List<Map<String, String>> fieldMapList, List<Map<String, String>> ischeckMapList, List<ConfigEntryEntity> configList,List<Long> domainIds) {
        // Every ConfigEntryEntity built in this call gets the same domain.
        Long domainId = 0L;
        if(Objects.nonNull(domainIds) && !domainIds.isEmpty()){
            domainId = domainIds.get(0) > 0L ? Long.parseLong(domainIds.get(0).toString()) : 0L;
        }
        for (Map<String, String> fieldMap : fieldMapList) {
            // Maps without GZ009 get an empty is-check map and an empty config, so the lists stay
            // in step with fieldMapList and validate prunes them.
            if(!fieldMap.containsKey(GZ009)){
                configList.add(new ConfigEntryEntity());
                ischeckMapList.add(new HashMap<>(0));
                continue;
            }
            ConfigEntryEntity configEntity = new ConfigEntryEntity();
            configEntity.setDomain(domainId);
            Set<String> dimensions = new HashSet<>(8);
            Map<String,String> ischeckMap = new HashMap<>(8);
            Iterator<Map.Entry<String, String>> iterator = fieldMap.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<String, String> fieldEntry = iterator.next();
                String dimension = fieldEntry.getKey();
                // 勾选了不检测，则去除维度
                if(getOption().getVariables().containsKey("notcheck_" + dimension.toLowerCase())) {
                    iterator.remove();
                    continue;
                }
                String field =  fieldEntry.getValue();
                // Dimensions in ISCHECK_EXCLUDED_DIMENSIONS are left out of the is-check map but still
                // added to the field set, so trace-way checks can require them.
                if(!Arrays.asList(ISCHECK_EXCLUDED_DIMENSIONS).contains(dimension)){
                    ischeckMap.put(dimension,field);
                }
                dimensions.add(dimension);
            }
            configEntity.setFields(dimensions);
            configList.add(configEntity);
            ischeckMapList.add(ischeckMap);
        }
    }

    /**
     * Column names for the three leading integer columns. buildBillDataSet writes them by position
     * 0, 1 and 2, relying on getAllFields adding them first.
     */
    final private String key_seq = "seq";
    final private String key_entryseq = "entryseq";
    final private String key_subentryseq = "key_subentryseq";
    /**
     * 获取所有字段
     * @param headMap
     * @param entryMap
     * @return
     */
    private List<Field> getAllFields(Map<String, String> headMap, Map<String, String> entryMap) {
        List<Field> fields = new ArrayList<>(16);
        List<String> fieldStrs = new ArrayList<>(16);
        // 字段初始化
        fields.add(new Field(key_seq, DateType.IntegerType, true));
        fieldStrs.add(key_seq);
        fields.add(new Field(key_entryseq, DateType.IntegerType, true));
        fieldStrs.add(key_entryseq);
        fields.add(new Field(key_subentryseq, DateType.IntegerType, true));
        fieldStrs.add(key_subentryseq);
        for (String key : headMap.keySet()) {
            if(fieldStrs.contains(key)){
                continue;
            }
            fieldStrs.add(key);
            fields.add(new Field(key, DateType.StringType, true));
        }
        for (String key : entryMap.keySet()) {
            if(fieldStrs.contains(key)){
                continue;
            }
            fieldStrs.add(key);
            fields.add(new Field(key, DateType.StringType, true));
        }
        return fields;
    }

    /**
     * 构建dataset builder
     *
     * @param fields
     * @return
     */
    private DataSetBuilder createBuilder(List<Field> fields) {
        RowMeta metas = new RowMeta(fields.toArray(new Field[0]));
        Algo algo = Algo.create(getClass().getName());
        return algo.createDataSetBuilder(metas);
    }

    /**
     * Emits one row per bill when no entry fields are configured, one per entry row when no
     * sub-entry is named, and one per sub-entry row otherwise. Bills with an excluded business
     * type produce no rows at all.
     */
    private DataSet buildBillDataSet(String entryEntity, String subEntryEntity, Map<String, String> headMap, Map<String, String> entryMap, Set<Object> invSet, Map<String, String> fieldNameMap) {
        List<Field> allFields = getAllFields(headMap, entryMap);
        DataSetBuilder builder = createBuilder(allFields);
        // 需要排除的业务类型
        boolean isExist = false;
        String bizTypeName = "";
        List<Long> bizIdList = new ArrayList<>();
        if (getOption().getVariables().containsKey(NOTCHECK_OTHERS_BIZTYPE) && getOption().getVariables().containsKey(NOTCHECK_OTHERS_BIZTYPENAME)) {
            isExist = true;
            bizTypeName = getOption().getVariables().get(NOTCHECK_OTHERS_BIZTYPENAME);
            // The exclusion list arrives as a JSON array string of Long ids and is matched against
            // each bill's business-type pk.
            bizIdList = SerializationUtils.fromJsonStringToList(getOption().getVariables().get(NOTCHECK_OTHERS_BIZTYPE), Long.class);
        }
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(getEntityKey());
        int n = dataEntities.length;
        for (int i = 0; i < n; i++) {
            DynamicObject dataEntity = dataEntities[i].getDataEntity();
            // 排除某些业务类型
            if (isExist) {
                // bizTypeName is the bill's property name for its business type, taken from the
                // option variable.
                DynamicObject bizType = dataEntity.getDynamicObject(bizTypeName);
                if (bizType != null && bizIdList.contains(bizType.getPkValue())) {
                    continue;
                }
            }
            // 只有表头数据
            if (entryMap.isEmpty()) {
                Object[] rowData = new Object[allFields.size()];
                // Only seq is set here. The entry and sub-entry seq columns stay null, which
                // validate reads as a header-level row.
                rowData[0] = i;
                headMap.forEach((k, v) -> setRowData(invSet, dataEntity, rowData, k, v, allFields, dataEntityType,fieldNameMap));
                builder.append(rowData);
            } else {
                DynamicObjectCollection col = dataEntity.getDynamicObjectCollection(entryEntity);
                // 有子单据体
                if (!"".equals(subEntryEntity)) {
                    for (DynamicObject entry : col) {
                        DynamicObjectCollection subCol = entry.getDynamicObjectCollection(subEntryEntity);
                        for (DynamicObject subEntry : subCol) {
                            Object[] rowData = new Object[allFields.size()];
                            rowData[0] = i;
                            rowData[1] = entry.get("seq");
                            rowData[2] = subEntry.get("seq");
                            headMap.forEach((k, v) -> setRowData(invSet, dataEntity, rowData, k, v, allFields, dataEntityType,fieldNameMap));
                            entryMap.forEach((k, v) -> {
                                // Entry paths that start with the sub-entry key are read from the
                                // sub-entry row with that prefix stripped. All other entry paths
                                // are read from the parent entry row.
                                String value = v.replace(subEntryEntity + ".", "");
                                if (v.startsWith(subEntryEntity)) {
                                    setRowData(invSet, subEntry, rowData, k, value, allFields, dataEntityType,fieldNameMap);
                                } else {
                                    setRowData(invSet, entry, rowData, k, v, allFields, dataEntityType,fieldNameMap);
                                }
                            });
                            builder.append(rowData);
                        }
                    }
                } else {
                    for (DynamicObject entry : col) {
                        Object[] rowData = new Object[allFields.size()];
                        rowData[0] = i;
                        rowData[1] = entry.get("seq");
                        headMap.forEach((k, v) -> setRowData(invSet, dataEntity, rowData, k, v, allFields, dataEntityType,fieldNameMap));
                        entryMap.forEach((k, v) -> setRowData(invSet, entry, rowData, k, v, allFields, dataEntityType,fieldNameMap));
                        builder.append(rowData);
                    }
                }
            }
        }

        // Bills with empty entry collections add no rows in the entry branches.
        return builder.build();
    }

    /**
     * 给行数据赋值，并记录维度的显示名称
     *
     * @param dataEntity
     * @param rowData
     * @param k
     * @param v
     * @param allFields
     */
    private void setRowData(Set<Object> invSet, DynamicObject dataEntity, Object[] rowData, String k, String v, List<Field> allFields, MainEntityType dataEntityType,Map<String, String> fieldNameMap) {
        for (int i = 0; i < allFields.size(); i++) {
            Field field = allFields.get(i);
            String name = field.getName();
            if (name.equals(k)) {
                String[] split = v.split("\\.");
                if (split.length != 0) {
                    String fieldStr = split[0];
                    if (dataEntityType.findProperty(fieldStr) == null) {
                        // 当前单据体/头并没有该值
                        return;
                    }
                    rowData[i] = dataEntity.get(v);
                    // Only GZ009 values are collected into invSet.
                    if (GZ009.equals(k)) {
                        invSet.add(dataEntity.get(v));
                    }
                    // 获取该维度的显示名称
                    if(dataEntityType.findProperty(fieldStr) != null){
                        // Records the dimension's display name for error messages. A later call
                        // for the same key overwrites the earlier one.
                        fieldNameMap.put(k,dataEntityType.findProperty(fieldStr).getDisplayName().getLocaleValue());
                    }
                }
            }
        }
    }

    /**
     * Sorts each configured path. A path without a dot, or whose first segment is not an entry
     * property, goes to headMap. A path whose first segment is an entry property goes to entryMap
     * with that segment stripped, for example "entry.sub.f" becomes "sub.f". A sub-entry is
     * recorded when the remaining first segment is a sub-entry property.
     */
    private Map<String, String> getEntryFields(Map<String, String> headMap, Map<String, String> entryMap, Map<String, String> fieldMap, DataEntityPropertyCollection properties) {
        String entryEntityName = "";
        String subEntryEntityName = "";
        String entryName = "";
        String subEntryName = "";
        String name = "";
        for (Map.Entry<String, String> en : fieldMap.entrySet()) {
            // Null or empty paths are ignored, so their dimensions get no column.
            if (en == null || StringUtils.isEmpty(en.getValue())) {
                continue;
            }
            int index = en.getValue().indexOf(".");
            if (index < 0) {
                headMap.put(en.getKey(), en.getValue());
                continue;
            }
            String substring = en.getValue().substring(0, index);
            if (properties.get(substring) instanceof EntryProp) {
                entryMap.put(en.getKey(), en.getValue().substring(index + 1, en.getValue().length()));
                // When paths name several entries, the last one seen is returned as the entry to
                // iterate.
                entryEntityName = substring;
                entryName = properties.get(substring).getDisplayName().toString();
                name = en.getValue().substring(index + 1, en.getValue().length());
                // 添加子单据
                DynamicObjectType propertyType = ((EntryProp) properties.get(substring)).getDynamicCollectionItemPropertyType();
                DataEntityPropertyCollection entryProp = propertyType.getProperties();
                if (name.indexOf(".") == -1) {
                    continue;
                } else if (entryProp.get(name.substring(0, name.indexOf("."))) instanceof SubEntryProp) {
                    subEntryEntityName = name.substring(0, name.indexOf("."));
                    subEntryName = entryProp.get(name.substring(0, name.indexOf("."))).getDisplayName().toString();
                }
            } else {
                headMap.put(en.getKey(), en.getValue());
            }
        }
        // Keys that were not found come back as empty strings. buildBillDataSet treats an empty
        // "subentry" as the no-sub-entry case, and validate swaps empty names for default labels.
        Map<String, String> map = new HashMap<>(2);
        map.put("entry", entryEntityName);
        map.put("subentry", subEntryEntityName);
        map.put("entryname",entryName);
        map.put("subentryname",subEntryName);
        return map;
    }
}
