/*
 * Turns the user-defined input parameters of preset scenes into retrieval items, retrieval groups
 * and entries of a matching retrieval rule. It then rewrites the condition JSON stored in
 * attendance rule entities so each condition points at the new item path, and logs every change to
 * t_wtbd_sceneinputlog. process loads the scenes and indexes the numberx of every existing item.
 * It builds one map per scene from input key to old and new parameter paths, then handles each
 * scene in its own transaction: build and save items, groups and rule, rewrite conditions, log a
 * snapshot of the scene. The numberx index is shared by all calls and updated whenever a numberx
 * is handed out.
 */
package kd.wtc.wtbd.business.scenecfg.upgrade;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.retrieval.RetrievalUtil;
import kd.wtc.wtbd.common.constants.retrieval.PreDataRetrievalGroup;
import kd.wtc.wtbd.common.constants.retrieval.PreDataRetrievalRule;
import kd.wtc.wtbd.common.constants.retrieval.PreDataScene;
import kd.wtc.wtbs.common.util.WTCCollections;

import org.apache.commons.lang3.StringUtils;

/**
 * Instance fields hold fixed lookup tables and the random source; the numberx index and the
 * parameter map are built per run and passed between methods as arguments.
 */
public class SceneToRetrievalItemUpgradeService {

    private static final Log LOG = LogFactory.getLog(SceneToRetrievalItemUpgradeService.class);

    /**
     * Each helper works on one entity: retrieval groups, retrieval items, retrieval rules and the
     * source scenes.
     */
    private final HRBaseServiceHelper retrievalGroupHelper = new HRBaseServiceHelper("wtbd_retrievalgroup");
    private final HRBaseServiceHelper sceneBaseHelper = new HRBaseServiceHelper("wtbd_scenefieldcfg");
    private final HRBaseServiceHelper sceneRuleHelper = new HRBaseServiceHelper("wtbd_scenerulecfg");
    private final HRBaseServiceHelper brmSceneHelper = new HRBaseServiceHelper("brm_scene");

    /**
     * Parameter order in insertLog must match this column list: id, number, entry id, old value,
     * new value, log type, time.
     */
    private static final String INSERT_SQL = "insert into t_wtbd_sceneinputlog(fid,fnumber,fentryid,folddynprop,fnewdynprop,ftype,fmodifytime) values(?,?,?,?,?,?,?);";

    /**
     * Parent group given to every retrieval group that buildRetrieval creates or reuses for a
     * dynamicObject input.
     */
    private static final Long PRE_RULE_SCENE_CONDITION_ID = 1925628769997948928L;

    /**
     * Keys read from each map parsed out of a scene input's inputdynprop JSON: the field key, its
     * name and its display name.
     */
    private static final String SCENE_NAME = "Name";
    private static final String SCENE_FNAME = "fName";

    private static final String SCENE_FDNAME = "fDName";

    /**
     * Scene to retrieval rule whose entries receive the built items; upgradeSceneToRetrievalRule
     * unboxes the lookup, so a scene must have an entry here.
     */
    private final Map<Long, Long> sceneToRetrievalRuleIdMap = new HashMap<Long, Long>() {{
        put(PreDataScene.SCENE_1010_S, PreDataRetrievalRule.PD_1090_S);
        put(PreDataScene.SCENE_1020_S, PreDataRetrievalRule.PD_1100_S);
        put(PreDataScene.SCENE_1030_S, PreDataRetrievalRule.PD_1110_S);
        put(PreDataScene.SCENE_1040_S, PreDataRetrievalRule.PD_1120_S);
        put(PreDataScene.SCENE_1050_S, PreDataRetrievalRule.PD_1130_S);
        put(PreDataScene.SCENE_1060_S, PreDataRetrievalRule.PD_1140_S);
        put(PreDataScene.SCENE_1070_S, PreDataRetrievalRule.PD_1150_S);
        put(PreDataScene.SCENE_1080_S, PreDataRetrievalRule.PD_1160_S);
        put(PreDataScene.SCENE_1090_S, PreDataRetrievalRule.PD_1170_S);
    }};

    /**
     * Scene to the fixed group for string, number, boolean, date and enum inputs. Several scenes
     * share one group.
     */
    private final Map<Long, Long> sceneToBasePropertyGroupIdMap = new HashMap<Long, Long>() {{
        put(PreDataScene.SCENE_1010_S, PreDataRetrievalGroup.CT_1300_S);
        put(PreDataScene.SCENE_1020_S, PreDataRetrievalGroup.CT_1302_S);
        put(PreDataScene.SCENE_1030_S, PreDataRetrievalGroup.CT_1302_S);
        put(PreDataScene.SCENE_1040_S, PreDataRetrievalGroup.CT_1302_S);
        put(PreDataScene.SCENE_1050_S, PreDataRetrievalGroup.CT_1306_S);
        put(PreDataScene.SCENE_1060_S, PreDataRetrievalGroup.CT_1306_S);
        put(PreDataScene.SCENE_1070_S, PreDataRetrievalGroup.CT_1306_S);
        put(PreDataScene.SCENE_1080_S, PreDataRetrievalGroup.CT_1304_S);
        put(PreDataScene.SCENE_1090_S, PreDataRetrievalGroup.CT_1304_S);
    }};

    /**
     * Scene to the fixed group for basedata inputs. The group's numberx prefixes the new param
     * path in getIdToParamInfoMap.
     */
    private final Map<Long, Long> sceneToBaseDataGroupIdMap = new HashMap<Long, Long>() {{
        put(PreDataScene.SCENE_1010_S, PreDataRetrievalGroup.CT_1301_S);
        put(PreDataScene.SCENE_1020_S, PreDataRetrievalGroup.CT_1303_S);
        put(PreDataScene.SCENE_1030_S, PreDataRetrievalGroup.CT_1303_S);
        put(PreDataScene.SCENE_1040_S, PreDataRetrievalGroup.CT_1303_S);
        put(PreDataScene.SCENE_1050_S, PreDataRetrievalGroup.CT_1307_S);
        put(PreDataScene.SCENE_1060_S, PreDataRetrievalGroup.CT_1307_S);
        put(PreDataScene.SCENE_1070_S, PreDataRetrievalGroup.CT_1307_S);
        put(PreDataScene.SCENE_1080_S, PreDataRetrievalGroup.CT_1305_S);
        put(PreDataScene.SCENE_1090_S, PreDataRetrievalGroup.CT_1305_S);
    }};

    // scenes that reuse the input parameters of another scene
    private final Map<Long, Long> conditionIdMap = new HashMap<Long, Long>() {{
        put(PreDataScene.SCENE_1070_S, PreDataScene.SCENE_1040_S);
    }};

    /**
     * Scene to the prefix placed in each item's uniquecode. setField and buildRetrieval both rely
     * on it to find items a previous run created.
     */
    private final Map<Long, String> sceneToUnicodePrefixMap = new HashMap<Long, String>() {{
        put(PreDataScene.SCENE_1010_S, "QT$");
        put(PreDataScene.SCENE_1020_S, "TP$");
        put(PreDataScene.SCENE_1030_S, "TP$");
        put(PreDataScene.SCENE_1040_S, "TP$");
        put(PreDataScene.SCENE_1050_S, "VA$");
        put(PreDataScene.SCENE_1060_S, "VA$");
        put(PreDataScene.SCENE_1070_S, "VA$");
        put(PreDataScene.SCENE_1080_S, "EX$");
        put(PreDataScene.SCENE_1090_S, "EX$");
    }};

    /**
     * Matches a numberx that ends in an underscore and four digits, the form getUniqueNumberX
     * produces when it adds a random suffix, as in abc_4821.
     */
    private static final String REPEAT_NUMBERX_SUFFIX = ".*_\\d{4}$";

    /**
     * Source of the four-digit suffix used to make a clashing numberx unique.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * Entry point; returns true when every scene has been processed or none was found, and throws
     * KDBizException when any scene fails.
     */
    public boolean process() {
        LOG.info("SceneToRetrievalItemUpgradeService start process...");
        return upgradeSceneToRetrievalRule();
    }

    /**
     * Loads scenes, builds the shared numberx index and parameter map once, then upgrades each
     * scene in its own transaction so one failure does not undo scenes already committed.
     */
    private boolean upgradeSceneToRetrievalRule() {
        List<Long> ids = new ArrayList<>(16);
        // Only SCENE_1010_S is listed, so only that scene is loaded and upgraded; the entries for
        // other scenes in the maps are read only if more ids are added here.
        ids.addAll(Lists.newArrayList(PreDataScene.SCENE_1010_S));
        QFilter[] qFilters = new QFilter[]{
                new QFilter("id", "in", ids)
        };
        DynamicObject[] baseDys = brmSceneHelper.loadDynamicObjectArray(qFilters);
        // No matching scene means there is nothing to migrate, which is reported as success.
        if (baseDys == null || baseDys.length == 0) {
            return true;
        }
        // Index of every existing item's numberx to the ids using it, with no filter.
        // getUniqueNumberX reads it to detect clashes and adds to it each time it returns a
        // numberx.
        DynamicObject[] existItemDys = sceneBaseHelper.query("id,numberx", new QFilter[0]);
        Map<String, List<Long>> numberxMap = new HashMap<>();
        Arrays.stream(existItemDys).forEach(itemDy -> {
            String numberx = itemDy.getString("numberx");
            if (!numberxMap.containsKey(numberx)) {
                numberxMap.put(numberx, new ArrayList<>(1));
            }
            numberxMap.get(numberx).add(itemDy.getLong("id"));
        });
        Map<Long, DynamicObject> sceneDyMaps = new HashMap<>(16);
        Arrays.stream(baseDys).forEach(baseDy -> sceneDyMaps.put(baseDy.getLong("id"), baseDy));
        // Computed for all scenes before any transaction starts, so the rule entries and the
        // condition rewrites of a scene use the same key-to-path mapping.
        Map<Long, Map<String, Map<String, String>>> idToParamInfoMap = getIdToParamInfoMap(ids, sceneDyMaps);
        LOG.info("idToParamInfoMap={}", SerializationUtils.toJsonString(idToParamInfoMap));
        for (long id : ids) {
            // On any exception the handle is marked for rollback, the error is logged and rethrown
            // as KDBizException, which stops the loop; the finally block closes the handle in
            // every case.
            TXHandle txHandle = TX.required();
            try {
                // Rule entries must be built before conditions are rewritten, and both use
                // idToParamInfoMap for the same scene.
                upgradeSceneToRetrievalRule(sceneDyMaps.get(id), idToParamInfoMap, id, numberxMap);
                upgradeConditionValue(id, idToParamInfoMap);
                DynamicObject sceneDy = sceneDyMaps.get(id);
                List<ChangeValueLogVo> changeValueLogVoList = new ArrayList<>(1);
                // Snapshot of the scene object after the upgrade, logged with an empty third
                // argument under type scenejson_upgrade.
                changeValueLogVoList.add(new ChangeValueLogVo(sceneDy.getString("number"), sceneDy.getLong("id"), "", SerializationUtils.toJsonString(sceneDy)));
                insertLog(changeValueLogVoList, "scenejson_upgrade");
            } catch (Exception ex) {
                txHandle.markRollback();
                LOG.warn("SceneToRetrievalItemUpgradeService process  error ...", ex);
                throw new KDBizException(ex, new ErrorCode("SceneToRetrievalItemUpgradeService.process", ex.getMessage()));
            } finally {
                txHandle.close();
            }
        }
        return true;
    }

    /**
     * Chooses the entity and fields whose stored condition JSON must be rewritten for this scene.
     * Scenes that share an entity differ in which fields they list; a scene matching no branch
     * changes nothing.
     */
    private void upgradeConditionValue(long sourceSceneId, Map<Long, Map<String, Map<String, String>>> idToParamInfoMap) {
        if (sourceSceneId == PreDataScene.SCENE_1010_S) {
            doUpgradeConditionValue(idToParamInfoMap, sourceSceneId, "wtp_qtgenconfig",
                    "entryentity", new String[]{"conditionfilter"});
        } else if (sourceSceneId == PreDataScene.SCENE_1030_S) {
            doUpgradeConditionValue(idToParamInfoMap, sourceSceneId, "wtp_travelmeter",
                    new String[]{"daterangecondition"});
        } else if (sourceSceneId == PreDataScene.SCENE_1020_S || sourceSceneId == PreDataScene.SCENE_1040_S) {
            doUpgradeConditionValue(idToParamInfoMap, sourceSceneId, "wtp_tarvelrule",
                    "entryentity", new String[]{"daterangecondition", "limitscope"});
        } else if (sourceSceneId == PreDataScene.SCENE_1060_S) {
            doUpgradeConditionValue(idToParamInfoMap, sourceSceneId, "wtp_vabaseset",
                    new String[]{"daterangecondition"});
        } else if (sourceSceneId == PreDataScene.SCENE_1050_S || sourceSceneId == PreDataScene.SCENE_1070_S) {
            doUpgradeConditionValue(idToParamInfoMap, sourceSceneId, "wtp_varule",
                    "entryentity", new String[]{"daterangecondition", "limitscope"});
        } else if (sourceSceneId == PreDataScene.SCENE_1080_S) {
            // SCENE_1080_S keeps its conditions in wtbd_daterange records tagged with
            // wtp_exconfig, so it uses the three-argument overload.
            doUpgradeConditionValue(idToParamInfoMap, sourceSceneId, "wtp_exconfig");
        } else if (sourceSceneId == PreDataScene.SCENE_1090_S) {
            doUpgradeConditionValue(idToParamInfoMap, sourceSceneId, "wtp_exconfig",
                    "entryentity", new String[]{"conditionfilter"});
        }
    }

    /**
     * Rewrites condition JSON held in fields of an entry collection. It loads every record of the
     * entity, changes matching fields in place and saves only the records where at least one entry
     * field changed.
     */
    private void doUpgradeConditionValue(Map<Long, Map<String, Map<String, String>>> idToParamInfoMap, long sourceSceneId,
                                         String entityNumber, String entryNumber, String[] entryFields) {
        List<ChangeValueLogVo> changeValueLogVoList = new ArrayList<>(10);
        List<DynamicObject> upgradeDys = new ArrayList<>(10);
        HRBaseServiceHelper baseServiceHelper = HRBaseServiceHelper.create(entityNumber);
        DynamicObject[] ruleDys = baseServiceHelper.loadDynamicObjectArray(new QFilter[0]);
        for (DynamicObject dy : ruleDys) {
            boolean needUpgrade = false;
            // Records with an empty entry collection are skipped and never saved.
            DynamicObjectCollection entryEntity = dy.getDynamicObjectCollection(entryNumber);
            if (!WTCCollections.isEmpty(entryEntity)) {
                for (DynamicObject entry : entryEntity) {
                    for (String entryField : entryFields) {
                        Map<String, Object> result = getParamNeedUpgradeResult(idToParamInfoMap.get(sourceSceneId), entry.getString(entryField));
                        // Each change is logged with the entity number, the entry id, the
                        // rewritten JSON as third argument and the original JSON as fourth.
                        if ((Boolean) result.get("needUpgrade")) {
                            changeValueLogVoList.add(new ChangeValueLogVo(entityNumber, entry.getLong("id"), result.get("conditionValue").toString(), entry.getString(entryField)));
                            entry.set(entryField, result.get("conditionValue"));
                            needUpgrade = true;
                        }
                    }
                }
                // Set by any field of any entry, so a record is saved once even if several of its
                // entries changed.
                if (needUpgrade) {
                    upgradeDys.add(dy);
                }
            }
        }
        if (WTCCollections.isNotEmpty(upgradeDys)) {
            baseServiceHelper.save(upgradeDys.toArray(new DynamicObject[0]));
        }
        insertLog(changeValueLogVoList, "rulecondition_upgrade");
    }

    /**
     * Same rewrite as the entry overload, but the condition JSON sits in fields of the main record
     * and the logged id is the record's own id.
     */
    private void doUpgradeConditionValue(Map<Long, Map<String, Map<String, String>>> idToParamInfoMap, long sourceSceneId,
                                         String entityNumber, String[] fields) {
        List<ChangeValueLogVo> changeValueLogVoList = new ArrayList<>(10);
        List<DynamicObject> upgradeDys = new ArrayList<>(10);
        HRBaseServiceHelper baseServiceHelper = HRBaseServiceHelper.create(entityNumber);
        DynamicObject[] ruleDys = baseServiceHelper.loadDynamicObjectArray(new QFilter[0]);
        for (DynamicObject dy : ruleDys) {
            boolean needUpgrade = false;
            for (String field : fields) {
                Map<String, Object> result = getParamNeedUpgradeResult(idToParamInfoMap.get(sourceSceneId), dy.getString(field));
                if ((Boolean) result.get("needUpgrade")) {
                    changeValueLogVoList.add(new ChangeValueLogVo(entityNumber, dy.getLong("id"), result.get("conditionValue").toString(), dy.getString(field)));
                    dy.set(field, result.get("conditionValue"));
                    needUpgrade = true;
                }
            }
            if (needUpgrade) {
                upgradeDys.add(dy);
            }
        }
        if (WTCCollections.isNotEmpty(upgradeDys)) {
            baseServiceHelper.save(upgradeDys.toArray(new DynamicObject[0]));
        }
        insertLog(changeValueLogVoList, "rulecondition_upgrade");
    }

    /**
     * Rewrites the conditions field of wtbd_daterange records whose metanumber equals
     * entityNumber; entityNumber is also the number written to the log.
     */
    private void doUpgradeConditionValue(Map<Long, Map<String, Map<String, String>>> idToParamInfoMap, long sourceSceneId, String entityNumber) {
        List<ChangeValueLogVo> changeValueLogVoList = new ArrayList<>(10);
        List<DynamicObject> upgradeDys = new ArrayList<>(10);
        HRBaseServiceHelper baseServiceHelper = HRBaseServiceHelper.create("wtbd_daterange");
        DynamicObject[] ruleDys = baseServiceHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("metanumber", "=", entityNumber)
        });
        for (DynamicObject dy : ruleDys) {
            boolean needUpgrade = false;
            Map<String, Object> result = getParamNeedUpgradeResult(idToParamInfoMap.get(sourceSceneId), dy.getString("conditions"));
            if ((Boolean) result.get("needUpgrade")) {
                changeValueLogVoList.add(new ChangeValueLogVo(entityNumber, dy.getLong("id"), result.get("conditionValue").toString(), dy.getString("conditions")));
                dy.set("conditions", result.get("conditionValue"));
                needUpgrade = true;
            }
            if (needUpgrade) {
                upgradeDys.add(dy);
            }
        }
        if (WTCCollections.isNotEmpty(upgradeDys)) {
            baseServiceHelper.save(upgradeDys.toArray(new DynamicObject[0]));
        }
        insertLog(changeValueLogVoList, "rulecondition_upgrade");
    }

    /**
     * Result holds needUpgrade, and conditionValue whenever conditionStr is non-empty. The lookup
     * maps each old key (param1) to its new path (param). Every conditionList element whose param
     * is an old key keeps that key in param1 and gets the new path in param. For example, a string
     * input abc under a group whose numberx is G maps abc to G.abc, so {"param":"abc"} becomes
     * {"param":"G.abc","param1":"abc"}.
     */
    private Map<String, Object> getParamNeedUpgradeResult(Map<String, Map<String, String>> paramInfoMaps, String conditionStr) {
        Map<String, Object> result = new HashMap<>(16);
        result.put("needUpgrade", false);
        Map<String, String> param1ToParamMap = new HashMap<>(16);
        // If two inputs produced the same param1, the one visited last wins, as HashMap.put
        // overwrites.
        paramInfoMaps.values().forEach(paramInfoMap -> param1ToParamMap.put(paramInfoMap.get("param1"), paramInfoMap.get("param")));
        // An empty string yields needUpgrade false and no conditionValue; callers read
        // conditionValue only when needUpgrade is true.
        if (HRStringUtils.isNotEmpty(conditionStr)) {
            JSONObject jsObj = JSON.parseObject(conditionStr);
            if (jsObj.containsKey("conditionList")) {
                JSONArray conditionList = jsObj.getJSONArray("conditionList");
                for (int i = 0; i < conditionList.size(); i++) {
                    String conditionParam = conditionList.getJSONObject(i).getString("param");
                    // After a rewrite a basic-type param holds the group-prefixed path, which is
                    // not an old key, so a second run leaves it alone. Keys whose param equals
                    // param1, such as dynamicObject fields, are flagged again with the same
                    // values.
                    if (HRStringUtils.isNotEmpty(conditionParam) && param1ToParamMap.containsKey(conditionParam)) {
                        result.put("needUpgrade", true);
                        conditionList.getJSONObject(i).put("param1", conditionParam);
                        conditionList.getJSONObject(i).put("param", param1ToParamMap.get(conditionParam));
                    }
                }
            }
            // The parsed object is serialized back even when nothing changed, but callers use it
            // only when needUpgrade is true.
            result.put("conditionValue", jsObj.toString());
        }
        return result;
    }

    /**
     * Builds the items and groups for one scene, links them into the scene's retrieval rule, and
     * saves groups, items and rule in that order. If the rule is not found it returns before
     * saving, so the built objects are discarded; numberx values already recorded in numberxMap
     * stay there.
     */
    private boolean upgradeSceneToRetrievalRule(DynamicObject sceneDy, Map<Long, Map<String, Map<String, String>>> idToParamInfoMap,
                                                long sourceSceneId, Map<String, List<Long>> numberxMap) {
        List<DynamicObject> dyItemList = new ArrayList<>(16);
        List<DynamicObject> dyGroupList = new ArrayList<>(16);
        buildRetrievalItem(sceneDy, dyItemList, dyGroupList, sourceSceneId, numberxMap);
        long ruleId = sceneToRetrievalRuleIdMap.get(sourceSceneId);
        DynamicObject ruleDy = sceneRuleHelper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", ruleId)});
        if (ruleDy == null) {
            LOG.warn("SceneToRetrievalItemUpgradeService sceneRule is empty");
            return true;
        }
        // Serialized before buildSceneRule changes the rule so the log can hold both the old and
        // the new rule.
        String beforeRuleData = SerializationUtils.toJsonString(ruleDy);
        // Items whose numberx is empty are dropped here and are therefore neither linked into the
        // rule, saved nor logged.
        dyItemList = dyItemList.stream().filter(dynamicObject -> StringUtils.isNotEmpty(dynamicObject.getString("numberx"))).collect(Collectors.toList());
        buildSceneRule(dyItemList, dyGroupList, ruleDy, idToParamInfoMap, sourceSceneId);
        LOG.info("SceneToRetrievalItemUpgradeService start ...");
        // Groups are saved first, then the items whose parent points at them, then the rule whose
        // entries reference both.
        retrievalGroupHelper.save(dyGroupList.toArray(new DynamicObject[0]));
        sceneBaseHelper.save(dyItemList.toArray(new DynamicObject[0]));
        sceneRuleHelper.saveOne(ruleDy);
        LOG.info("SceneToRetrievalItemUpgradeService end ...");
        List<ChangeValueLogVo> changeValueLogVoList = new ArrayList<>(10);
        dyItemList.forEach(dyItem -> changeValueLogVoList.add(new ChangeValueLogVo(dyItem.getString("number"),
                dyItem.getLong("id"), SerializationUtils.toJsonString(dyItem), "")));
        dyGroupList.forEach(dyGroup -> changeValueLogVoList.add(new ChangeValueLogVo(dyGroup.getString("number"),
                dyGroup.getLong("id"), SerializationUtils.toJsonString(dyGroup), "")));
        // Items and groups are logged with their new JSON and an empty fourth argument; the rule
        // is logged with its new JSON and the snapshot taken before the change.
        changeValueLogVoList.add(new ChangeValueLogVo(ruleDy.getString("number"), ruleDy.getLong("id"),
                SerializationUtils.toJsonString(ruleDy), beforeRuleData));
        insertLog(changeValueLogVoList, "rtvlrule_upgrade");
        return true;
    }

    /**
     * For each loaded scene, maps each non-preset input key to its param info: param is the new
     * item path, param1 the old key used in conditions, plus displayName, sceneName and type. For
     * dynamicObject inputs one entry per resolvable field is added under inputnumber.Name, plus
     * one under inputnumber itself. Also remaps aliased scenes in both maps; sceneDyMaps belongs
     * to the caller, so that change is seen there.
     */
    private Map<Long, Map<String, Map<String, String>>> getIdToParamInfoMap(List<Long> sceneIds, Map<Long, DynamicObject> sceneDyMaps) {
        Map<Long, Map<String, Map<String, String>>> idToParamInfoMap = new HashMap<>(16);
        for (Long sceneId : sceneIds) {
            if (!sceneDyMaps.containsKey(sceneId)) {
                continue;
            }
            // Both lookups unbox, so every scene reaching this point needs entries in the two
            // group maps.
            long basePropertyGroup = sceneToBasePropertyGroupIdMap.get(sceneId);
            long baseDataGroup = sceneToBaseDataGroupIdMap.get(sceneId);
            Map<String, Map<String, String>> inputMap = new HashMap<>(16);
            DynamicObjectCollection sceneInputParams = sceneDyMaps.get(sceneId).getDynamicObjectCollection("sceneinputparams");
            for (DynamicObject sceneInputParam : sceneInputParams) {
                boolean isPreset = sceneInputParam.getBoolean("inputissyspreset");
                // Preset inputs are skipped here and in buildRetrievalItem, so no item or param
                // entry exists for them.
                if (isPreset) {
                    continue;
                }
                String inputParamType = sceneInputParam.getString("inputparamstype");
                Map<String, String> paramInfo = new HashMap<>(5);
                switch (inputParamType) {
                    case "string":
                    case "number":
                    case "boolean":
                    case "date":
                    case "enum":
                        // The group is reloaded for every such input; its numberx becomes the
                        // prefix of param, while param1 stays the bare inputnumber.
                        DynamicObject basePropertyGroupDy = retrievalGroupHelper.loadSingle(basePropertyGroup);
                        paramInfo.put("param", basePropertyGroupDy.get("numberx") + "." + sceneInputParam.getString("inputnumber"));
                        paramInfo.put("param1", sceneInputParam.getString("inputnumber"));
                        paramInfo.put("displayName", null);
                        paramInfo.put("sceneName", sceneInputParam.getString("inputname"));
                        paramInfo.put("type", inputParamType);
                        inputMap.put(sceneInputParam.getString("inputnumber"), paramInfo);
                        break;
                    case "basedata":
                        DynamicObject baseDataGroupDy = retrievalGroupHelper.loadSingle(baseDataGroup);
                        String basedataNumber = sceneInputParam.getString("inputobject.id");
                        // For input dept with basedata object bos_org under a group with numberx
                        // G: param is G.bos_org.id and param1 is dept.bos_org.id. The type is
                        // recorded as dynamicObject.
                        paramInfo.put("param", baseDataGroupDy.get("numberx") + "." + basedataNumber + '.' + "id");
                        paramInfo.put("param1", sceneInputParam.getString("inputnumber") + '.' + basedataNumber + '.' + "id");
                        paramInfo.put("displayName", null);
                        paramInfo.put("sceneName", sceneInputParam.getString("inputname"));
                        paramInfo.put("type", "dynamicObject");
                        inputMap.put(sceneInputParam.getString("inputnumber"), paramInfo);
                        break;
                    // Each field listed in inputdynprop is resolved against the metadata of the
                    // input object. property is declared outside the loop; when no entity type is
                    // found it stays null and every field is skipped.
                    case "dynamicObject":
                        String dyNumber = sceneInputParam.getString("inputobject.id");
                        String dynProp = sceneInputParam.getString("inputdynprop");
                        List<Map<String, String>> maps = SerializationUtils.fromJsonStringToList(dynProp, Map.class);
                        IDataEntityProperty property = null;
                        MainEntityType dataEntityType = getMainEntityType(dyNumber);
                        for (Map<String, String> map : maps) {
                            if (null != dataEntityType) {
                                DataEntityPropertyCollection properties = dataEntityType.getProperties();
                                property = properties.get(map.get(SCENE_NAME));
                            }
                            if (null == property) {
                                continue;
                            }
                            paramInfo = new HashMap<>(5);
                            String fieldType = getFieldTypeFromProperty(property);
                            // Basedata fields get an id suffix so the path ends at the referenced
                            // record's id. param and param1 are identical here, so conditions keep
                            // their key.
                            if (HRStringUtils.equals("dynamicObject", fieldType)) {//针对基础资料类型字段处理
                                paramInfo.put("param1", sceneInputParam.getString("inputnumber") + '.' + dyNumber + '.' + map.get(SCENE_NAME) + '.' + "id");
                                paramInfo.put("param", sceneInputParam.getString("inputnumber") + '.' + dyNumber + '.' + map.get(SCENE_NAME) + '.' + "id");
                            } else {
                                paramInfo.put("param1", sceneInputParam.getString("inputnumber") + '.' + dyNumber + '.' + map.get(SCENE_NAME));
                                paramInfo.put("param", sceneInputParam.getString("inputnumber") + '.' + dyNumber + '.' + map.get(SCENE_NAME));
                            }
                            paramInfo.put("displayName", map.get(SCENE_FDNAME));
                            paramInfo.put("sceneName", sceneInputParam.getString("inputname"));
                            paramInfo.put("type", fieldType);
                            // Keyed as inputnumber.Name, which buildSceneRule rebuilds for items
                            // in custom groups from the group numberx and the item number.
                            inputMap.put(sceneInputParam.getString("inputnumber") + '.' + map.get(SCENE_NAME), paramInfo);
                        }
                        // Entry for the input as a whole, keyed by inputnumber with param equal to
                        // param1 and no type.
                        paramInfo = new HashMap<>(5);
                        paramInfo.put("param", sceneInputParam.getString("inputnumber"));
                        paramInfo.put("param1", sceneInputParam.getString("inputnumber"));
                        paramInfo.put("displayName", null);
                        paramInfo.put("sceneName", sceneInputParam.getString("inputname"));
                        paramInfo.put("type", null);
                        inputMap.put(sceneInputParam.getString("inputnumber"), paramInfo);
                        break;
                    default:
                }
            }
            idToParamInfoMap.put(sceneId, inputMap);
        }
        // Runs after all scenes are built so the source scene's map exists. SCENE_1070_S then
        // shares the map and scene object of SCENE_1040_S, replacing anything built for it; if the
        // source was not loaded, the value put is null.
        for (Long sceneId : sceneIds) {
            if (conditionIdMap.containsKey(sceneId)) {
                idToParamInfoMap.put(sceneId, idToParamInfoMap.get(conditionIdMap.get(sceneId)));
                sceneDyMaps.put(sceneId, sceneDyMaps.get(conditionIdMap.get(sceneId)));
            }
        }
        return idToParamInfoMap;
    }

    /**
     * Adds or updates rule entries and their sub-entries for every group that has items in
     * dyItemList. The first pass walks the new groups and the scene's two fixed groups; the second
     * pass walks every rule entry whose inputobject is a parent of some item. Sub-entries are
     * matched by fieldid, so rerunning updates rows instead of duplicating them.
     */
    private void buildSceneRule(List<DynamicObject> dyItemList, List<DynamicObject> dyGroupList,
                                DynamicObject ruleDy, Map<Long, Map<String, Map<String, String>>> idToParamInfoMap, long sourceSceneId) {
        // Items grouped by parent group id; groups with no item here are skipped in both passes.
        Map<Long, List<DynamicObject>> map = dyItemList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("parent")));
        // With no param info for the scene the rule is left unchanged, although
        // upgradeSceneToRetrievalRule still saves it.
        if (WTCCollections.isEmpty(idToParamInfoMap.get(sourceSceneId))) {
            return;
        }
        List<Long> fixedGroupIds = new ArrayList<>();
        fixedGroupIds.add(sceneToBasePropertyGroupIdMap.get(sourceSceneId));
        fixedGroupIds.add(sceneToBaseDataGroupIdMap.get(sourceSceneId));
        // The two fixed groups are loaded so that items placed directly under them are linked even
        // though they are not in dyGroupList.
        DynamicObject[] fixedGroupDys = retrievalGroupHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id", "in", fixedGroupIds)
        });

        Set<DynamicObject> allDyGroupList = new HashSet<>(dyGroupList);
        allDyGroupList.addAll(Arrays.stream(fixedGroupDys).collect(Collectors.toSet()));
        for (DynamicObject groupDy : allDyGroupList) {
            String inputNumber = groupDy.getString("numberx");
            long groupId = groupDy.getLong("id");
            List<DynamicObject> dynamicObjects = map.get(groupId);
            if (dynamicObjects == null) {
                continue;
            }
            DynamicObjectCollection dynamicObjectCollection = ruleDy.getDynamicObjectCollection("entryentity");
            List<DynamicObject> existGroupDys = dynamicObjectCollection.stream()
                    .filter(entry -> entry.getLong("inputobject.id") == groupId)
                    .collect(Collectors.toList());
            DynamicObject dynamicObject;
            // A group without a rule entry gets a new one. addNew already counts the new row, so
            // with two rows beforehand size is 3 and seq becomes 4.
            if (WTCCollections.isEmpty(existGroupDys)) {
                dynamicObject = dynamicObjectCollection.addNew();
                dynamicObject.set("inputnumber", inputNumber);
                dynamicObject.set("inputname", groupDy.getString("name"));
                dynamicObject.set("inputobject", groupDy);
                dynamicObject.set("inputparamstype", "dynamicObject");
                dynamicObject.set("seq", dynamicObjectCollection.size() + 1);
            } else {
                dynamicObject = existGroupDys.get(0);
            }
            DynamicObjectCollection subEntryEntity = dynamicObject.getDynamicObjectCollection("subentryentity");
            for (DynamicObject item : dynamicObjects) {
                long itemId = item.getLong("id");
                List<DynamicObject> existItemDys = subEntryEntity.stream()
                        .filter(entry -> entry.getLong("fieldid.id") == itemId)
                        .collect(Collectors.toList());
                // The existing row for this item is reused; otherwise a new row is appended. As
                // above, seq is computed after addNew, so a collection of 3 rows yields seq 5.
                DynamicObject subDy = WTCCollections.isNotEmpty(existItemDys) ? existItemDys.get(0) : subEntryEntity.addNew();
                int seq = WTCCollections.isNotEmpty(existItemDys) ? existItemDys.get(0).getInt("seq") : subEntryEntity.size() + 1;
                subDy.set("fieldid", item);
                String key = item.getString("numberx");
                // For items in a custom group the key is rebuilt as group numberx plus item
                // number, the inputnumber.Name form from getIdToParamInfoMap. For other items a
                // random suffix is stripped when the suffixed value is not a key, so abc_4821 is
                // looked up as abc.
                if (isCustomGroup(item)) {
                    key = inputNumber + "." + item.getString("number");
                } else if (key.matches(REPEAT_NUMBERX_SUFFIX) && !idToParamInfoMap.get(sourceSceneId).containsKey(key)) {
                    key = key.substring(0, key.length() - 5);
                }
                // With no matching param info, the row found or added above keeps only its
                // fieldid; param1, display name and seq are not set.
                if (!idToParamInfoMap.get(sourceSceneId).containsKey(key)) {
                    continue;
                }
                Map<String, String> paramInfo = idToParamInfoMap.get(sourceSceneId).get(key);
                // displayName comes from inputdynprop and is tried first as a JSON map of locale
                // to text; if parsing fails the raw string becomes a single-value LocaleString.
                if (HRStringUtils.isNotEmpty(paramInfo.get("displayName"))) {
                    try {
                        Map<String, String> nameMap = SerializationUtils.fromJsonString(paramInfo.get("displayName"), Map.class);
                        subDy.set("fielddisplayname", LocaleString.fromMap(nameMap));
                    } catch (Exception ignore) {
                        subDy.set("fielddisplayname", new LocaleString(paramInfo.get("displayName")));
                    }
                } else {
                    subDy.set("fielddisplayname", null);
                }
                subDy.set("param1", paramInfo.get("param1"));
                subDy.set("fieldissyspreset", false);
                subDy.set("seq", seq);
            }
        }
        // Second pass over every rule entry, including those added above; the item handling
        // repeats the first pass, but inputNumber is read from the entry's inputobject.
        DynamicObjectCollection dynamicObjectCollection = ruleDy.getDynamicObjectCollection("entryentity");
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            if (dynamicObject == null) {
                continue;
            }
            Long id = dynamicObject.getLong("inputobject.id");
            List<DynamicObject> dynamicObjects = map.get(id);
            if (dynamicObjects == null) {
                continue;
            }
            DynamicObjectCollection subEntryEntity = dynamicObject.getDynamicObjectCollection("subentryentity");
            for (DynamicObject item : dynamicObjects) {
                String inputNumber = dynamicObject.getString("inputobject.numberx");
                long itemId = item.getLong("id");
                List<DynamicObject> existItemDys = subEntryEntity.stream()
                        .filter(entry -> entry.getLong("fieldid.id") == itemId)
                        .collect(Collectors.toList());
                DynamicObject subDy = WTCCollections.isNotEmpty(existItemDys) ? existItemDys.get(0) : subEntryEntity.addNew();
                int seq = WTCCollections.isNotEmpty(existItemDys) ? existItemDys.get(0).getInt("seq") : subEntryEntity.size() + 1;
                subDy.set("fieldid", item);
                String key = item.getString("numberx");
                if (isCustomGroup(item)) {
                    key = inputNumber + "." + item.getString("number");
                } else if (key.matches(REPEAT_NUMBERX_SUFFIX) && !idToParamInfoMap.get(sourceSceneId).containsKey(key)) {
                    key = key.substring(0, key.length() - 5);
                }
                if (!idToParamInfoMap.get(sourceSceneId).containsKey(key)) {
                    continue;
                }
                Map<String, String> paramInfo = idToParamInfoMap.get(sourceSceneId).get(key);
                if (HRStringUtils.isNotEmpty(paramInfo.get("displayName"))) {
                    try {
                        Map<String, String> nameMap = SerializationUtils.fromJsonString(paramInfo.get("displayName"), Map.class);
                        subDy.set("fielddisplayname", LocaleString.fromMap(nameMap));
                    } catch (Exception ignore) {
                        subDy.set("fielddisplayname", new LocaleString(paramInfo.get("displayName")));
                    }
                } else {
                    subDy.set("fielddisplayname", null);
                }
                subDy.set("param1", paramInfo.get("param1"));
                subDy.set("fieldissyspreset", false);
                subDy.set("seq", seq);
            }
        }
    }

    /**
     * True when the item's parent is none of the eight fixed groups, which means it belongs to a
     * group created for a dynamicObject input.
     */
    private boolean isCustomGroup(DynamicObject itemDy) {
        long parentId = itemDy.getLong("parent");
        return Lists.newArrayList(PreDataRetrievalGroup.CT_1300_S, PreDataRetrievalGroup.CT_1301_S,
                        PreDataRetrievalGroup.CT_1302_S, PreDataRetrievalGroup.CT_1303_S,
                        PreDataRetrievalGroup.CT_1304_S, PreDataRetrievalGroup.CT_1305_S,
                        PreDataRetrievalGroup.CT_1306_S, PreDataRetrievalGroup.CT_1307_S).stream()
                .noneMatch(id -> id == parentId);
    }

    /**
     * Builds items and groups for every non-preset input of the scene, appending to the two
     * caller-owned lists.
     */
    private void buildRetrievalItem(DynamicObject sceneDy, List<DynamicObject> dyItemList,
                                    List<DynamicObject> dyGroupList, long sourceSceneId, Map<String, List<Long>> numberxMap) {
        DynamicObjectCollection dynamicObjects = sceneDy.getDynamicObjectCollection("sceneinputparams");
        for (DynamicObject dynamicObject : dynamicObjects) {
            boolean isPreset = dynamicObject.getBoolean("inputissyspreset");
            if (isPreset) {
                continue;
            }
            buildRetrieval(dynamicObject, dyItemList, dyGroupList, sourceSceneId, numberxMap);
        }
    }

    /**
     * Builds or reuses the item for one input. Basic types and basedata give one item under a
     * fixed group via setField. dynamicObject gives a group named after the input and one item per
     * resolvable field listed in inputdynprop. Unknown types add nothing.
     */
    private void buildRetrieval(DynamicObject dynamicObject, List<DynamicObject> dyItemList, List<DynamicObject> dyGroupList,
                                long sourceSceneId, Map<String, List<Long>> numberxMap) {
        String inputType = dynamicObject.getString("inputparamstype");
        // A fresh item is generated for every call; only setField uses it, and only when no
        // existing item matches.
        DynamicObject dyItem = sceneBaseHelper.generateEmptyDynamicObject();
        switch (inputType) {
            case "string": {
                long groupId = sceneToBasePropertyGroupIdMap.get(sourceSceneId);
                setField(dyItem, dynamicObject, "string", groupId, dyItemList, sourceSceneId, numberxMap);
                break;
            }
            case "number": {
                long groupId = sceneToBasePropertyGroupIdMap.get(sourceSceneId);
                setField(dyItem, dynamicObject, "number", groupId, dyItemList, sourceSceneId, numberxMap);
                // These extra settings are written to dyItem after setField. When setField reuses
                // an existing item, dyItem is not added to the list, so the reused item keeps its
                // stored values.
                dyItem.set("scale", "6");
                dyItem.set("tailprocessing", "1");
                break;
            }
            case "boolean": {
                long groupId = sceneToBasePropertyGroupIdMap.get(sourceSceneId);
                setField(dyItem, dynamicObject, "boolean", groupId, dyItemList, sourceSceneId, numberxMap);
                break;
            }
            case "date": {
                long groupId = sceneToBasePropertyGroupIdMap.get(sourceSceneId);
                setField(dyItem, dynamicObject, "date", groupId, dyItemList, sourceSceneId, numberxMap);
                dyItem.set("dateformat", dynamicObject.getString("inputdateformat"));
                break;
            }
            case "enum": {
                long groupId = sceneToBasePropertyGroupIdMap.get(sourceSceneId);
                setField(dyItem, dynamicObject, "enum", groupId, dyItemList, sourceSceneId, numberxMap);
                dyItem.set("combofield", dynamicObject.getString("inputcombo"));
                dyItem.set("multiple", dynamicObject.get("inputmultiple"));
                break;
            }
            case "basedata": {
                // Basedata inputs go under the base data group with type dynamicObject, so
                // setField gives them number id.
                long groupId = sceneToBaseDataGroupIdMap.get(sourceSceneId);
                setField(dyItem, dynamicObject, "dynamicObject", groupId, dyItemList, sourceSceneId, numberxMap);
                dyItem.set("belongobj", dynamicObject.getDynamicObject("inputobject"));
                dyItem.set("multiple", dynamicObject.get("inputmultiple"));
                break;
            }
            case "dynamicObject":
                DynamicObject retrievalGroup = retrievalGroupHelper.generateEmptyDynamicObject();
                // Group lookup is by numberx equal to the input number. A found group is moved
                // under PRE_RULE_SCENE_CONDITION_ID and saved again with the new items.
                DynamicObject existGroupDy = retrievalGroupHelper.loadDynamicObject(new QFilter[]{new QFilter("numberx", "=", dynamicObject.getString("inputnumber"))});
                if (existGroupDy == null) {
                    retrievalGroup.set("id", IDService.get().genLongId());
                    retrievalGroup.set("numberx", dynamicObject.getString("inputnumber"));
                    retrievalGroup.set("number", dynamicObject.getString("inputnumber"));
                    retrievalGroup.set("name", dynamicObject.getString("inputname"));
                    retrievalGroup.set("orinumber", dynamicObject.getString("inputnumber"));
                    retrievalGroup.set("oriname", dynamicObject.getLocaleString("inputname"));
                    retrievalGroup.set("enable", "1");
                    retrievalGroup.set("status", "C");
                    retrievalGroup.set("grouptype", "1");
                    retrievalGroup.set("category", "3");
                    retrievalGroup.set("creator", RequestContext.get().getCurrUserId());
                    retrievalGroup.set("type", "dynamicObject");
                    retrievalGroup.set("parent", PRE_RULE_SCENE_CONDITION_ID);
                    dyGroupList.add(retrievalGroup);
                } else {
                    existGroupDy.set("parent", PRE_RULE_SCENE_CONDITION_ID);
                    retrievalGroup = existGroupDy;
                    dyGroupList.add(retrievalGroup);
                }
                String dynProp = dynamicObject.getString("inputdynprop");
                List<Map<String, String>> maps = SerializationUtils.fromJsonStringToList(dynProp, Map.class);
                DynamicObject object = dynamicObject.getDynamicObject("inputobject");
                String belongObjId = object.getString("id");
                IDataEntityProperty property = null;
                MainEntityType dataEntityType = getMainEntityType(belongObjId);
                for (Map<String, String> map : maps) {
                    // Unlike setField, this code joins its parts with $, and the prefix already
                    // ends in $, so prefix QT$, input abc, object obj and field f give
                    // CT$A$A$QT$$abc$obj$f.
                    String unicode = "CT$A$A$" + sceneToUnicodePrefixMap.get(sourceSceneId) + "$" + dynamicObject.getString("inputnumber") + '$' + dynamicObject.getString("inputobject.id") + '$' + map.get("Name");
                    String numberx = map.get("Name");
                    DynamicObject dynamicObjectItem = sceneBaseHelper.loadDynamicObject(new QFilter[]{new QFilter("uniquecode", "=", unicode),
                            new QFilter("parent", "=", retrievalGroup.getLong("id"))});
                    // An item from an earlier run, matched by uniquecode under this group, is
                    // updated in place and a new one is not created.
                    if (dynamicObjectItem != null) {
                        numberx = getUniqueNumberX(numberxMap, numberx, dynamicObjectItem.getLong("id"), dynamicObjectItem.getString("numberx"));
                        dynamicObjectItem.set("numberx", numberx);
                        dynamicObjectItem.set("parent", retrievalGroup.getLong("id"));
                        dynamicObjectItem.set("uniquecode", unicode);
                        if (HRStringUtils.isEmpty(dynamicObjectItem.getString("assigntype"))) {
                            dynamicObjectItem.set("assigntype", "1");
                        }
                        dynamicObjectItem.set("sourcetag", "2");
                        dyItemList.add(dynamicObjectItem);
                        continue;
                    }
                    DynamicObject dyRItem = sceneBaseHelper.generateEmptyDynamicObject();
                    dyRItem.set("id", IDService.get().genLongId());
                    // The id is registered in numberxMap here, before the property check below can
                    // skip the item.
                    numberx = getUniqueNumberX(numberxMap, numberx, dyRItem.getLong("id"), null);
                    dyRItem.set("belongobj", dynamicObject.getDynamicObject("inputobject"));
                    dyRItem.set("numberx", numberx);
                    dyRItem.set("name", map.get(SCENE_FNAME));
                    dyRItem.set("number", map.get(SCENE_NAME));
                    dyRItem.set("parent", retrievalGroup.getLong("id"));
                    dyRItem.set("way", "2");
                    dyRItem.set("enable", "1");
                    dyRItem.set("status", "C");
                    dyRItem.set("uniquecode", unicode);
                    dyRItem.set("orinumber", map.get(SCENE_NAME));
                    dyRItem.set("oriname", map.get(SCENE_FNAME));
                    // property keeps its previous value only when the entity type is null, and
                    // then it stays null, so every field of the input is skipped.
                    if (null != dataEntityType) {
                        DataEntityPropertyCollection properties = dataEntityType.getProperties();
                        property = properties.get(map.get(SCENE_NAME));
                    }
                    // Fields not found in the entity metadata are skipped, so the new item is not
                    // added to the list.
                    if (null == property) {
                        continue;
                    }
                    String fieldType = getFieldTypeFromProperty(property);
                    if ("number".equals(fieldType)) {
                        dyRItem.set("scale", "6");
                        dyRItem.set("tailprocessing", "1");
                    }
                    dyRItem.set("type", fieldType);
                    dyRItem.set("category", "1");
                    dyRItem.set("creator", RequestContext.get().getCurrUserId());
                    dyRItem.set("assigntype", "1");
                    dyRItem.set("sourcetag", "2");
                    dyItemList.add(dyRItem);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null instead of throwing when the entity type cannot be resolved; callers then skip
     * every field of that input.
     */
    private MainEntityType getMainEntityType(String belongObjId) {
        MainEntityType dataEntityType = null;
        try {
            dataEntityType = RetrievalUtil.getDataEntityType(belongObjId);
        } catch (Exception ignore) {
        }
        return dataEntityType;
    }

    /**
     * Reuses the first item with the same uniquecode under groupId, updating its numberx, parent,
     * sourcetag and an empty assigntype; otherwise it fills dyItem as a new item. Either way
     * exactly one item is added to dyItemList.
     */
    private void setField(DynamicObject dyItem, DynamicObject dynamicObject, String type,
                          Long groupId, List<DynamicObject> dyItemList, long sourceSceneId, Map<String, List<Long>> numberxMap) {
        // No separator follows the prefix, so prefix TP$ and input abc give CT$A$A$TP$abc.
        String unicode = "CT$A$A$" + sceneToUnicodePrefixMap.get(sourceSceneId) + dynamicObject.getString("inputnumber");
        String numberx = dynamicObject.getString("inputnumber");
        DynamicObject[] existItemDys = sceneBaseHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("uniquecode", "=", unicode),
                new QFilter("parent", "=", groupId)});
        if (existItemDys != null && existItemDys.length > 0) {
            numberx = getUniqueNumberX(numberxMap, numberx, existItemDys[0].getLong("id"), existItemDys[0].getString("numberx"));
            existItemDys[0].set("numberx", numberx);
            existItemDys[0].set("parent", groupId);
            existItemDys[0].set("uniquecode", unicode);
            if (HRStringUtils.isEmpty(existItemDys[0].getString("assigntype"))) {
                existItemDys[0].set("assigntype", "1");
            }
            existItemDys[0].set("sourcetag", "2");
            dyItemList.add(existItemDys[0]);
            return;
        }
        dyItem.set("id", IDService.get().genLongId());
        numberx = getUniqueNumberX(numberxMap, numberx, dyItem.getLong("id"), null);
        dyItem.set("numberx", numberx);
        // Basedata items are numbered id so their path reaches the referenced record's id; other
        // items use their numberx as number.
        String number = "dynamicObject".equals(type) ? "id" : numberx;
        dyItem.set("number", number);
        dyItem.set("orinumber", number);
        dyItem.set("oriname", dynamicObject.getString("inputname"));
        dyItem.set("enable", "1");
        dyItem.set("status", "C");
        dyItem.set("name", dynamicObject.getString("inputname"));
        dyItem.set("uniquecode", unicode);
        dyItem.set("way", "2");
        dyItem.set("type", type);
        dyItem.set("parent", groupId);
        dyItem.set("creator", RequestContext.get().getCurrUserId());
        dyItem.set("category", "1");
        dyItem.set("assigntype", "1");
        dyItem.set("sourcetag", "2");
        dyItemList.add(dyItem);
    }

    /**
     * Returns a numberx for item id and records it in numberxMap. For example, with map {abc:[7]},
     * a new item (oldNumberx null) asking for abc gets abc_ plus four random digits from 1000 to
     * 9999. Item 7 with oldNumberx abc keeps abc because only one id uses it.
     */
    private String getUniqueNumberX(Map<String, List<Long>> numberxMap, String numberx, long id, String oldNumberx) {
        // A numberx that already carries a random suffix is kept as is and is not recorded again.
        if (null != oldNumberx && oldNumberx.matches(REPEAT_NUMBERX_SUFFIX)) {
            return oldNumberx;
        }
        // A suffix is added when the value is taken and either several ids share it including this
        // one, or the item is new.
        if (numberxMap.containsKey(numberx) && ((numberxMap.get(numberx).size() > 1 && numberxMap.get(numberx).contains(id)) || null == oldNumberx)) {
            // Cut to 45 characters before the 5-character suffix, so the result has at most 50
            // characters.
            numberx = numberx.length() > 45 ? numberx.substring(0, 45) : numberx;
            numberx = numberx + "_" + (random.nextInt(9000) + 1000);
        }
        // The returned value is recorded with this id so later calls in the same run see it as
        // taken.
        if (!numberxMap.containsKey(numberx)) {
            numberxMap.put(numberx, new ArrayList<>(1));
        }
        numberxMap.get(numberx).add(id);
        return numberx;
    }

    /**
     * Maps a metadata property to the item type names used here, checking in this order with the
     * first match winning. Time properties count as number, and any unlisted property type falls
     * back to string.
     */
    private String getFieldTypeFromProperty(IDataEntityProperty property) {
        String fieldType;
        if (property instanceof TimeProp) {
            fieldType = "number";
        } else if (property instanceof BooleanProp) {
            fieldType = "boolean";
        } else if (property instanceof TextProp
                || property instanceof AdminDivisionProp) {
            fieldType = "string";
        } else if (property instanceof ComboProp) {
            fieldType = "enum";
        } else if (property instanceof DateTimeProp) {
            fieldType = "date";
        } else if (property instanceof DecimalProp) {
            fieldType = "number";
        } else if (property instanceof BasedataProp) {
            fieldType = "dynamicObject";
        } else {
            fieldType = "string";
        }
        return fieldType;
    }

    /**
     * Writes one row per entry in a single batch on the wtc route. An empty list writes nothing.
     */
    private void insertLog(List<ChangeValueLogVo> changeValueLogVoList, String type) {
        if (WTCCollections.isEmpty(changeValueLogVoList)) {
            return;
        }
        // One global id per row, used in the same order as the list.
        long[] ids = DB.genGlobalLongIds(changeValueLogVoList.size());
        List<Object[]> logParamList = new ArrayList<>(changeValueLogVoList.size());
        // All rows of one batch share the same timestamp.
        Date modifyTime = new Date();
        for (int i = 0; i < changeValueLogVoList.size(); i++) {
            ChangeValueLogVo value = changeValueLogVoList.get(i);
            Object[] param = new Object[7];
            param[0] = ids[i];
            param[1] = value.getNumber();
            param[2] = value.getEntryId();
            param[3] = value.getOldValue();
            param[4] = value.getNewValue();
            param[5] = type;
            param[6] = modifyTime;
            logParamList.add(param);
        }
        // Rows go to the wtc database route; the log prints the batch result count and the
        // generated ids.
        DBRoute wtcDbRoute = new DBRoute("wtc");
        int[] batch = HRDBUtil.executeBatch(wtcDbRoute, INSERT_SQL, logParamList);
        LOG.info("SceneToRetrievalItemUpgradeService.upgrade t_wtbd_sceneinputlog is success size:{}", batch.length);
        LOG.info("SceneToRetrievalItemUpgradeService.upgrade t_wtbd_sceneinputlog is :{}", ids);
    }


}
