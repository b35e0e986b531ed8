/*
 * Reads values out of context objects according to a retrieval config. The inherited dims are
 * filtered to those with a context, and each context type's field type maps are built once. The
 * relationentry conditions then drop any dim whose context fails them. For each remaining dim,
 * every fetchfieldentry field is read and stored in the dim's unicodeValues under the fetch item's
 * uniquecode. Failures while matching or reading are logged and rethrown as KDBizException naming
 * the config.
 */
package kd.wtc.wtbd.business.retrieval.service;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbd.business.retrieval.DataReaderHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalConfigHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalKDStringHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalUtil;
import kd.wtc.wtbd.common.enums.retrieval.ConditionFieldTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.ConditionValueTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 解析上下文取数服务
 */
public class RetrievalRuleMatchService extends RetrievalService<RetrievalRuleMatchDimension> {

    private static final Log LOG = LogFactory.getLog(RetrievalRuleMatchService.class);

    /**
     * Its retrieval language is passed to every context read and combo lookup below.
     */
    private final RetrievalMCConfig mcConfig = RetrievalMCConfig.defaultConfig();

    @Override
    public void retrievalDataFromContext(DynamicObject config) {
        LOG.info("【上下文取数】开始，取数配置：{}", config == null ? null : config.getLong("id"));
        if (config == null) {
            LOG.info("【上下文取数】解析取数配置为NULL，不进行取数。");
            return;
        }
        beginRetrieve(config);
    }

    private void beginRetrieve(DynamicObject config) {
        // With no dims, nothing is matched or written, so the later collection and map steps can
        // assume at least one dim.
        if (WTCCollections.isEmpty(dims)) {
            LOG.info("【上下文取数】取数维度为空，不进行取数。");
            return;
        }

        DynamicObjectCollection relationEntries = config.getDynamicObjectCollection("relationentry");

        /**
         * 过滤空维度，并查询动态对象属性相关信息
         */
        List<RetrievalRuleMatchDimension> filteredNullDims = dims.stream().filter(dim -> dim.getContext() != null).collect(Collectors.toList());
        // Built from the same filtered list that later steps use, so every context type looked up
        // later has an entry.
        Map<String, Map<String, Map<String, String>>> dynPropertyClassMap = getDynPropertyClassMap(filteredNullDims);

        List<RetrievalRuleMatchDimension> matchedDims;
        // Any exception here, including the missing-field KDBizException from getPropType, is
        // rewrapped as a config parse error.
        try {
            /**
             * 关联信息过滤
             */
            matchedDims = matchRelations(relationEntries, filteredNullDims, dynPropertyClassMap);
        } catch (Exception ex) {
            LOG.warn("【上下文取数】【matchRelations】出现异常，不进行取数。", ex);
            throw new KDBizException(RetrievalKDStringHelper.retrievalConfigParseErr(config.getString("name"), config.getString("number")));
        }

        // An empty list here means no dim passed every relation condition.
        if (WTCCollections.isEmpty(matchedDims)) {
            LOG.info("【上下文取数】关联信息过滤后取数维度为空，不进行取数。");
            return;
        }

        DynamicObjectCollection fetchFieldEntries = config.getDynamicObjectCollection("fetchfieldentry");
        if (WTCCollections.isEmpty(fetchFieldEntries)) {
            LOG.info("【上下文取数】解析取数配置的取数字段分录为空，不进行取数。config:{}",config.getLong("id"));
            return;
        }
        // Collectors.toMap throws IllegalStateException when two fetch entries share a uniquecode;
        // this runs outside the try, so that error is not rewrapped.
        Map<String, DynamicObject> unicodeMaps = fetchFieldEntries
                .stream()
                .collect(Collectors.toMap(fetchItem -> fetchItem.getDynamicObject("fetchitem").getString("uniquecode"), fetchItem -> fetchItem));
        // A failure on one dim stops the loop; values already written into earlier dims stay in
        // place.
        try {
            for (RetrievalRuleMatchDimension dim : matchedDims) {
                doRetrieve(dim, unicodeMaps, dynPropertyClassMap);
            }
        } catch (Exception ex) {
            LOG.warn("【上下文取数】【matchRelations】出现异常，不进行取数。", ex);
            throw new KDBizException(RetrievalKDStringHelper.retrievalContextParseErr(config.getString("name"), config.getString("number")));
        }
    }


    /**
     * 维度过滤
     *
     * @param relationEntries 关联信息
     * @param dims            取数维度
     * @return 过滤后符合的取数维度
     */
    private List<RetrievalRuleMatchDimension> matchRelations(DynamicObjectCollection relationEntries, List<RetrievalRuleMatchDimension> dims, Map<String, Map<String, Map<String, String>>> dynPropertyClassMap) {
        // Keeps the input order. With no relation entries, doMatchOneDim returns true, so every
        // dim is kept.
        List<RetrievalRuleMatchDimension> matchResult = Lists.newArrayListWithExpectedSize(dims.size());
        for (RetrievalRuleMatchDimension dim : dims) {
            boolean isSuccess = doMatchOneDim(relationEntries, dim, dynPropertyClassMap);
            if (isSuccess) {
                matchResult.add(dim);
            }
        }
        return matchResult;
    }

    /**
     * 单条维度过滤
     *
     * @param relationEntries 关联信息
     * @param dim             取数维度
     * @return 是否成功
     */
    private boolean doMatchOneDim(DynamicObjectCollection relationEntries, RetrievalRuleMatchDimension dim, Map<String, Map<String, Map<String, String>>> dynPropertyClassMap) {
        // Relation entries are ANDed: all must hold. For an entry field they are ORed over rows.
        // For example, a filter on "entryentity.qty" over three rows passes if any one row
        // matches.
        DynamicObject context = dim.getContext();
        Map<Long, String> ftItemMap = this.getRetrievalItemIdUnicodeMap();
        // Present because the map was built from the same dims list.
        Map<String, Map<String, String>> propertyClassMap = dynPropertyClassMap.get(context.getDynamicObjectType().getName());
        for (DynamicObject relationEntry : relationEntries) {
            String filterField = relationEntry.getString("filterfield");
            String filterDataType = relationEntry.getString("filterdatatype");
            String compareTypeValue = relationEntry.getString("condition");
            String valueType = relationEntry.getString("valuetype");
            String compareValue = relationEntry.getString("comparevalue");

            // Throws when the context lacks the field, which aborts matching for every dim, not
            // only this one.
            String propType = getPropType(propertyClassMap, filterField, "relationentry");

            /**
             * 判断是否是分录
             * */
            String[] splitFields = WTCStringUtils.split(filterField, ".");

            boolean matchedOneSuccess = false;

            boolean isEntry = false;
            String entryKey = null;
            String fieldKey = null;
            // The split is on the first dot. For "a.b.c", entryKey is "a" and fieldKey is "b.c".
            // If "a" is not an EntryProp, the full path is read from the context head instead.
            if (splitFields.length > 1) {
                entryKey = splitFields[0];
                fieldKey = filterField.substring(entryKey.length() + 1);
                DynamicProperty property = RetrievalUtil.getProperty(RetrievalUtil.getDataEntityType(context.getDynamicObjectType().getName()), entryKey);
                isEntry = EntryProp.class.isAssignableFrom(property.getClass());

            }
            ConditionValueTypeEnum valueTypeEnum = ConditionValueTypeEnum.getEnumByCode(valueType);
            // Computed once per relation entry and reused for every entry row compared below.
            Object compareValueResult = RetrievalMatchUtil.getCompareValueResult(dim, valueTypeEnum, compareValue, ftItemMap);
            if (isEntry) {
                DynamicObjectCollection contextEntryDyns = context.getDynamicObjectCollection(entryKey);
                // An empty entry collection leaves matchedOneSuccess false, so the dim is
                // rejected.
                for (DynamicObject contextEntryDyn : contextEntryDyns) {
                    Object filterFieldValue = RetrievalMatchUtil.doRetrieveFromContext(contextEntryDyn, fieldKey, filterDataType, propType, mcConfig.getRetrievalLang());
                    boolean matchOneEntrySuccess = RetrievalMatchUtil.doMatchOneRelationEntry(filterDataType, filterFieldValue, compareTypeValue, valueTypeEnum, compareValueResult);
                    if (matchOneEntrySuccess) {
                        matchedOneSuccess = true;
                        break;
                    }
                }
            } else {
                Object filterFieldValue = RetrievalMatchUtil.doRetrieveFromContext(context, filterField, filterDataType, propType, mcConfig.getRetrievalLang());
                matchedOneSuccess = RetrievalMatchUtil.doMatchOneRelationEntry(filterDataType, filterFieldValue, compareTypeValue, valueTypeEnum, compareValueResult);
            }
            // The first failed condition ends the check; later relation entries are not evaluated.
            if (!matchedOneSuccess) {
                return false;
            }
        }
        return true;
    }

    /**
     * codeMap gives a field's type code. A non-null sourceMap value marks a base-data field, whose
     * type is forced to TYPE_ID. The result is then adjusted by the entry kind passed in, such as
     * "relationentry" or "fetchfieldentry".
     */
    private String getPropType(Map<String, Map<String, String>> propertyClassMap, String fieldName, String entryType) {
        Map<String, String> codeMap = propertyClassMap.get(DataReaderHelper.CODE_MAP);
        Map<String, String> sourceMap = propertyClassMap.get(DataReaderHelper.SOURCE_MAP);

        String propType = codeMap.get(fieldName);
        String baseDataType = sourceMap.get(fieldName);
        if (baseDataType != null) {
            propType = ConditionFieldTypeEnum.TYPE_ID.getCode();
        }

        // Never returns null: a field with no type code throws ERR_CONTEXT_011.
        if (propType == null) {
            LOG.info("【上下文取数】上下文不存在字段{}，不进行取数。", fieldName);
            throw new KDBizException(new ErrorCode("ERR_CONTEXT_011", RetrievalKDStringHelper.contextFieldNotFound()));
        }

        propType = RetrievalConfigHelper.getSwitchDataType(propType, entryType);
        return propType;
    }

    /**
     * 获取上下文的字段类型
     *
     * @param dims 取数维度
     * @return 按上下文名称分组的字段类型信息
     */
    private Map<String, Map<String, Map<String, String>>> getDynPropertyClassMap(List<RetrievalRuleMatchDimension> dims) {
        // Keyed by context type name. computeIfAbsent loads metadata once per type, however many
        // dims share it.
        Map<String, Map<String, Map<String, String>>> dynPropertyClassMap = Maps.newHashMapWithExpectedSize(dims.size());
        for (RetrievalRuleMatchDimension dim : dims) {
            DynamicObject context = dim.getContext();
            String dynName = context.getDynamicObjectType().getName();
            dynPropertyClassMap.computeIfAbsent(dynName, key -> {

                MainEntityType mainEntity = RetrievalUtil.getDataEntityType(dynName);
                // A query entity is resolved to its underlying entity, so field types come from
                // that entity's entities.
                if (mainEntity instanceof QueryEntityType) {
                    mainEntity = RetrievalUtil.getDataEntityType(((QueryEntityType) mainEntity).getEntityName());
                }
                return DataReaderHelper.getPropertyClassMap(mainEntity.getAllEntities());
            });

        }
        return dynPropertyClassMap;
    }

    /**
     * 进行取数
     *
     * @param dim 取数维度
     */
    private void doRetrieve(RetrievalRuleMatchDimension dim, Map<String, DynamicObject> unicodeMaps, Map<String, Map<String, Map<String, String>>> dynPropertyClassMap) {
        DynamicObject context = dim.getContext();
        String contextName = context.getDynamicObjectType().getName();

        Map<String, Map<String,String>> propertyClassMap = dynPropertyClassMap.get(contextName);

        RetrievalRuleMatchType type = dim.getType();
        // Each fetch entry is handled in turn, and a thrown exception leaves the forEach, skipping
        // the remaining fields.
        unicodeMaps.forEach((unicode, fetchFieldEntry) -> {

            String field = fetchFieldEntry.getString("field");
            String dataType = fetchFieldEntry.getString("datatype");
            LOG.info("【上下文取数】【取数】field:{}", field);

            String propType = getPropType(propertyClassMap, field, "fetchfieldentry");
            if (propType == null) {
                LOG.warn("【上下文取数】【取数】上下文{}不存在字段{}，不进行取数。", contextName, field);
                throw new KDBizException(new ErrorCode("ERR_CONTEXT_011", RetrievalKDStringHelper.contextFieldNotFound()));
            }

            // For bill type, or a null type, the field is read from the context head as a whole
            // path.
            if (RetrievalRuleMatchType.entry == type) {
                if (WTCStringUtils.isEmpty(field)) {
                    LOG.warn("【上下文取数】【取数】上下文{}不存在字段{}，不进行取数。", contextName, field);
                    throw new KDBizException(new ErrorCode("ERR_CONTEXT_007", RetrievalKDStringHelper.contextFieldNull()));

                } else {
                    String[] splitFields = WTCStringUtils.split(field, ".");
                    // A dotted field whose head is not an EntryProp is read as a full path from
                    // the context. Only an entry head is resolved against the dim's row.
                    if (splitFields.length > 1) {
                        String splitField = splitFields[0];
                        DynamicProperty property = context.getDynamicObjectType().getProperty(splitField);
                        if (property == null) {
                            LOG.warn("【上下文取数】【取数】上下文{}不存在字段对应分录，不进行取数。field:{}", contextName, field);
                            throw new KDBizException(new ErrorCode("ERR_CONTEXT_007", RetrievalKDStringHelper.contextFieldNull()));

                        }
                        boolean isEntry = EntryProp.class.isAssignableFrom(property.getClass());
                        if (!isEntry) {
                            Object target = RetrievalMatchUtil.doRetrieveFromContext(context, field, dataType, propType, mcConfig.getRetrievalLang());
                            dim.getUnicodeValues().put(unicode, target);
                        } else {
                            // A field from a different entry than the dim's entryKey is skipped
                            // and stores no value.
                            if (WTCStringUtils.equals(splitField, dim.getEntryKey())) {
                                DynamicObjectCollection contextEntries = context.getDynamicObjectCollection(dim.getEntryKey());
                                // This return only leaves the lambda, acting as continue. The next
                                // fetch field is still processed, and this one gets no value or
                                // combo text.
                                if (dim.getIndex() < 0 || dim.getIndex() >= contextEntries.size()) {
                                    LOG.info("【上下文取数】【取数】上下文{}不存在分录行，不进行取数。index:{}", contextName, dim.getIndex());
                                    return;
                                }
                                DynamicObject entryEntity = contextEntries.get(dim.getIndex());
                                // The part after the entry key and its dot. For "entryentity.qty"
                                // with entryKey "entryentity", this is "qty".
                                String splitEntryField = field.substring(dim.getEntryKey().length() + 1);
                                if (WTCStringUtils.isEmpty(splitEntryField)) {
                                    LOG.info("【上下文取数】【取数】上下文{}不存在分录行，不进行取数。index:{}", contextName, dim.getIndex());
                                    throw new KDBizException(new ErrorCode("ERR_CONTEXT_009", RetrievalKDStringHelper.entryRetrievalPropErr()));
                                }
                                Object retrievalResult = RetrievalMatchUtil.doRetrieveFromContext(entryEntity, splitEntryField, dataType, propType, mcConfig.getRetrievalLang());
                                dim.getUnicodeValues().put(unicode, retrievalResult);
                            } else {
                                LOG.info("取数字段分录和传入的分录key不一致，不进行取数。field：{}", field);
                            }
                        }
                    } else {
                        Object target = RetrievalMatchUtil.doRetrieveFromContext(context, field, dataType, propType, mcConfig.getRetrievalLang());
                        dim.getUnicodeValues().put(unicode, target);
                    }
                }
            } else {
                Object target = RetrievalMatchUtil.doRetrieveFromContext(context, field, dataType, propType, mcConfig.getRetrievalLang());
                dim.getUnicodeValues().put(unicode, target);
            }
            // Uses the raw type code, not the switched propType. Combo text is only added when a
            // value was stored above.
            Map<String, String> codeMap = propertyClassMap.get(DataReaderHelper.CODE_MAP);
            if (WTCStringUtils.equals(codeMap.get(field), ConditionFieldTypeEnum.TYPE_ENUM.getCode()) && dim.getUnicodeValues().containsKey(unicode)) {
                Map<String, String> comboItemMap = RetrievalUtil.getComboItemMap(contextName, field, mcConfig.getRetrievalLang());
                Object target = dim.getUnicodeValues().get(unicode);
                // The display text goes under the uniquecode plus "combo_tag", looked up by the
                // stored value; it is null when the value has no combo item.
                dim.getUnicodeValues().put(unicode + "combo_tag", comboItemMap.get(target));
            }
        });
    }


}
