/*
 * Runs one database retrieval configuration against a batch of dimensions and writes the matching
 * output field values back into each dimension's unicodeValues map. call() first checks that the
 * configured fields exist and have the expected types in the fetch entity's metadata. It then
 * keeps only the dimensions that carry every value the filters depend on, and builds one query
 * whose filters cover all of them at once. It runs that query with a row limit and an optional
 * timeout. The rows are then walked in memory: each filter is checked again per dimension, and a
 * match is written back by writeBackOne. The constructor's references are shared and changed in
 * place: filter values in config are rewritten, and the dimensions' maps receive the results.
 */
package kd.wtc.wtbd.business.retrieval.service;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.ORMUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.xdb.QueryTimeout;
import kd.wtc.wtbd.business.retrieval.DataReaderHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalConfigHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalKDStringHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalUtil;
import kd.wtc.wtbd.common.enums.retrieval.ConditionFieldTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.ConditionValueTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.OutputModeEnum;
import kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum;
import kd.wtc.wtbd.common.utils.WTCObjectUtils;
import kd.wtc.wtbd.common.vo.retrieval.RetrievalConfigInfo;
import kd.wtc.wtbd.common.vo.retrieval.RetrievalFieldInfo;
import kd.wtc.wtbd.common.vo.retrieval.RetrievalFilterInfo;
import kd.wtc.wtbd.common.vo.retrieval.RetrievalSortedInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 检索数据来源数据库，获取符合条件的数据并回填到维度唯一标识上。
 */
public class RetrievalDataFromDatabaseCallable implements Callable<Boolean> {

    private static final Log LOGGER = LogFactory.getLog(RetrievalDataFromDatabaseCallable.class);
    /**
     * Translates operator values into QFilter operator strings; assembleSingleFilter reads it only
     * for its plain comparison operators. EQUAL and NOT_EQUAL are sent with the same "in"/"not in"
     * strings as IN and NOT_IN.
     */
    private static final Map<String, String> CONDITION_MATCH_MAP = new HashMap<>(12);

    static {
        CONDITION_MATCH_MAP.put(RuleOperatorEnum.EQUAL.getValue(), "in");
        CONDITION_MATCH_MAP.put(RuleOperatorEnum.NOT_EQUAL.getValue(), "not in");
        CONDITION_MATCH_MAP.put(RuleOperatorEnum.GREATER_THAN.getValue(), ">");
        CONDITION_MATCH_MAP.put(RuleOperatorEnum.GREATER_OR_EQUAL.getValue(), ">=");
        CONDITION_MATCH_MAP.put(RuleOperatorEnum.LESS_THAN.getValue(), "<");
        CONDITION_MATCH_MAP.put(RuleOperatorEnum.LESS_OR_EQUAL.getValue(), "<=");
        CONDITION_MATCH_MAP.put(RuleOperatorEnum.IN.getValue(), "in");
        CONDITION_MATCH_MAP.put(RuleOperatorEnum.NOT_IN.getValue(), "not in");
        CONDITION_MATCH_MAP.put(RuleOperatorEnum.IS_NULL.getValue(), "is null");
        CONDITION_MATCH_MAP.put(RuleOperatorEnum.IS_NOT_NULL.getValue(), "is not null");
        CONDITION_MATCH_MAP.put(RuleOperatorEnum.CONTAINS.getValue(), "like");
        CONDITION_MATCH_MAP.put(RuleOperatorEnum.NOT_CONTAINS.getValue(), "not like");
    }


    /**
     * Candidate dimensions; each one's unicodeValues map supplies filter values by unique code and
     * receives the written-back results.
     */
    private List<RetrievalDimension> dims;
    /**
     * 全局唯一标识与维度字段关系map。
     */
    private Map<Long, String> retrievalItemIdUnicodeMap;
    /**
     * 回写维度的集合，集合中为上下文引用的维度id。
     */
    private Set<Long> retrievalItems;
    /**
     * 取数配置实体。
     */
    private RetrievalConfigInfo config;

    /**
     * Supplies the query language, the optional query timeout and the maximum row count used by
     * call() and the matching loops.
     */
    private RetrievalMCConfig mcConfig;

    /**
     * Stores the references as given. call() later mutates config's filter values and the maps
     * inside dims, so callers see those changes.
     */
    public RetrievalDataFromDatabaseCallable(List<RetrievalDimension> dims, Map<Long, String> retrievalItemIdUnicodeMap,
                                             Set<Long> retrievalItems, RetrievalMCConfig mcConfig, RetrievalConfigInfo config) {
        this.dims = dims;
        this.retrievalItemIdUnicodeMap = retrievalItemIdUnicodeMap;
        this.retrievalItems = retrievalItems;
        this.mcConfig = mcConfig;
        this.config = config;
    }

    /**
     * Validates, builds and runs the query, then matches rows to dimensions. Returns FALSE when no
     * dimension qualifies or the query yields no rows, and TRUE otherwise, even if no row matched
     * any dimension. Validation, size and query failures surface as KDBizException.
     */
    @Override
    public Boolean call() {
        // Loaded first because both validation and the enum handling in writeBackOne read the
        // field-to-type map; it throws when the entity exposes no fields.
        Map<String, String> propertyClassMap = getPropertyClassMap(config);
        //字段验证，字段存在性、类型比较。
        validateFieldAndFieldType(config, propertyClassMap);

        // A context-item filter whose value parses as a long is treated as an item id and replaced
        // by that item's unique code, so later lookups of filterInfo.getValue() in unicodeValues
        // use the code. Ids with no entry in retrievalItemIdUnicodeMap, and non-numeric values,
        // are left unchanged.
        for (RetrievalFilterInfo filterInfo : config.getFilterInfoList()) {
            if (WTCStringUtils.equals(filterInfo.getValueType(), ConditionValueTypeEnum.TYPE_FTITEM.getCode())
                    && isLong(filterInfo.getValue())) {
                String unicode = this.retrievalItemIdUnicodeMap.get(Long.valueOf(filterInfo.getValue()));
                if (WTCStringUtils.isNotEmpty(unicode)) {
                    filterInfo.setValue(unicode);
                }
            }
        }
        // Drops dimensions that lack a key required by a person, affiliation or context filter.
        // With none left, no query is issued.
        List<RetrievalDimension> queryDims = getQueryDims(dims, config.getFilterInfoList());
        if (WTCCollections.isEmpty(queryDims)) {
            return Boolean.FALSE;
        }

        // Output fields come first, then filter fields, without duplicates. Filter fields must be
        // selected because matchOne reads them from each row by fieldId.
        List<String> selectFieldList = new ArrayList<>(10);
        List<QFilter> filterList = new ArrayList<>(10);
        StringBuilder sortType = new StringBuilder();
        for (RetrievalFieldInfo fieldInfo : config.getFieldInfoList()) {
            if (!selectFieldList.contains(fieldInfo.getFieldId())) {
                selectFieldList.add(fieldInfo.getFieldId());
            }
        }

        for (RetrievalFilterInfo filterInfo : config.getFilterInfoList()) {
            if (!selectFieldList.contains(filterInfo.getFieldId())) {
                selectFieldList.add(filterInfo.getFieldId());
            }

            // Each filter becomes one QFilter built from the values of all query dimensions, so a
            // single query serves the whole batch; matchOne narrows rows per dimension afterwards.
            QFilter qFilter = assembleFilter(filterInfo.getCondition(), filterInfo.getFieldId(),
                    filterInfo.getValue(), filterInfo.getValueType(), filterInfo.getDataType(), queryDims, config.getFetchSourceId());
            filterList.add(qFilter);
        }
        // 取数排序
        assembleFetchSortInfo(selectFieldList, sortType, config.getSortedInfoList());

        // Comma-joined select list, which assembleFetchSortInfo may already have extended with
        // sort fields.
        StringBuilder selectFieldsBuilder = getSelectFieldBuilder(selectFieldList);

        QFilter[] qFilters = new QFilter[filterList.size()];
        filterList.toArray(qFilters);

        // Used only in the debug log below.
        StringBuilder filterStr = getFilterBuilder(qFilters);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(MessageFormat.format("RetrievalDataReaderService.retrievalDataFromDatabase "
                            + "查询字段：{0}，过滤条件：{1}，排序方式：{2}",
                    selectFieldsBuilder.toString(), filterStr, sortType.toString()));
        }
        DataSet dataSets = null;
        // The language hint makes multilingual fields come back in the retrieval language set in
        // mcConfig.
        ORM orm = ORM.create();
        orm.hint().setLang(Lang.from(mcConfig.getRetrievalLang()));
        // The outer finally closes the dataset on every exit after the query, including the early
        // FALSE return and exceptions thrown while matching.
        try {
            // 判断过滤条件是否只有固定值
            boolean onlyFixedValue = isOnlyFixedValue(config);
            // Stays null when the timeout switch is off; the inner finally closes it right after
            // the query call, so it bounds only the query.
            QueryTimeout timeout = null;
            if (mcConfig.isRetrievalMaxTimeOpen()) {
                // 设置超时时间
                timeout = DB.timeout(mcConfig.getRetrievalMaxTime());
            }
            try {
                // With only fixed-value filters, every dimension sees the same filter set, so in
                // single-output mode the first sorted row answers all of them and one row is
                // enough.
                if (onlyFixedValue
                        && WTCStringUtils.equals(config.getOutputMode(), OutputModeEnum.ONE.getCode())) {
                    // 仅单个输出模式，且过滤条件只有定值时，过滤出第一条数据
                    dataSets = orm.queryDataSet(getClass().getName(), config.getFetchSourceId(), selectFieldsBuilder.toString(),
                            qFilters, sortType.toString(), 1);
                } else {
                    // Fetches one row more than the maximum so the matching loops can detect
                    // overflow. For example, with a maximum of 1000, up to 1001 rows come back,
                    // and reading the 1001st row makes validateExceedRetrievalMaxSize throw.
                    dataSets = orm.queryDataSet(getClass().getName(), config.getFetchSourceId(), selectFieldsBuilder.toString(),
                            qFilters, sortType.toString(), mcConfig.getRetrievalMaxSize() + 1);
                }
            } catch (Exception queryEx) {
                // Every query failure is logged and rethrown as KDBizException. A read/write
                // timeout gets its own message with the configuration number and name; any other
                // error carries the original exception message.
                LOGGER.warn("RetrievalDataReaderService.retrievalDataFromDatabase orm.queryDataSet error", queryEx);
                if ((queryEx instanceof KDException) && ((KDException) queryEx).getErrorCode() == BosErrorCode.sQLRWTimeOut) {
                    String message = ResManager.loadKDString("取数操作超时，任务中止。请检查取数配置：{0}，{1}。", "RetrievalDataFromDatabaseService_6", "wtc-wtbd-business", config.getNumber(), config.getName());
                    throw new KDBizException(message);
                }
                String message = ResManager.loadKDString("取数配置【{0}_{1}】数据库取数异常【{2}】", "RetrievalDataFromDatabaseService_4", "wtc-wtbd-business",
                        config.getName(), config.getNumber(), queryEx.getMessage());
                throw new KDBizException(message);
            } finally {
                if (timeout != null) {
                    timeout.close();
                }
            }
            // An empty result ends the task with FALSE. The dataset is still closed by the outer
            // finally.
            Iterator<Row> rowIterator = dataSets.iterator();
            if (!rowIterator.hasNext()) {
                LOGGER.info("RetrievalDataReaderService取数配置查询数据库结果为空");
                return Boolean.FALSE;
            }
            // Turns the row metadata into a plain dynamic type so that each row can be read by
            // column alias, which is what row.get(fieldId) relies on.
            RowMeta rowMeta = dataSets.getRowMeta();
            DynamicObjectType dynamicObjectType = new DynamicObjectType("PlainObject");
            DynamicSimpleProperty[] properties = getDynamicSimpleProperty(rowMeta, dynamicObjectType);

            Map<String, String> groupMap = getGroupMap(config);
            String groupFieldId = groupMap.get("groupFieldId");

            // When an equality person or context filter exists, dimensions are bucketed by their
            // value for that filter's unique code. Each row is then compared only with the bucket
            // keyed by its own value in the group field, instead of with every dimension.
            if (WTCStringUtils.isNotEmpty(groupFieldId)) {
                Map<Object, List<RetrievalDimension>> retrievalDimensionGroupMap = queryDims.stream()
                        .collect(Collectors.groupingBy(item -> item.getUnicodeValues().get(groupMap.get("groupValue"))));
                matchResultByGroup(queryDims, config, groupFieldId, retrievalDimensionGroupMap, rowIterator, properties, dynamicObjectType, propertyClassMap);
            } else {
                // 除了有groupFieldId，其余遍历会全部遍历
                matchResult(queryDims, config, rowIterator, properties, dynamicObjectType, propertyClassMap);
            }
            // Must run after matching, because writeBackOne appends to lists that this call turns
            // into arrays.
            unicodeListSwitchArray(config, queryDims);
        } finally {
            if (dataSets != null) {
                dataSets.close();
            }
        }
        return Boolean.TRUE;
    }

    /**
     * 输出模式为输出多个时，unicode字段的类型需要转换为对象数组
     *
     * @param config      取数配置信息
     * @param queryDims   查询的维度信息
     */
    protected void unicodeListSwitchArray(RetrievalConfigInfo config, List<RetrievalDimension> queryDims) {
        // Applies only in multi-output mode. The key is the first output field's unique code, the
        // same key writeBackOne uses. Dimensions that never matched have no entry and are left as
        // they are.
        if (WTCStringUtils.equals(config.getOutputMode(), OutputModeEnum.MORE.getCode()) && WTCCollections.isNotEmpty(queryDims)) {
            String uniqueCode = config.getFieldInfoList().get(0).getUniqueCode();
            queryDims.forEach(retrievalDimension -> {
                Map<String, Object> unicodeValues = retrievalDimension.getUnicodeValues();
                if (unicodeValues.containsKey(uniqueCode)) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) unicodeValues.get(uniqueCode);
                    // Replaces the List of row maps with an Object[] holding the same maps in
                    // match order.
                    unicodeValues.put(uniqueCode, list.toArray());
                }
            });
        }
    }

    /**
     * 过滤条件是否只有定值，没有上下文引用、人员、归属组织。
     */
    protected boolean isOnlyFixedValue(RetrievalConfigInfo config) {
        // Also true for an empty filter list, or when every filter has a fixed or empty value
        // type. A single person, affiliation or context filter makes it false.
        boolean flag = true;
        for (RetrievalFilterInfo filterInfo : config.getFilterInfoList()) {
            String valueType = filterInfo.getValueType();
            if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_PERSON.getCode(), valueType)
                    || WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_AFFILIATION.getCode(), valueType)
                    || WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), valueType)) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * 取过滤条件中第一个比较类型为等于的人员或上下文引用条件，作为分组字段和分组值
     */
    protected Map<String, String> getGroupMap(RetrievalConfigInfo config) {
        // The first filter that uses EQUAL and has a person or context value type wins.
        // Affiliation filters and IN conditions never become the group. When none matches, both
        // entries stay empty strings and call() falls back to matchResult.
        Map<String, String> groupMap = new HashMap<>(2);
        String groupFieldId = "";
        String groupValue = "";

        for (RetrievalFilterInfo filterInfo : config.getFilterInfoList()) {
            String valueType = filterInfo.getValueType();
            if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_PERSON.getCode(), valueType)
                    && WTCStringUtils.equals(filterInfo.getCondition(), RuleOperatorEnum.EQUAL.getValue())) {
                groupFieldId = filterInfo.getFieldId();
                groupValue = filterInfo.getValue();
                break;
            } else if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), valueType)
                    && WTCStringUtils.equals(filterInfo.getCondition(), RuleOperatorEnum.EQUAL.getValue())) {
                groupFieldId = filterInfo.getFieldId();
                groupValue = filterInfo.getValue();
                break;
            }
        }
        groupMap.put("groupValue", groupValue);
        groupMap.put("groupFieldId", groupFieldId);
        return groupMap;
    }

    /**
     * 数量是否超出限制
     */
    protected void validateExceedRetrievalMaxSize(int num, RetrievalConfigInfo config) {
        // num is the 1-based count of rows read so far. With a maximum of 500, the 501st row
        // aborts the whole task. Values already written into dimensions by earlier rows stay in
        // their maps.
        if (num > mcConfig.getRetrievalMaxSize()) {
            String message = ResManager.loadKDString("取数数量过大，任务中止。请检查取数配置：{0}，{1}。", "RetrievalDataFromDatabaseService_5", "wtc-wtbd-business", config.getNumber(), config.getName());
            throw new KDBizException(message);
        }
    }

    /**
     * 按分组匹配
     */
    protected void matchResultByGroup(List<RetrievalDimension> queryDims, RetrievalConfigInfo config, String groupFieldId, Map<Object, List<RetrievalDimension>> retrievalDimensionGroupMap, Iterator<Row> rowIterator, DynamicSimpleProperty[] properties, DynamicObjectType dt, Map<String, String> propertyClassMap) {
        // Row counter for the size check. It also counts rows whose group value matches no bucket.
        int num = 0;
        while (rowIterator.hasNext()) {
            num++;
            // 检查是否超过条数上限
            validateExceedRetrievalMaxSize(num, config);
            // 所有维度组均取到结果时，停止遍历
            if (WTCCollections.isEmpty(queryDims)) {
                return;
            }
            // 获取原始数据
            DynamicObject row = getDynamicObject(rowIterator, properties, dt);
            // Rows whose group field value is a key in no bucket are skipped.
            List<RetrievalDimension> retrievalDimensions = retrievalDimensionGroupMap.get(row.get(groupFieldId));
            if (WTCCollections.isNotEmpty(retrievalDimensions)) {
                Iterator<RetrievalDimension> iterator = retrievalDimensions.iterator();
                while (iterator.hasNext()) {
                    RetrievalDimension retrievalDimension = iterator.next();
                    Map<String, Object> unicodeValues = retrievalDimension.getUnicodeValues();
                    // A full recheck is needed because the query filters are unions over all
                    // dimensions, so a row can pass the database yet fail this dimension's own
                    // values.
                    boolean matchFlag = matchOne(config, row, unicodeValues);
                    if (matchFlag) {
                        writeBackOne(config, row, unicodeValues, propertyClassMap);
                        // Single-output mode keeps the first matching row in sort order. Removing
                        // the dimension from both its bucket and queryDims stops later rows from
                        // overwriting it and lets the loop end early. In multi-output mode the
                        // dimension stays and collects every matching row.
                        if (WTCStringUtils.equals(config.getOutputMode(), OutputModeEnum.ONE.getCode())) {
                            // 输出模式是输出一个时，删除匹配到结果的维度组，避免遍历未完全匹配上的维度
                            iterator.remove();
                            queryDims.remove(retrievalDimension);
                        }
                    }
                }
            }
        }
    }

    /**
     * 全部匹配
     */
    protected void matchResult(List<RetrievalDimension> queryDims, RetrievalConfigInfo config, Iterator<Row> rowIterator,
                               DynamicSimpleProperty[] properties, DynamicObjectType dt, Map<String, String> propertyClassMap) {
        // Same flow as matchResultByGroup without buckets, so each row is compared with every
        // remaining dimension.
        int num = 0;
        while (rowIterator.hasNext()) {
            num++;
            // 检查是否超过条数上限
            validateExceedRetrievalMaxSize(num, config);
            // 所有维度组均取到结果时，停止遍历
            if (WTCCollections.isEmpty(queryDims)) {
                return;
            }
            // 获取原始数据
            DynamicObject row = getDynamicObject(rowIterator, properties, dt);
            Iterator<RetrievalDimension> iterator = queryDims.iterator();
            while (iterator.hasNext()) {
                RetrievalDimension retrievalDimension = iterator.next();
                Map<String, Object> unicodeValues = retrievalDimension.getUnicodeValues();
                boolean matchFlag = matchOne(config, row, unicodeValues);
                if (matchFlag) {
                    writeBackOne(config, row, unicodeValues, propertyClassMap);
                    // Removal through the iterator deletes the dimension from queryDims itself,
                    // which is what ends the outer loop once every dimension has a result.
                    if (WTCStringUtils.equals(config.getOutputMode(), OutputModeEnum.ONE.getCode())) {
                        // 输出模式是输出一个时，删除匹配到结果的维度组，避免遍历未完全匹配上的维度
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * 获取动态字段
     */
    protected DynamicSimpleProperty[] getDynamicSimpleProperty(RowMeta rowMeta, DynamicObjectType dt) {
        // Registers one simple property per column, named by the column alias and typed from the
        // column's data type.
        int fieldCount = rowMeta.getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
            Field field = rowMeta.getField(i);
            String fieldName = field.getAlias();
            // An empty or already registered alias becomes "Property" plus the column index; for
            // example, a repeated alias on column 3 becomes Property3. Such a column can then no
            // longer be found under its original alias.
            if (fieldName.isEmpty() || dt.getProperties().containsKey(fieldName)) {
                fieldName = "Property" + i;
            }
            Class<?> propertyType = ORMUtil.getPropertyType(field.getDataType());
            DynamicSimpleProperty property = new DynamicSimpleProperty(fieldName, propertyType, null);
            property.setEnableNull(field.isNullable());
            dt.registerSimpleProperty(property);
        }
        // getDynamicObject sets values by index, so it depends on this array listing properties in
        // column order.
        return dt.getProperties().toArray(new DynamicSimpleProperty[0]);
    }

    /**
     * 获取动态对象
     *
     * @param rowIterator 过滤后的数据集
     * @param properties  动态字段
     * @param dt          动态对象类型
     */
    protected DynamicObject getDynamicObject(Iterator<Row> rowIterator, DynamicSimpleProperty[] properties, DynamicObjectType dt) {
        // Consumes exactly one row, so callers must check hasNext first. Column i is assigned to
        // property i with setValueFast between beginInit and endInit.
        DynamicObject obj = new DynamicObject(dt, true);
        obj.beginInit();
        Row row = rowIterator.next();
        for (int i = 0; i < properties.length; i++) {
            properties[i].setValueFast(obj, row.get(i));
        }
        obj.endInit();
        return obj;
    }

    /**
     * 匹配单条记录的数据，所有条件都满足返回true
     *
     * @param config        取数配置实体
     * @param row           行数据
     * @param unicodeValues 维度信息
     */
    protected boolean matchOne(RetrievalConfigInfo config, DynamicObject row, Map<String, Object> unicodeValues) {
        // All filters are combined with AND, and the loop stops at the first failing filter. An
        // empty filter list matches every row.
        boolean matchFlag = true;
        for (RetrievalFilterInfo filterInfo : config.getFilterInfoList()) {
            // The row value is read under the filter's fieldId, which is the alias the column got
            // from the select list.
            Object filterFieldValue = row.get(filterInfo.getFieldId());
            String compareTypeValue = filterInfo.getCondition();
            String valueType = filterInfo.getValueType();
            Object compareValueResult = filterInfo.getValue();
            // For dimension-dependent value types, the value to compare against is this
            // dimension's entry under the unique code held in the filter value. Fixed and other
            // types compare against the raw configured string, and RetrievalMatchUtil handles the
            // conversion.
            if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_PERSON.getCode(), valueType)
                    || WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_AFFILIATION.getCode(), valueType)
                    || WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), valueType)) {
                compareValueResult = unicodeValues.get(filterInfo.getValue());
            }
            ConditionValueTypeEnum valueTypeEnum = ConditionValueTypeEnum.getEnumByCode(filterInfo.getValueType());
            boolean matchedOneSuccess = RetrievalMatchUtil.doMatchOneRelationEntry(filterInfo.getDataType(), filterFieldValue,
                    compareTypeValue, valueTypeEnum, compareValueResult);

            if (!matchedOneSuccess) {
                matchFlag = false;
                break;
            }
        }
        return matchFlag;
    }

    /**
     * 对有关联要素的输出字段回写到维度信息上
     *
     * @param config           取数配置实体对象
     * @param row              行数据
     * @param unicodeValues    匹配过滤条件后的维度信息
     * @param propertyClassMap 取数实体字段名称与类型map
     */
    protected void writeBackOne(RetrievalConfigInfo config, DynamicObject row, Map<String, Object> unicodeValues, Map<String, String> propertyClassMap) {
        // Collects one row's referenced field values for multi-output mode, keyed by fieldId.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        for (RetrievalFieldInfo fieldInfo : config.getFieldInfoList()) {
            // Only output fields whose fetch item is referenced in retrievalItems are written
            // back; the others are read but ignored.
            if (retrievalItems.contains(fieldInfo.getFetchItemId())) {
                // 被引用的字段回写维度
                Object fieldValue = row.get(fieldInfo.getFieldId());

                // For enum-typed fields the combo item map is loaded again for every matched row,
                // and the caption for the row's value is stored next to the raw value.
                Map<String, String> comboItemMap = Maps.newHashMapWithExpectedSize(16);
                if (WTCStringUtils.equals(propertyClassMap.get(fieldInfo.getFieldId()), ConditionFieldTypeEnum.TYPE_ENUM.getCode())) {
                    comboItemMap = RetrievalUtil.getComboItemMap(config.getFetchSourceId(), fieldInfo.getFieldId(), mcConfig.getRetrievalLang());
                }
                // Single-output mode writes the value straight under the field's unique code, and
                // an enum caption under that code with "combo_tag" appended.
                if (WTCStringUtils.equals(config.getOutputMode(), OutputModeEnum.ONE.getCode())) {
                    // 输出单个
                    unicodeValues.put(fieldInfo.getUniqueCode(), fieldValue);
                    // 回写枚举多语数据
                    if (WTCStringUtils.equals(propertyClassMap.get(fieldInfo.getFieldId()), ConditionFieldTypeEnum.TYPE_ENUM.getCode())) {
                        unicodeValues.put(fieldInfo.getUniqueCode() + "combo_tag", comboItemMap.get(fieldValue));
                    }
                } else {
                    map.put(fieldInfo.getFieldId(), fieldValue);
                    // 回写枚举多语数据
                    if (WTCStringUtils.equals(propertyClassMap.get(fieldInfo.getFieldId()), ConditionFieldTypeEnum.TYPE_ENUM.getCode())) {
                        map.put(fieldInfo.getFieldId() + "combo_tag", comboItemMap.get(fieldValue));
                    }

                }
            }
        }
        // In multi-output mode the row map is appended to a list under the first output field's
        // unique code, and only when that first field is referenced. For example, two matching
        // rows give a list of two maps, which unicodeListSwitchArray later turns into an Object[]
        // of length 2.
        if (WTCStringUtils.equals(config.getOutputMode(), OutputModeEnum.MORE.getCode())) {
            Long fetchItemId = config.getFieldInfoList().get(0).getFetchItemId();
            if (retrievalItems.contains(fetchItemId)) {
                String uniqueCode = config.getFieldInfoList().get(0).getUniqueCode();
                if (unicodeValues.containsKey(uniqueCode)) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) unicodeValues.get(uniqueCode);
                    list.add(map);
                } else {
                    List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(16);
                    list.add(map);
                    unicodeValues.put(uniqueCode, list);
                }
            }
        }
    }

    /**
     * 字段验证.
     *
     * @param config           取数配置实体
     * @param propertyClassMap 取数实体字段名称与类型map
     */
    protected void validateFieldAndFieldType(RetrievalConfigInfo config, Map<String, String> propertyClassMap) {
        // A missing fetch entity id is rejected before any field is checked.
        if (WTCStringUtils.isEmpty(config.getFetchSourceId())) {
            String message = ResManager.loadKDString("取数配置【{0}_{1}】中的取数实体不存在。", "RetrievalDataFromDatabaseService_0", "wtc-wtbd-business",
                    config.getName(), config.getNumber());
            throw new KDBizException(message);
        }
        // Output fields, filter fields and sort fields are each checked for existence. Sort fields
        // pass an empty data type, so only their existence is checked.
        config.getFieldInfoList().forEach(item -> validateFieldAndFieldTypeOne(propertyClassMap, config, item.getFieldId(),
                item.getDataType(), "fetchfieldentry"));
        config.getFilterInfoList().forEach(item -> validateFieldAndFieldTypeOne(propertyClassMap, config, item.getFieldId(),
                item.getDataType(), "relationentry"));
        config.getSortedInfoList().forEach(item -> validateFieldAndFieldTypeOne(propertyClassMap, config, item.getFieldId(),
                "", "fetchsortentry"));
    }

    /**
     * 获取取数实体的元数据字段与类型map
     *
     * @param config 取数配置
     */
    protected Map<String, String> getPropertyClassMap(RetrievalConfigInfo config) {
        // A query entity type is replaced by the entity it names, and fields are then gathered
        // from all of that entity's entities.
        MainEntityType dt = RetrievalUtil.getDataEntityType(config.getFetchSourceId());
        if (dt instanceof QueryEntityType) {
            dt = RetrievalUtil.getDataEntityType(((QueryEntityType) dt).getEntityName());
        }
        Map<String, Map<String, String>> propertyMap = DataReaderHelper.getPropertyClassMap(dt.getAllEntities());
        Map<String, String> propertyClassMap = propertyMap.get(DataReaderHelper.CODE_MAP);
        // A missing code map means the entity has no usable fields, so the configuration cannot
        // run.
        if (propertyClassMap == null) {
            String message = ResManager.loadKDString("取数配置【{0}_{1}】中的取数实体没有可选字段。", "RetrievalDataFromDatabaseService_1", "wtc-wtbd-business",
                    config.getName(), config.getNumber());
            throw new KDBizException(message);
        }
        return propertyClassMap;
    }

    /**
     * 字段存在性、类型verify.
     *
     * @param propertyClassMap 取数实体字段与类型对应的map
     * @param config           取数配置
     * @param fieldId          字段
     * @param dataType         数据类型
     * @param entryType        字段所在分录
     */
    protected void validateFieldAndFieldTypeOne(Map<String, String> propertyClassMap, RetrievalConfigInfo config,
                                                String fieldId, String dataType, String entryType) {
        // Existence is checked with the full fieldId, including any ".id" suffix, so a key such as
        // "labour_relationship.id" must be present in the map.
        if (!propertyClassMap.containsKey(fieldId)) {
            String message = ResManager.loadKDString("取数配置【{0}_{1}】中的字段【{2}】不存在。", "RetrievalDataFromDatabaseService_2", "wtc-wtbd-business",
                    config.getName(), config.getNumber(), fieldId);
            throw new KDBizException(message);
        }
        // labour_relationship.id ---> labour_relationship
        if (fieldId.endsWith(".id")) {
            // The type is looked up without the ".id" suffix. For "labour_relationship.id", the
            // type of "labour_relationship" is compared.
            fieldId = fieldId.substring(0, fieldId.length() - 3);
        }
        String fieldType = propertyClassMap.get(fieldId);
        // The metadata type is first mapped through RetrievalConfigHelper according to the entry
        // the field comes from. A mismatch with the stored data type is reported as a changed
        // type; an empty stored type skips this check.
        fieldType = RetrievalConfigHelper.getSwitchDataType(fieldType, entryType);
        if (WTCStringUtils.isNotEmpty(dataType) && !WTCStringUtils.equals(fieldType, dataType)) {
            String message = ResManager.loadKDString("取数配置【{0}_{1}】中的字段【{2}】数据类型已调整。", "RetrievalDataFromDatabaseService_3", "wtc-wtbd-business",
                    config.getName(), config.getNumber(), fieldId);
            throw new KDBizException(message);
        }
    }

    /**
     * 筛选出包含所有人员、归属组织、上下文引用过滤条件取值的维度.
     *
     * @param dims                  维度信息
     * @param retrievalFilterInfoList 过滤条件集合
     */
    protected List<RetrievalDimension> getQueryDims(List<RetrievalDimension> dims, List<RetrievalFilterInfo> retrievalFilterInfoList) {
        // Keeps the input order. Only the presence of each required key is tested, not whether its
        // value is non-null.
        List<RetrievalDimension> queryDims = new ArrayList<>(dims.size());
        dims.forEach(dim -> {
            boolean keyFlag = true;
            for (RetrievalFilterInfo filterInfo : retrievalFilterInfoList) {
                String valueType = filterInfo.getValueType();
                if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_PERSON.getCode(), valueType)
                        || WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_AFFILIATION.getCode(), valueType)
                        || WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), valueType)) {
                    if (!dim.unicodeValues.containsKey(filterInfo.getValue())) {
                        keyFlag = false;
                        break;
                    }
                }
            }
            if (keyFlag) {
                queryDims.add(dim);
            }
        });
        return queryDims;
    }


    /**
     * 获取查询字段组织对应的StringBuilder
     */
    protected StringBuilder getSelectFieldBuilder(List<String> selectFieldList) {
        // Joins the field names with commas, e.g. [number, labour_relationship.id] gives
        // "number,labour_relationship.id".
        StringBuilder selectFieldsBuilder = new StringBuilder();
        for (String selectField : selectFieldList) {
            if (selectFieldsBuilder.length() > 0) {
                selectFieldsBuilder.append(',');
            }
            selectFieldsBuilder.append(selectField);
        }
        return selectFieldsBuilder;
    }

    /**
     * Joins the filters' string forms with commas, for logging only.
     */
    protected StringBuilder getFilterBuilder(QFilter[] qFilters) {
        StringBuilder filterStr = new StringBuilder();
        for (QFilter filter : qFilters) {
            if (filterStr.length() > 0) {
                filterStr.append(',');
            }
            filterStr.append(filter);
        }
        return filterStr;
    }

    /**
     * 过滤条件组装的方法
     *
     * @param condition   比较类型
     * @param fieldId     字段id
     * @param value       比较值
     * @param valueType   比较值类型
     * @param dataType    字段对应数据类型
     * @param dims        维度信息
     * @param fetchSourceId 取数实体ID
     * @return 拼接好的过滤条件对象
     */
    protected QFilter assembleFilter(String condition, String fieldId, String value, String valueType,
                                     String dataType, List<RetrievalDimension> dims, String fetchSourceId) {
        // The default 1=1 is returned for any combination not handled below, so that filter does
        // not narrow the query; matchOne still applies the condition per row.
        QFilter filter = new QFilter("1", "=", 1);
        List<String> unionList = Arrays.asList(RuleOperatorEnum.EQUAL.getValue(),
                RuleOperatorEnum.IN.getValue());
        List<String> intersectionList = Arrays.asList(RuleOperatorEnum.NOT_EQUAL.getValue(),
                RuleOperatorEnum.NOT_IN.getValue());
        List<String> minList = Arrays.asList(RuleOperatorEnum.LESS_THAN.getValue(),
                RuleOperatorEnum.LESS_OR_EQUAL.getValue());
        List<String> maxList = Arrays.asList(RuleOperatorEnum.GREATER_THAN.getValue(),
                RuleOperatorEnum.GREATER_OR_EQUAL.getValue());
        List<String> containsList = Arrays.asList(RuleOperatorEnum.CONTAINS.getValue(),
                RuleOperatorEnum.NOT_CONTAINS.getValue());

        if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_PERSON.getCode(), valueType)
                || WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_AFFILIATION.getCode(), valueType)
                || WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), valueType)) {
            // Distinct values of the referenced unique code across all query dimensions; absent
            // keys contribute null.
            Set<Object> objects = unionSet(value, dims);
            // Equality is widened to IN over the union, so rows for every dimension are fetched.
            // For example, dimension values 5, 7 and 5 give "in {5, 7}".
            if (unionList.contains(condition)) {
                filter = assembleSingleFilter(RuleOperatorEnum.IN.getValue(), fieldId, objects, dataType);
            } else if (intersectionList.contains(condition)) {
                // Exclusion is pushed to the database only when every dimension holds the same
                // value. Otherwise, excluding any one value could drop rows another dimension
                // needs, so 1=1 is used.
                if (validateEquals(value, dims)) {
                    Object object = dims.get(0).getUnicodeValues().get(value);
                    filter = assembleSingleFilter(RuleOperatorEnum.NOT_IN.getValue(), fieldId, object, dataType);
                } else {
                    filter = new QFilter("1", "=", 1);
                }
            } else if (minList.contains(condition)) {
                // For less-than conditions the largest bound among dimensions is used, so rows
                // valid for any dimension survive. For example, bounds 10 and 20 with "<" give "<
                // 20". Data types other than date and number leave 1=1.
                if (ConditionFieldTypeEnum.TYPE_DATE.getCode().equals(dataType)) {
                    Set<Date> setOfDates = objects.stream().map(obj -> (Date) obj).collect(Collectors.toSet());
                    Date max = Collections.max(setOfDates);
                    filter = assembleSingleFilter(condition, fieldId, max, dataType);
                } else if (ConditionFieldTypeEnum.TYPE_NUM.getCode().equals(dataType)) {
                    Set<BigDecimal> setOfNumbers = objects.stream().map(ContextRetrievalExpUtil::parseToBigDecimal).collect(Collectors.toSet());
                    BigDecimal max = Collections.max(setOfNumbers);
                    filter = assembleSingleFilter(condition, fieldId, max, dataType);
                }
            } else if (maxList.contains(condition)) {
                // The mirror case: greater-than conditions use the smallest bound, e.g. bounds 10
                // and 20 with ">" give "> 10".
                if (ConditionFieldTypeEnum.TYPE_DATE.getCode().equals(dataType)) {
                    Set<Date> setOfDates = objects.stream().map(obj -> (Date) obj).collect(Collectors.toSet());
                    Date min = Collections.min(setOfDates);
                    filter = assembleSingleFilter(condition, fieldId, min, dataType);
                } else if (ConditionFieldTypeEnum.TYPE_NUM.getCode().equals(dataType)) {
                    Set<BigDecimal> setOfNumbers = objects.stream().map(ContextRetrievalExpUtil::parseToBigDecimal).collect(Collectors.toSet());
                    BigDecimal min = Collections.min(setOfNumbers);
                    filter = assembleSingleFilter(condition, fieldId, min, dataType);
                }
            } else if (containsList.contains(condition)) {
                filter = containsFilter(condition, fieldId, value, dataType, dims);
            }
        } else if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FIXED.getCode(), valueType)) {
            // Fixed values are converted to the field's data type before the filter is built.
            Object fixedValue = assembleFixedValue(condition, fieldId, value, dataType, fetchSourceId);
            filter = assembleSingleFilter(condition, fieldId, fixedValue, dataType);
        } else if (WTCStringUtils.isEmpty(valueType)) {
            // With no value type, the raw configured string is compared as is.
            filter = assembleSingleFilter(condition, fieldId, value, dataType);
        }
        return filter;
    }

    protected QFilter containsFilter(String condition, String fieldId, String value, String dataType, List<RetrievalDimension> dims) {
        // Builds one like-filter per distinct dimension value and ORs them onto the first. For
        // NOT_CONTAINS this keeps a row that lacks at least one of the values, which is the union
        // the batch needs. Empty dims give 1=1.
        QFilter filter = new QFilter("1", "=", 1);
        Map<Object, String> map = new HashMap<>(16);
        for (int i = 0; i < dims.size(); i++) {
            Object param = dims.get(i).getUnicodeValues().get(value);
            if (i == 0) {
                map.put(param, "1");
                filter = assembleSingleFilter(condition, fieldId, param, dataType);
            } else {
                if (!map.containsKey(param)) {
                    map.put(param, "1");
                    QFilter singleFilter = assembleSingleFilter(condition, fieldId, param, dataType);
                    filter.or(singleFilter);
                }
            }
        }
        return filter;
    }


    /**
     * A HashSet, so repeated values collapse and null can appear once.
     */
    protected Set<Object> unionSet(String value, List<RetrievalDimension> dims) {
        Set<Object> unionSets = new HashSet<>();
        dims.forEach(item -> unionSets.add(item.getUnicodeValues().get(value)));
        return unionSets;
    }

    /**
     * 判断各维度中该字段的取值是否都相同
     *
     * @param value 字段
     * @param dims  维度信息
     * @return 是否相同
     */
    protected boolean validateEquals(String value, List<RetrievalDimension> dims) {
        // Compares each value with the previous one using WTCObjectUtils.equals and stops at the
        // first difference. One dimension, or none, counts as all equal.
        if (dims.size() == 1) {
            return true;
        }
        boolean flag = true;
        Object object = null;
        for (int i = 0; i < dims.size(); i++) {
            Object item = dims.get(i).getUnicodeValues().get(value);
            if (i == 0) {
                object = item;
            } else {
                if (!WTCObjectUtils.equals(object, item)) {
                    flag = false;
                    break;
                }
                object = item;
            }
        }
        return flag;
    }

    /**
     * 组装单个过滤条件
     *
     * @param condition 比较类型
     * @param fieldId   字段Id
     * @param value     比较值
     * @param dataType  字段对应数据类型
     * @return 组装后的过滤条件对应QFilter
     */
    protected QFilter assembleSingleFilter(String condition, String fieldId, Object value, String dataType) {
        // Operators in this list go through CONDITION_MATCH_MAP. STARTS_WITH and ENDS_WITH have no
        // map entry and are handled by the branches below.
        List<String> normalOpList = Arrays.asList(RuleOperatorEnum.EQUAL.getValue(), RuleOperatorEnum.NOT_EQUAL.getValue(),
                RuleOperatorEnum.GREATER_THAN.getValue(), RuleOperatorEnum.GREATER_OR_EQUAL.getValue(), RuleOperatorEnum.LESS_THAN.getValue(),
                RuleOperatorEnum.LESS_OR_EQUAL.getValue(), RuleOperatorEnum.IN.getValue(), RuleOperatorEnum.NOT_IN.getValue(),
                RuleOperatorEnum.IS_NULL.getValue(), RuleOperatorEnum.IS_NOT_NULL.getValue());
        QFilter filter = new QFilter("1", "=", 1);
        if (normalOpList.contains(condition)) {
            filter = new QFilter(fieldId, CONDITION_MATCH_MAP.get(condition), value);
            // IS_NULL is widened so blank-like stored values also count as empty: 0 for id and
            // number fields, a single space for text and enum fields.
            if (WTCStringUtils.equals(condition, RuleOperatorEnum.IS_NULL.getValue())) {
                if (WTCStringUtils.equals(ConditionFieldTypeEnum.TYPE_ID.getCode(), dataType)
                        || WTCStringUtils.equals(ConditionFieldTypeEnum.TYPE_NUM.getCode(), dataType)) {
                    filter.or(fieldId, "=", 0);
                } else if (WTCStringUtils.equals(ConditionFieldTypeEnum.TYPE_TEXT.getCode(), dataType)
                        || WTCStringUtils.equals(ConditionFieldTypeEnum.TYPE_ENUM.getCode(), dataType)) {
                    filter.or(fieldId, "=", " ");
                }
            }
        } else if (WTCStringUtils.equals(RuleOperatorEnum.CONTAINS.getValue(), condition)) {
            // The value is wrapped in wildcards, e.g. "abc" becomes "%abc%". STARTS_WITH uses
            // "abc%" and ENDS_WITH uses "%abc". Any other operator leaves 1=1.
            filter = new QFilter(fieldId, "like", "%" + value + "%");
        } else if (WTCStringUtils.equals(RuleOperatorEnum.NOT_CONTAINS.getValue(), condition)) {
            filter = new QFilter(fieldId, "not like", "%" + value + "%");
        } else if (WTCStringUtils.equals(RuleOperatorEnum.STARTS_WITH.getValue(), condition)) {
            filter = new QFilter(fieldId, "like", value + "%");
        } else if (WTCStringUtils.equals(RuleOperatorEnum.ENDS_WITH.getValue(), condition)) {
            filter = new QFilter(fieldId, "like", "%" + value);
        }
        return filter;
    }

    /**
     * 根据数据类型组装固定值的数据类型.
     *
     * @param condition     比较类型
     * @param fieldId       字段Id
     * @param value         比较值
     * @param fieldType     字段对应数据类型
     * @param fetchSourceId 取数实体Id
     * @return 根据数据类型组装后的固定值对象
     */
    protected Object assembleFixedValue(String condition, String fieldId, String value, String fieldType, String fetchSourceId) {
        // An empty value, or the literal text "null", gives a null value for the filter.
        if (WTCStringUtils.isEmpty(value) || WTCStringUtils.equals("null", value)) {
            return null;
        }
        Object fixedValue;
        // A 10-character value is parsed as yyyy-MM-dd and anything longer as yyyy-MM-dd HH:mm:ss.
        // A parse failure becomes KDBizException with code ERR_CONTEXT_008.
        if (WTCStringUtils.equals(ConditionFieldTypeEnum.TYPE_DATE.getCode(), fieldType)) {
            try {
                //长度为10时按年月日解析，否则按年月日时分秒解析
                if (value.length() == 10) {
                    //包含年月日
                    fixedValue = WTCDateUtils.parseDate(value, "yyyy-MM-dd");
                } else {
                    //包含年月日时分秒
                    fixedValue = WTCDateUtils.parseDate(value, "yyyy-MM-dd HH:mm:ss");
                }
            } catch (ParseException exception) {
                throw new KDBizException(new ErrorCode("ERR_CONTEXT_008", RetrievalKDStringHelper.dateTypeParseErr()));
            }
        } else if (WTCStringUtils.equals(ConditionFieldTypeEnum.TYPE_NUM.getCode(), fieldType)) {
            // A non-numeric value makes the BigDecimal constructor throw NumberFormatException,
            // which is not caught here.
            fixedValue = new BigDecimal(value);
        } else if (WTCStringUtils.equals(ConditionFieldTypeEnum.TYPE_ID.getCode(), fieldType)) {
            // For IN and NOT_IN, the value is split on ';' into a list of Longs, e.g. "12;34"
            // gives [12, 34]. A single non-long part aborts the task with a message naming the
            // field.
            if (WTCStringUtils.equals(RuleOperatorEnum.IN.getValue(), condition)
                    || WTCStringUtils.equals(RuleOperatorEnum.NOT_IN.getValue(), condition)) {
                //每个值使用的分号分割
                String[] tempValues = value.split(";");
                fixedValue = new ArrayList<>(tempValues.length);
                for (String tempValue : tempValues) {
                    if (!isLong(tempValue)) {
                        String message = ResManager.loadKDString("取数配置【{0}_{1}】中的字段【{2}】主键类型不能为字符串。", "RetrievalDataFromDatabaseService_7",
                                "wtc-wtbd-business", config.getName(), config.getNumber(), fieldId);
                        throw new KDBizException(message);
                    }
                    ((ArrayList) fixedValue).add(Long.parseLong(tempValue));
                }
            } else {
                if (!isLong(value)) {
                    String message = ResManager.loadKDString("取数配置【{0}_{1}】中的字段【{2}】主键类型不能为字符串。", "RetrievalDataFromDatabaseService_7",
                            "wtc-wtbd-business", config.getName(), config.getNumber(), fieldId);
                    throw new KDBizException(message);
                }
                fixedValue = Long.parseLong(value);
            }
        } else if (WTCStringUtils.equals(ConditionFieldTypeEnum.TYPE_TEXT.getCode(), fieldType)
                || WTCStringUtils.equals(ConditionFieldTypeEnum.TYPE_ENUM.getCode(), fieldType)) {
            // Text and enum values are split on ';' into a String array for IN and NOT_IN; other
            // operators keep the whole string.
            if (WTCStringUtils.equals(RuleOperatorEnum.IN.getValue(), condition)
                    || WTCStringUtils.equals(RuleOperatorEnum.NOT_IN.getValue(), condition)) {
                //每个值使用的分号分割
                fixedValue = value.split(";");
            } else {
                fixedValue = value;
            }
        } else {
            fixedValue = value;
        }
        return fixedValue;
    }

    /**
     * 组装排序信息，以逗号分割，例如id asc,number desc.
     *
     * @param selectFieldList 查询字段集合
     * @param sortBuilder     排序信息组装对象
     * @param sortInfo        排序字段
     */
    protected void assembleFetchSortInfo(List<String> selectFieldList, StringBuilder sortBuilder, List<RetrievalSortedInfo> sortInfo) {
        // The ".id" suffix is stripped, and the field is added to the select list when missing. A
        // sort type of "0" means asc; any other value, null included, means desc. For example,
        // (labour_relationship.id, "0") and (number, "1") give "labour_relationship asc,number
        // desc".
        for (RetrievalSortedInfo sort : sortInfo) {
            String sortField = sort.getFieldId();
            // labour_relationship.id ---> labour_relationship
            if (sortField.endsWith(".id")) {
                sortField = sortField.substring(0, sortField.length() - 3);
            }
            if (!selectFieldList.contains(sortField)) {
                selectFieldList.add(sortField);
            }
            if (sortBuilder.length() > 0) {
                sortBuilder.append(',');
            }
            sortBuilder.append(sortField).append(' ');
            String sortType = sort.getSortType();
            if (WTCStringUtils.equals(sortType, "0")) {
                sortBuilder.append("asc");
            } else {
                sortBuilder.append("desc");
            }
        }
    }

    /**
     * True only when Long.parseLong accepts the text. Null, decimals and out-of-range values such
     * as "9223372036854775808" return false.
     */
    protected static boolean isLong(String str) {
        try {
            Long.parseLong(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

}
