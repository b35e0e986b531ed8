/*
 * Evaluates context-retrieval filter conditions. doRetrieveFromContext reads a field from a
 * DynamicObject context and checks its type, and getCompareValueResult resolves the value to
 * compare against from a dimension's coded values. doMatchOneRelationEntry then picks a matcher
 * from the field-type code and applies the operator code to the two values. A date compare value
 * is first turned into a Date by matchDateCompareValueResult. All members are static and share
 * only the logger; bad input surfaces as KDBizException with an ERR_CONTEXT code, while an
 * operator a matcher does not handle usually yields false.
 */
package kd.wtc.wtbd.business.retrieval.service;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbd.business.retrieval.RetrievalKDStringHelper;
import kd.wtc.wtbd.common.enums.retrieval.ConditionFieldTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.ConditionValueTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class RetrievalMatchUtil {

    private static final Log LOG = LogFactory.getLog(RetrievalMatchUtil.class);

    /**
     * Entry point for matching one relation entry. An unknown filterDataType code throws
     * ERR_CONTEXT_001 before any operator is looked at. Numeric and date fields also require a
     * non-null valueTypeEnum and throw ERR_CONTEXT_002 without it, while id, enum and text fields
     * ignore that argument.
     */
    protected static boolean doMatchOneRelationEntry(String filterDataType, Object filterFieldValue,
            String compareTypeValue, ConditionValueTypeEnum valueTypeEnum, Object compareValueResult){
        if (LOG.isDebugEnabled()) {
            LOG.debug("【上下文取数】【关联信息过滤】doMatchOneRelationEntry匹配：filterDataType：{}，filterFieldValue：{}, valueTypeEnum:{}, compareTypeValue:{}, compareValueResult:{}",
                    filterDataType, filterFieldValue,valueTypeEnum,compareTypeValue, compareValueResult);
        }
        ConditionFieldTypeEnum conditionFieldTypeEnum = ConditionFieldTypeEnum.getByCode(filterDataType);
        if (conditionFieldTypeEnum == null){
            throw new KDBizException(new ErrorCode("ERR_CONTEXT_001", RetrievalKDStringHelper.contextRelationEntryTypeErr()));
        }
        switch (conditionFieldTypeEnum){
            case TYPE_ID:
            case TYPE_ENUM:
                return doMatchIdOrEnum(filterFieldValue, compareValueResult, compareTypeValue);
            case TYPE_TEXT:
                return doMatchText(filterFieldValue, compareValueResult, compareTypeValue);
            case TYPE_NUM:
                if (valueTypeEnum == null){
                    throw new KDBizException(new ErrorCode("ERR_CONTEXT_002", RetrievalKDStringHelper.contextRelationEntryValErr()));
                }
                return doMatchNum(filterFieldValue, compareValueResult, compareTypeValue);
            case TYPE_DATE:
                if (valueTypeEnum == null){
                    throw new KDBizException(new ErrorCode("ERR_CONTEXT_002", RetrievalKDStringHelper.contextRelationEntryValErr()));
                }
                // The compare value is turned into a Date here, so doMatchDate only ever compares
                // Date against Date; a fixed string that fails to parse throws before any
                // comparison.
                Date compareValueResultDate = matchDateCompareValueResult(compareValueResult, valueTypeEnum);
                return doMatchDate(filterFieldValue, compareValueResultDate, compareTypeValue);
            // Boolean fields share the default branch, so every operator on a boolean field, and
            // on any other unhandled type, is logged and returns false instead of throwing.
            case TYPE_BOOLEAN:
            default:
                LOG.info("【上下文取数】【关联信息过滤】未预置的关联信息字段类型，不进行取数。conditionFieldTypeEnum:{}", conditionFieldTypeEnum.getCode());
                return false;
        }
    }

    /**
     * 匹配出勤数据过滤条件结果
     * @param filterFieldValue 实体字段
     * @param compareValueResult 比较值
     * @param compareTypeValue 比较类型
     * @return true-匹配出勤数据， false-不匹配
     */
    private static boolean doMatchIdOrEnum(Object filterFieldValue, Object compareValueResult, String compareTypeValue){
        // Booleans become "1" or "0" and every other value goes through toString, so matching is
        // done on strings. For example Boolean.TRUE with compare value "1" under EQUAL matches,
        // and a Long 100 equals the compare value "100".
        boolean isEmpty = filterFieldValue == null;
        String filterFieldStrVal = null;
        if (filterFieldValue != null){
            if (Boolean.class.isAssignableFrom(filterFieldValue.getClass())){
                boolean boolFilterFieldValue = (boolean)filterFieldValue;
                filterFieldStrVal = boolFilterFieldValue ? "1" : "0";
            }else {
                filterFieldStrVal = filterFieldValue.toString();
            }
        }
        String compareValueStrResult = compareValueResult == null ? null : compareValueResult.toString();
        // An empty string counts as empty, just as null does, so IS_NULL is true for both.
        isEmpty = isEmpty || StringUtils.isEmpty(filterFieldStrVal);
        // 字段为空/不为空
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.IS_NULL.getValue())){
            return isEmpty;
        }
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.IS_NOT_NULL.getValue())){
            return !isEmpty;
        }
        boolean isEquals = Objects.equals(filterFieldStrVal, compareValueStrResult);
        // 等于/不等于
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.EQUAL.getValue())){
            return isEquals;
        }
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.NOT_EQUAL.getValue())){
            return !isEquals;
        }
        // Only the list operators remain past this point, and they need a compare value to split,
        // so a null one is rejected with ERR_CONTEXT_003.
        if (compareValueStrResult == null){
            throw new KDBizException(new ErrorCode("ERR_CONTEXT_003", RetrievalKDStringHelper.contextRelationEntryValNullErr()));
        }
        if (StringUtils.equalsAny(compareTypeValue, new CharSequence[]{
                RuleOperatorEnum.IN.getValue(), RuleOperatorEnum.NOT_IN.getValue()})){
            // The compare value is a semicolon-separated list. With "10;20;30" and a field value
            // of 20, present is true, so IN returns true and NOT_IN returns false.
            String[] splitRes = compareValueStrResult.split(";");
            String finalFilterFieldStrVal = filterFieldStrVal;
            boolean present = Arrays.stream(splitRes).anyMatch(res -> WTCStringUtils.equals(finalFilterFieldStrVal, res));
            // 属于/不属于
            if (StringUtils.equalsAny(compareTypeValue, new CharSequence[]{RuleOperatorEnum.IN.getValue()})){
                return present;
            }else {
                return !present;
            }
        }
        // Operators other than null checks, equality and the two list operators fall through to
        // false.
        return false;
    }

    /**
     * Compares text by exact, case-sensitive string equality, or by substring, after toString on
     * both sides.
     */
    private static boolean doMatchText(Object filterFieldValue, Object compareValueResult, String compareTypeValue){
        String filterFieldStr = filterFieldValue == null ? null : filterFieldValue.toString();
        String compareValueResultStr = compareValueResult == null ? null : compareValueResult.toString();
        boolean isEmpty = filterFieldValue == null || StringUtils.isEmpty(filterFieldStr);
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.IS_NULL.getValue())){
            return isEmpty;
        }
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.IS_NOT_NULL.getValue())){
            return !isEmpty;
        }
        boolean isEquals = Objects.equals(filterFieldStr, compareValueResultStr);
        // 等于/不等于
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.EQUAL.getValue())){
            return isEquals;
        }
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.NOT_EQUAL.getValue())){
            return !isEquals;
        }
        // Contains checks need a compare value; a null one throws ERR_CONTEXT_003 instead of
        // silently matching.
        if (compareValueResult == null){
            throw new KDBizException(new ErrorCode("ERR_CONTEXT_003", RetrievalKDStringHelper.contextRelationEntryValNullErr()));
        }
        // A null field never contains anything, so NOT_CONTAINS is true for it. With "ABC123" and
        // "C12", CONTAINS is true. An empty compare string is contained in every non-null field.
        boolean isContains = filterFieldStr != null && filterFieldStr.contains(compareValueResultStr);
        // 包含/不包含
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.CONTAINS.getValue())){
            return isContains;
        }
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.NOT_CONTAINS.getValue())){
            return !isContains;
        }
        return false;
    }

    /**
     * Numeric comparison is done on BigDecimal values produced by
     * ContextRetrievalExpUtil.parseToBigDecimal.
     */
    private static boolean doMatchNum(Object filterFieldValue, Object compareValueResult, String compareTypeValue){
        // With a null on either side only equality can be decided. Two nulls are equal, and every
        // ordering operator returns false.
        if(filterFieldValue==null || compareValueResult==null) {
            // 存在null值时只能判断等于/不等于
            boolean equals = Objects.equals(filterFieldValue, compareValueResult);
            if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.EQUAL.getValue())) {
                return equals;
            }
            if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.NOT_EQUAL.getValue())) {
                return !equals;
            }
            return false;
        }
        BigDecimal filterFieldValueNum;
        BigDecimal compareValueResultNum;
        try {
            filterFieldValueNum = ContextRetrievalExpUtil.parseToBigDecimal(filterFieldValue);
            compareValueResultNum = ContextRetrievalExpUtil.parseToBigDecimal(compareValueResult);
        } catch (Exception ex){
            LOG.info("【上下文取数】【关联信息过滤】关联信息转换为数字类型异常.filterFieldValue:{}, compareTypeValue:{}, ex:{}", filterFieldValue, compareValueResult, ex);
            throw new KDBizException(new ErrorCode("ERR_CONTEXT_005",
                    RetrievalKDStringHelper.contextValParseNumberErr()));
        }
        // compareTo ignores scale, so 1.0 and 1.00 count as equal here, which BigDecimal.equals
        // would not do.
        int compares = filterFieldValueNum.compareTo(compareValueResultNum);
        // 等于/不等于
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.EQUAL.getValue())){
            return compares == 0;
        }
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.NOT_EQUAL.getValue())){
            return compares != 0;
        }
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.GREATER_THAN.getValue())){
            return compares > 0;
        }
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.LESS_THAN.getValue())){
            return compares < 0;
        }
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.GREATER_OR_EQUAL.getValue())){
            return compares >= 0;
        }
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.LESS_OR_EQUAL.getValue())){
            return compares <= 0;
        }
        return false;
    }

    /**
     * Compares dates by their instant, so the time of day counts.
     */
    private static boolean doMatchDate(Object filterFieldValue, Date compareValueResult, String compareTypeValue){
        // A non-null field that is not a Date throws ERR_CONTEXT_012 before any operator is
        // checked, so a wrongly typed field fails for every operator.
        if (filterFieldValue != null && !Date.class.isAssignableFrom(filterFieldValue.getClass())){
            LOG.warn("【上下文取数】【关联信息过滤】【日期比较】预期是DATE，但是取到的数据类型是：{}，不进行取数。", filterFieldValue.getClass().getName());
            throw new KDBizException(new ErrorCode("ERR_CONTEXT_012", RetrievalKDStringHelper.propTypeNotMatched()));
        }
        boolean isEquals = Objects.equals(filterFieldValue, compareValueResult);
        // 等于/不等于
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.EQUAL.getValue())){
            // When either side is null, equality falls back to Objects.equals, so two nulls are
            // equal and one null is not.
            if(filterFieldValue==null || compareValueResult==null){
                return isEquals;
            }
            Date filterFieldValueDate = (Date) filterFieldValue;
            // Date.compareTo compares millisecond instants, so two dates on the same day with
            // different times are not equal.
            int compares = filterFieldValueDate.compareTo(compareValueResult);
            return compares == 0;
        }
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.NOT_EQUAL.getValue())){
            if(filterFieldValue==null || compareValueResult==null){
                return !isEquals;
            }
            Date filterFieldValueDate = (Date) filterFieldValue;
            int compares = filterFieldValueDate.compareTo(compareValueResult);
            return compares != 0;
        }
        // 存在null值时无法比较大小
        if(filterFieldValue==null || compareValueResult==null){
            LOG.info("【上下文取数】【关联信息过滤】【日期比较】参与匹配的数据存在null值;filterFieldValue:{}，compareValueResult:{}, compareTypeValue:{}。",
                    filterFieldValue, compareValueResult, compareTypeValue);
            return false;
        }
        Date filterFieldValueDate = (Date) filterFieldValue;
        int compares = filterFieldValueDate.compareTo(compareValueResult);
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.GREATER_THAN.getValue())){
            return compares > 0;
        }
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.LESS_THAN.getValue())){
            return compares < 0;
        }
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.GREATER_OR_EQUAL.getValue())){
            return compares >= 0;
        }
        if (StringUtils.equals(compareTypeValue, RuleOperatorEnum.LESS_OR_EQUAL.getValue())){
            return compares <= 0;
        }
        // Operators not handled for dates, such as the contains or list ones, are logged and
        // return false.
        LOG.info("【上下文取数】【关联信息过滤】【日期比较】未定义的判断条件：{}", compareTypeValue);
        return false;
    }

    /**
     * 解析比较日期值
     * @param compareValueResult 比较日期
     * @param valueTypeEnum 日期值类型
     * @return 日期值
     */
    private static Date matchDateCompareValueResult(Object compareValueResult, ConditionValueTypeEnum valueTypeEnum){
        // A null compare date stays null, so doMatchDate decides equal and not-equal with it and
        // fails the other operators.
        if (compareValueResult == null){
            return null;
        }
        // A fresh SimpleDateFormat is built on each call, so no formatter instance is shared
        // between calls. Fixed values must match this pattern and are read in the default time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Only fixed values are parsed from text. Other value types must already arrive as a Date.
        if (ConditionValueTypeEnum.TYPE_FIXED == valueTypeEnum){
            String pattern = compareValueResult.toString();
            try {
                return simpleDateFormat.parse(pattern);
            } catch (ParseException ex){
                LOG.info("【上下文取数】【关联信息过滤】【日期比较】固定值转换异常， pattern:{}", pattern);
                throw new KDBizException(new ErrorCode("ERR_CONTEXT_008", RetrievalKDStringHelper.dateTypeParseErr()));
            }
        }
        // A non-fixed value that is not a Date throws ERR_CONTEXT_008, the same code as a failed
        // parse of a fixed value.
        if (Date.class.isAssignableFrom(compareValueResult.getClass())){
            return (Date) compareValueResult;
        }
        LOG.info("【上下文取数】【关联信息过滤】【日期比较】非固定值转换异常， compareValueResult:{}，" +
                " type:{}", compareValueResult, compareValueResult.getClass());
        throw new KDBizException(new ErrorCode("ERR_CONTEXT_008", RetrievalKDStringHelper.dateTypeParseErr()));
    }

    /**
     * 从entity中获取值
     */
    protected static Object doRetrieveFromContext(DynamicObject context, String fieldProp, String dataType,
            String propType, String retrievalLang) {
        // The declared property type must equal the expected data type exactly, or the read is
        // rejected with ERR_CONTEXT_012 before the context is touched.
        if (!StringUtils.equals(dataType, propType)) {
            LOG.info("【上下文取数】【从字段取数】上下文取数类型为：{}，预期类型为：{}，不进行取数。field:{}", propType,
                    dataType, fieldProp);
            throw new KDBizException(
                    new ErrorCode("ERR_CONTEXT_012", RetrievalKDStringHelper.propTypeNotMatched()));

        }
        Object fieldValue;
        try {
            fieldValue = context.get(fieldProp);
            // A null field is returned before any type check, so a missing value never fails the
            // type rules below.
            if (fieldValue == null){
                return null;
            }
            if (ConditionFieldTypeEnum.TYPE_NUM.getCode().equals(dataType)) {
                if (Number.class.isAssignableFrom(fieldValue.getClass())){
                    return fieldValue;
                }else {
                    LOG.info("【上下文取数】【从字段取数】上下文取数类型为：{}，预期类型为：{}，不进行取数。field:{}", propType, dataType, fieldProp);
                    throw new KDBizException(new ErrorCode("ERR_CONTEXT_012", RetrievalKDStringHelper.propTypeNotMatched()));
                }
            } else if (ConditionFieldTypeEnum.TYPE_DATE.getCode().equals(dataType)) {
                if (Date.class.isAssignableFrom(fieldValue.getClass())){
                    return fieldValue;
                }else {
                    LOG.info("【上下文取数】【从字段取数】上下文取数类型为：{}，预期类型为：{}，不进行取数。field:{}", propType, dataType, fieldProp);
                    throw new KDBizException(new ErrorCode("ERR_CONTEXT_012", RetrievalKDStringHelper.propTypeNotMatched()));
                }
            }else if (StringUtils.equalsAny(dataType, new CharSequence[]{ConditionFieldTypeEnum.TYPE_ID.getCode(),
                    ConditionFieldTypeEnum.TYPE_ENUM.getCode()})) {
                // Id and enum fields accept numbers, character sequences and booleans.
                // doMatchIdOrEnum later compares them as strings, turning booleans into "1" or
                // "0".
                if (Number.class.isAssignableFrom(fieldValue.getClass()) ||
                        CharSequence.class.isAssignableFrom(fieldValue.getClass()) ||
                        Boolean.class.isAssignableFrom(fieldValue.getClass())){
                    return fieldValue;
                }else {
                    LOG.info("【上下文取数】【从字段取数】上下文取数类型为：{}，预期类型为：{}，不进行取数。field:{}", propType, dataType, fieldProp);
                    throw new KDBizException(new ErrorCode("ERR_CONTEXT_012", RetrievalKDStringHelper.propTypeNotMatched()));
                }
            }else if (ConditionFieldTypeEnum.TYPE_TEXT.getCode().equals(dataType)) {
                // Multilingual text is resolved to the requested language. Any other value is read
                // as a plain string through getString.
                if (ILocaleString.class.isAssignableFrom(fieldValue.getClass())){
                    ILocaleString localeValue = (ILocaleString) fieldValue;

                    return localeValue.get(retrievalLang);
                }
                return context.getString(fieldProp);
            }else if (ConditionFieldTypeEnum.TYPE_BOOLEAN.getCode().equals(dataType)) {
                // A boolean field keeps its Boolean value. Anything else stored there is returned
                // as a string.
                if (Boolean.class.isAssignableFrom(fieldValue.getClass())){
                    return fieldValue;
                }
                return context.getString(fieldProp);
            } else {
                LOG.info("【上下文取数】【从字段取数】上下文取数类型为：{}，预期类型为：{}，不进行取数。field:{}", propType, dataType, fieldProp);
                throw new KDBizException(new ErrorCode("ERR_CONTEXT_012", RetrievalKDStringHelper.propTypeNotMatched()));
            }
        } catch (Exception ex){
            LOG.info("【上下文取数】【从字段取数】上下文取数异常，不进行取数。：field:{}， ex:{}", fieldProp, ex);
            throw new KDBizException(new ErrorCode("ERR_CONTEXT_012", RetrievalKDStringHelper.propTypeNotMatched()));
        }
    }

    /**
     * 获取比较值的真实值
     */
    protected static Object getCompareValueResult(RetrievalRuleMatchDimension dim,
            ConditionValueTypeEnum valueTypeEnum, String compareValue, Map<Long, String> ftItemMap){
        // Dimension values are keyed by code, and the branches below choose which code to look up.
        Map<String, Object> unicodeValues = dim.getUnicodeValues();
        // For a fetch-item compare value, compareValue holds an item id. ftItemMap turns that id
        // into a code, and the code then selects the value from the dimension.
        if (valueTypeEnum == ConditionValueTypeEnum.TYPE_FTITEM){
            long ftItemId = 0L;
            // An empty compareValue leaves the id at 0, so the lookup uses key 0 rather than
            // failing.
            if (StringUtils.isNotEmpty(compareValue)){
                try {
                    ftItemId = Long.parseLong(compareValue);
                }catch (NumberFormatException ex){
                    LOG.warn("【取数】【从字段取数】关联信息比较值类型为取数项目但是比较值取到结果不是取数项目ID，不进行取数。");
                    return null;
                }
            }
            String unicode = ftItemMap.get(ftItemId);
            return unicodeValues.get(unicode);
        }else if (valueTypeEnum == ConditionValueTypeEnum.TYPE_PERSON
                || valueTypeEnum == ConditionValueTypeEnum.TYPE_AFFILIATION){
            // 人员/归属类型以比较值为编码从维度中取值
            return unicodeValues.get(compareValue);
        }
        // Every other value type returns the raw compareValue string itself.
        return compareValue;
    }
}
