/*
 * Rewrites stored JSON condition strings in several rule configurations so that conditions naming
 * a listed retrieval field get retrievalWay set to the CONFIG value and uniqueCode set to that
 * field's unique code. upgrade loads the scene rules whose sub-entries reference a fixed set of
 * field ids and builds a param-key-to-unique-code map for each rule with getParamKeyMap. The
 * rule's id then picks which target entity and which JSON fields get rewritten.
 * setUpdateCollection parses each JSON string, edits matching conditionList items in place, writes
 * the string back and collects the changed objects, which upgrade saves per target entity.
 */
package kd.wtc.wtbd.business.retrieval;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.common.constants.retrieval.PreDataRetrievalRule;
import kd.wtc.wtbs.common.retrieval.RetrievalTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class RetrievalItemConfigUpgradeService {

    /**
     * Logs only the start and end markers of the upgrade run.
     */
    private final static Log LOG = LogFactory.getLog(RetrievalItemConfigUpgradeService.class);

    /**
     * 升级retrievalWay、uniqueCode
     * <p>针对标准取数项的规则，升级的字段包括：</p>
     * <p>1、wtp_otbaseset：字段daterangecondition（json）</p>
     * <p>2、wtp_overworkrule：字段overworkcalentry-daterangecondition,limitscope（json）</p>
     * <p>3、wtp_swshiftrule：字段entryentity-limitscope（json）</p>
     * <p>4、wtp_timecut：字段timecutentry-beforedaycond,daycond,afterdaycond（json）</p>
     */
    public void upgrade() {
        LOG.info("升级retrievalWay，uniqueCode-针对标准取数，需要做到通用化处理开始。");
        // This set is used twice: in the query filter and again in getParamKeyMap, because a rule
        // matched through one sub-entry can hold other sub-entries whose field ids are not in the
        // set.
        final ImmutableSet<Long> fieldIds = ImmutableSet.of(1807888947171322880L, 1800051594683764736L,
                1807891020407400448L, 1800058978193921024L, 1800058909449278464L,
                1800049773844124672L, 1800069503699144704L, 1800069282843873280L,
                1800068793762861056L, 1800068269944623104L, 1800068166949294080L,
                1800068071713427456L, 1827472773874839552L, 1797196983593637888L,
                1792788237807379456L);
        // The filter reaches into the nested sub-entry, so a whole rule loads when any of its
        // sub-entries has one of these field ids.
        final QFilter qFilter = new QFilter("entryentity.subentryentity.fieldid", "in", fieldIds);
        final HRBaseServiceHelper ruleHelper = HRBaseServiceHelper.create("wtbd_scenerulecfg");
        final DynamicObject[] allRules = ruleHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        for (DynamicObject rule : allRules) {
            Map<String, String> paramKeyMap = getParamKeyMap(rule, fieldIds);
            // A rule that yields no param keys cannot change any condition, so no target entity is
            // loaded for it.
            if (paramKeyMap.isEmpty()){
                continue;
            }
            // One collection per rule, filled and saved by whichever branch below matches this
            // rule's id.
            final DynamicObjectCollection updateCollection = new DynamicObjectCollection();
            long ruleId = rule.getLong("id");
            // Each branch loads every record of its target entity through an empty filter array,
            // and then rewrites only the conditions whose param is in this rule's map.
            if (ruleId == PreDataRetrievalRule.PD_1010_S.longValue()){
                final HRBaseServiceHelper otBaseSetServiceHelper = HRBaseServiceHelper.create("wtp_otbaseset");
                final DynamicObject[] otBaseSettDys = otBaseSetServiceHelper.loadDynamicObjectArray(new QFilter[0]);
                // Here the JSON field sits on the header itself, so changed headers go straight
                // into updateCollection.
                setUpdateCollection(updateCollection, otBaseSettDys, paramKeyMap,"daterangecondition");
                if(WTCCollections.isNotEmpty(updateCollection)){
                    otBaseSetServiceHelper.save(updateCollection);
                }
            }
            if (ruleId == PreDataRetrievalRule.PD_1020_S.longValue() || ruleId == PreDataRetrievalRule.PD_1030_S.longValue()){
                final HRBaseServiceHelper overWorkRuleServiceHelper = HRBaseServiceHelper.create("wtp_overworkrule");
                final DynamicObject[] overWorkRuleDys = overWorkRuleServiceHelper.loadDynamicObjectArray(new QFilter[0]);
                for (DynamicObject dy : overWorkRuleDys) {
                    // Records whose entry collection is empty are skipped, because they have no
                    // rows to rewrite.
                    DynamicObjectCollection entryEntity = dy.getDynamicObjectCollection("overworkcalentry");
                    if (WTCCollections.isEmpty(entryEntity)){
                        continue;
                    }
                    // The rows are edited in place through set, so entryCollection only signals
                    // whether any row changed, and the parent header is what gets saved.
                    final DynamicObjectCollection entryCollection = new DynamicObjectCollection();
                    setUpdateCollection(entryCollection, new ArrayList<>(entryEntity).toArray(new DynamicObject[0]), paramKeyMap,"daterangecondition");
                    // Both calls append to the same entryCollection, and the contains check in
                    // setUpdateCollection keeps a row from being added twice when both of its
                    // fields change.
                    setUpdateCollection(entryCollection, new ArrayList<>(entryEntity).toArray(new DynamicObject[0]), paramKeyMap,"limitscope");
                    if (WTCCollections.isNotEmpty(entryCollection)){
                        // The header is added once, however many of its rows changed.
                        updateCollection.add(dy);
                    }
                }
                if (WTCCollections.isNotEmpty(updateCollection)){
                    overWorkRuleServiceHelper.save(updateCollection);
                }
            }
            if (ruleId == PreDataRetrievalRule.PD_1050_S.longValue()){
                final HRBaseServiceHelper swShiftRuleServiceHelper = HRBaseServiceHelper.create("wtp_swshiftrule");
                final DynamicObject[] swShiftRuleDys = swShiftRuleServiceHelper.loadDynamicObjectArray(new QFilter[0]);
                for (DynamicObject dy : swShiftRuleDys) {
                    DynamicObjectCollection entryEntity = dy.getDynamicObjectCollection("entryentity");
                    if (WTCCollections.isEmpty(entryEntity)){
                        continue;
                    }
                    final DynamicObjectCollection entryCollection = new DynamicObjectCollection();
                    // Shift rules have only the limitscope field to rewrite on each row.
                    setUpdateCollection(entryCollection, new ArrayList<>(entryEntity).toArray(new DynamicObject[0]), paramKeyMap,"limitscope");
                    if (WTCCollections.isNotEmpty(entryCollection)){
                        updateCollection.add(dy);
                    }
                }
                if (WTCCollections.isNotEmpty(updateCollection)){
                    swShiftRuleServiceHelper.save(updateCollection);
                }
            }
            if (ruleId == PreDataRetrievalRule.PD_1060_S.longValue()){
                final HRBaseServiceHelper timeCutConfigServiceHelper = HRBaseServiceHelper.create("wtp_timecut");
                final DynamicObject[] timeCutConfigDys = timeCutConfigServiceHelper.loadDynamicObjectArray(new QFilter[0]);
                for (DynamicObject dy : timeCutConfigDys) {
                    DynamicObjectCollection entryEntity = dy.getDynamicObjectCollection("timecutentry");
                    if (WTCCollections.isEmpty(entryEntity)){
                        continue;
                    }
                    final DynamicObjectCollection entryCollection = new DynamicObjectCollection();
                    // Each time-cut row has three condition fields, and each is passed through the
                    // same rewrite.
                    setUpdateCollection(entryCollection, new ArrayList<>(entryEntity).toArray(new DynamicObject[0]), paramKeyMap,"beforedaycond");
                    setUpdateCollection(entryCollection, new ArrayList<>(entryEntity).toArray(new DynamicObject[0]), paramKeyMap,"daycond");
                    setUpdateCollection(entryCollection, new ArrayList<>(entryEntity).toArray(new DynamicObject[0]), paramKeyMap,"afterdaycond");
                    if (WTCCollections.isNotEmpty(entryCollection)){
                        updateCollection.add(dy);
                    }
                }
                if (WTCCollections.isNotEmpty(updateCollection)){
                    timeCutConfigServiceHelper.save(updateCollection);
                }
            }
        }
        LOG.info("升级retrievalWay，uniqueCode-针对标准取数，需要做到通用化处理结束。");
    }

    /**
     * 设置要更新的数据
     * @param updateCollection 更新集合
     * @param dynamicObjects 原始数据集合
     * @param paramKeyMap 参数标识与统一编码的映射
     * @param conditionTag condition的tag
     */
    private void setUpdateCollection(DynamicObjectCollection updateCollection, DynamicObject[] dynamicObjects, Map<String, String> paramKeyMap, String conditionTag){
        // Example: for conditionTag "limitscope", each object's limitscope string is parsed, its
        // conditionList is patched, and the object is collected only if at least one item changed.
        for (DynamicObject dynamicObject : dynamicObjects) {
            String conditionStr = dynamicObject.getString(conditionTag);
            // Null or empty strings are skipped, and the object stays untouched.
            if (HRStringUtils.isNotEmpty(conditionStr)){
                JSONObject jsObj;
                try {
                    jsObj = JSON.parseObject(conditionStr);
                }catch (Exception ignore){
                    // A string that fails to parse is skipped without logging, and the object
                    // keeps its old value.
                    continue;
                }
                boolean flag = false;
                // Only the top-level conditionList array is scanned; a JSON string without that
                // key is left as it is.
                if (jsObj.containsKey("conditionList")) {
                    JSONArray conditionList = jsObj.getJSONArray("conditionList");
                    for (int i = 0; i < conditionList.size(); i++) {
                        JSONObject jsonObject = conditionList.getJSONObject(i);
                        String conditionParam = jsonObject.getString("param");
                        String retrievalWay = jsonObject.getString("retrievalWay");
                        // Example: with a map entry "in1.obj.f" -> "U1", the item
                        // {"param":"in1.obj.f","retrievalWay":"x"} gains retrievalWay CONFIG and
                        // uniqueCode "U1". An item that is already CONFIG is not touched, so
                        // running the upgrade again changes nothing and saves nothing.
                        if (HRStringUtils.isNotEmpty(conditionParam) && paramKeyMap.containsKey(conditionParam)
                                && !WTCStringUtils.equals(retrievalWay, RetrievalTypeEnum.CONFIG.getValue())) {
                            flag = true;
                            jsonObject.put("retrievalWay", RetrievalTypeEnum.CONFIG.getValue());
                            jsonObject.put("uniqueCode", paramKeyMap.get(conditionParam));
                        }
                    }
                }
                if (flag){
                    // The items edited above live inside jsObj, so serializing jsObj carries the
                    // changes back into the field.
                    dynamicObject.set(conditionTag, jsObj.toJSONString());
                    // The same object can pass through here once per condition tag, and contains
                    // keeps it in the collection only once.
                    if (!updateCollection.contains(dynamicObject)){
                        updateCollection.add(dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * 获取参数标识与统一编码的映射
     * @param rule 规则
     * @param itemIds 取数项ID集合
     * @return Map<String, String>
     */
    private Map<String, String> getParamKeyMap(DynamicObject rule, Set<Long> itemIds){
        // Maps each condition param string to the unique code of the field it refers to; the
        // result is empty when the rule has no entries.
        final Map<String, String> paramKeyMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObjectCollection entryEntity = rule.getDynamicObjectCollection("entryentity");
        if (WTCCollections.isEmpty(entryEntity)){
            return paramKeyMap;
        }
        for (DynamicObject entryDynamicObject : entryEntity) {
            final DynamicObjectCollection subEntryEntity =
                    entryDynamicObject.getDynamicObjectCollection("subentryentity");
            if (WTCCollections.isEmpty(subEntryEntity)){
                continue;
            }
            // The entry's inputnumber prefixes the key for every sub-entry under that entry.
            final String inputNumber = entryDynamicObject.getString("inputnumber");
            for (DynamicObject subDynamicObject : subEntryEntity) {
                long fieldId = subDynamicObject.getLong("fieldid.id");
                // Sub-entries whose field id is outside the given set add no key.
                if (itemIds.contains(fieldId)) {
                    final String belongObjNumber = subDynamicObject.getString("fieldid.belongobj.number");
                    final String fieldNumber = subDynamicObject.getString("fieldid.number");
                    final String fieldType = subDynamicObject.getString("fieldid.type");
                    final String uniqueCode = subDynamicObject.getString("fieldid.uniquecode");
                    // Example: inputnumber "in1", owning object number "obj" and field number "f"
                    // give "in1.obj.f", and a field of type "dynamicObject" gives "in1.obj.f.id".
                    // These keys are compared with the "param" values in the conditions.
                    final StringBuilder paramKeyBuffer = new StringBuilder().append(inputNumber).append(".").append(belongObjNumber).append(".").append(fieldNumber);
                    if (HRStringUtils.equals("dynamicObject", fieldType)){
                        paramKeyBuffer.append(".id");
                    }
                    // When two sub-entries build the same key, the later one overwrites the
                    // earlier code.
                    paramKeyMap.put(paramKeyBuffer.toString(), uniqueCode);
                }
            }
        }
        return paramKeyMap;
    }
}
