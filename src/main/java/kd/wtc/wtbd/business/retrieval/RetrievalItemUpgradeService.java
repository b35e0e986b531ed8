/*
 * Migrates retrieval-item data in three steps run by upgrade(). First, existing rows of
 * wtbd_scenefieldcfg that lack numberx get defaults and a generated unique code. Second, every
 * category and element of wtp_calelement not already present by id is copied in as a retrieval
 * item. Third, every rule in wtbd_scenerulecfg gets preset flags and has missing field references
 * filled. The item array loaded in the first step is passed to the second, so that rows whose id
 * already exists are skipped. The rule step reads items back by parent id, so it must run after
 * the copied elements are saved.
 */
package kd.wtc.wtbd.business.retrieval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.common.constants.retrieval.RetrievalItemConstants;
import kd.wtc.wtbd.common.constants.retrieval.RetrievalItemTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 取数管理-取数项目升级服务类
 */
public class RetrievalItemUpgradeService {
    private static final Log LOG = LogFactory.getLog(RetrievalItemUpgradeService.class);
    /**
     * Helpers for the item, calculation element and rule entities, shared by all methods; each
     * step loads its whole table through them with an empty filter array.
     */
    private final static HRBaseServiceHelper itemHelper = new HRBaseServiceHelper("wtbd_scenefieldcfg");
    private final static HRBaseServiceHelper calElementHelper = new HRBaseServiceHelper("wtp_calelement");
    private final static HRBaseServiceHelper ruleHelper = new HRBaseServiceHelper("wtbd_scenerulecfg");

    /**
     * 升级取数项目数据
     */
    public void upgrade() {
        LOG.info("升级取数项目开始。");
        // The order matters: copying elements needs the ids returned by this step, and resolving
        // rule field ids queries items that the copy step has just saved.
        DynamicObject[] oldItemDys = this.upgradeOldData();
        this.upgradeCalElement(oldItemDys);
        this.upgradeRetrievalRule();
        LOG.info("升级取数项目结束。");
    }

    /**
     * 升级已有取数项数据，增量生成新字段值（唯一码、扩展编码等）
     */
    private DynamicObject[] upgradeOldData() {
        DynamicObject[] allItemDyArr = itemHelper.loadDynamicObjectArray(new QFilter[0]);
        // Links each item to the item whose id equals its parent.id; items with no matching row
        // stay out of the map and later get a unique code without a parent part. The inner stream
        // scans the whole array for every row, so the work grows with the square of the row count.
        Map<Long, DynamicObject> parentMap = new HashMap<>(allItemDyArr.length);
        for (DynamicObject dy : allItemDyArr) {
            long parentId = dy.getLong("parent.id");
            Optional<DynamicObject> parentOpl = Arrays.stream(allItemDyArr)
                    .filter(item -> parentId == item.getLong("id")).findFirst();
            parentOpl.ifPresent(dynamicObject ->
                    parentMap.put(dy.getLong("id"), dynamicObject));
        }

        // Only rows with an empty numberx are touched, and each of them ends up with numberx set,
        // so a second run finds nothing left to change.
        List<DynamicObject> itemDys = Arrays.stream(allItemDyArr)
                .filter(item -> HRStringUtils.isEmpty(item.getString("numberx")))
                .collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(itemDys)) {
            for (DynamicObject dy : itemDys) {
                Long id = dy.getLong("id");
                // Category "1" rows also get grouptype, way and numeric precision defaults; any
                // other category only gets the unique code and numberx.
                if (HRStringUtils.equals(dy.getString("category"), "1")) {
                    //取数项为项目数据
                    if (HRStringUtils.isEmpty(dy.getString("grouptype"))) {
                        dy.set("grouptype", "1");
                    }
                    if (HRStringUtils.isEmpty(dy.getString("way"))) {
                        // System preset rows get way "3", all others "2".
                        dy.set("way", dy.getBoolean("issyspreset") ? "3" : "2");
                    }
                    if (HRStringUtils.isEmpty(dy.getString("uniquecode"))) {
                        String uuid;
                        if (parentMap.containsKey(id)) {
                            // Parts are joined with "$", so parent number P01 and own number X02
                            // give CT$A$A$P01$X02, while a row without a parent and number X02
                            // gives CT$A$A$X02.
                            uuid = String.join("$", "CT$A$A",
                                    parentMap.get(id).getString("number"),
                                    dy.getString("number"));
                        } else {
                            uuid = String.join("$", "CT$A$A",
                                    dy.getString("number"));
                        }
                        dy.set("uniquecode", uuid);
                    }
                    // Numeric rows get scale "6" and tail processing "1" even when they already
                    // held other values.
                    if (HRStringUtils.equals("number", dy.getString("type"))) {
                        dy.set("scale", "6");
                        dy.set("tailprocessing", "1");
                    }
                    //扩展编码赋值
                    if (HRStringUtils.isEmpty(dy.getString("numberx"))) {
                        dy.set("numberx", dy.getString("number"));
                    }
                } else {
                    //取数项为非项目数据
                    if (HRStringUtils.isEmpty(dy.getString("uniquecode"))) {
                        String uuid;
                        if (parentMap.containsKey(id)) {
                            uuid = String.join("$", "CT$A$A",
                                    parentMap.get(id).getString("number"),
                                    dy.getString("number"));
                        } else {
                            uuid = String.join("$", "CT$A$A",
                                    dy.getString("number"));
                        }
                        dy.set("uniquecode", uuid);
                    }
                    //扩展编码赋值
                    if (HRStringUtils.isEmpty(dy.getString("numberx"))) {
                        dy.set("numberx", dy.getString("number"));
                    }
                }
            }

            // Only the changed rows are written back; the returned array still holds every loaded
            // row, including those whose numberx was already set.
            itemHelper.update(itemDys.toArray(new DynamicObject[0]));
        }

        return allItemDyArr;
    }

    /**
     * 计算要素转换升级后取数项
     *
     * @param oldItemDys 旧取数项数据
     */
    private void upgradeCalElement(DynamicObject[] oldItemDys) {
        // Keyed by id because copied rows keep the element's own id, so an element whose id is
        // already an item id counts as migrated and is skipped below.
        Map<Long, DynamicObject> oldItemMap = new HashMap<>(oldItemDys.length);
        Arrays.stream(oldItemDys).forEach(item -> oldItemMap.put(item.getLong("id"), item));
        MainEntityType metaType = MetadataServiceHelper.getDataEntityType("wtbd_scenefieldcfg");
        DynamicObject[] allElements = calElementHelper.loadDynamicObjectArray(new QFilter[0]);
        List<DynamicObject> categoryDys = Arrays.stream(allElements)
                .filter(element -> element.getString("eletype").equals("1")).collect(Collectors.toList());
        List<DynamicObject> sortedCategoryDys = new ArrayList<>(categoryDys.size());
        // 获取排序后的分类队列
        this.getSortedCategoryQueue(sortedCategoryDys, 0L, categoryDys);

        Set<Long> aeCategoryIds = new HashSet<>(categoryDys.size());
        // The AE category and all its descendants form the set used further down to decide the way
        // of system preset elements.
        Optional<DynamicObject> aeOpl = categoryDys.stream()
                .filter(element -> HRStringUtils.equals("AE", element.getString("number"))).findFirst();
        if (aeOpl.isPresent()) {
            List<DynamicObject> aeCategoryDys = new ArrayList<>(categoryDys.size());
            aeCategoryDys.add(aeOpl.get());
            this.getSortedCategoryQueue(aeCategoryDys, aeOpl.get().getLong("id"), categoryDys);
            aeCategoryIds = aeCategoryDys.stream().map(element -> element.getLong("id"))
                    .collect(Collectors.toSet());
        }

        LOG.info("upgradeCalElement: sortedCategoryDys: " + sortedCategoryDys.stream().map(element -> element.getLong("id"))
                .collect(Collectors.toList()));
        // Categories are saved one at a time in queue order, so each one is saved after its
        // parent.
        for (DynamicObject categoryDy : sortedCategoryDys) {
            if (oldItemMap.containsKey(categoryDy.getLong("id"))) {
                continue;
            }
            long id = categoryDy.getLong("id");
            DynamicObject dy = new DynamicObject(metaType);
            dy.set("category", "3");
            // The category whose id equals CALELEMENT_OF_ATTRESULT gets group type "3"; every
            // other category gets "2".
            dy.set("grouptype", RetrievalItemConstants.CALELEMENT_OF_ATTRESULT
                    .longValue() == id ? "3" : "2");
            dy.set("uniquecode", categoryDy.getString("uniquecode"));
            dy.set("calctype", "2");
            dy.set("id", categoryDy.getLong("id"));
            dy.set("number", categoryDy.getString("number"));
            dy.set("numberx", categoryDy.getString("number"));
            dy.set("longnumber", categoryDy.getString("longnumber"));
            dy.set("fullname", categoryDy.getString("fullname"));
            dy.set("name", categoryDy.get("name"));
            dy.set("level", categoryDy.get("level"));
            dy.set("isleaf", categoryDy.get("isleaf"));
            dy.set("parent", categoryDy.getLong("parent.id"));
            dy.set("description", categoryDy.get("description"));
            dy.set("issyspreset", categoryDy.get("issyspreset"));
            dy.set("enable", categoryDy.get("enable"));
            dy.set("status", categoryDy.get("status"));
            dy.set("creator", categoryDy.get("creator"));
            // BI and AE are pinned to index 1 and 2; other categories keep their element index.
            if (HRStringUtils.equals("BI", categoryDy.getString("number"))) {
                dy.set("index", 1);
            } else if (HRStringUtils.equals("AE", categoryDy.getString("number"))) {
                dy.set("index", 2);
            } else {
                dy.set("index", categoryDy.get("index"));
            }
            LOG.info("upgradeCalElement: category: " + dy.getLong("id"));
            itemHelper.saveOne(dy);
        }

        // Elements of type "2" become category "1" items and are saved in a single batch after all
        // categories.
        List<DynamicObject> itemDys = Arrays.stream(allElements)
                .filter(element -> element.getString("eletype").equals("2")).collect(Collectors.toList());
        List<DynamicObject> savedDys = new ArrayList<>(itemDys.size());
        for (DynamicObject itemDy : itemDys) {
            if (oldItemMap.containsKey(itemDy.getLong("id"))) {
                continue;
            }
            DynamicObject dy = new DynamicObject(metaType);
            dy.set("category", "1");
            dy.set("grouptype", "2");
            // A system preset element under the AE subtree gets way "3", any other preset element
            // gets "1", and a non-preset element gets "2".
            if (itemDy.getBoolean("issyspreset")) {
                dy.set("way", aeCategoryIds.contains(itemDy.getLong("parent.id")) ?
                        "3" : "1");
            } else {
                dy.set("way", "2");
            }
            dy.set("uniquecode", itemDy.getString("uniquecode"));
            // The element's data type is mapped to an item type through RetrievalItemTypeEnum; the
            // scale defaults below apply when that type's stored value is "number".
            RetrievalItemTypeEnum typeEnum = RetrievalItemTypeEnum.formCalElementType(
                    itemDy.getString("datatype"));
            dy.set("type", typeEnum.getDbValue());
            if (HRStringUtils.equals("number", dy.getString("type"))) {
                dy.set("scale", "6");
                dy.set("tailprocessing", "1");
            }
            dy.set("id", itemDy.getLong("id"));
            dy.set("number", itemDy.getString("number"));
            dy.set("longnumber", itemDy.getString("longnumber"));
            dy.set("fullname", itemDy.getString("fullname"));
            dy.set("numberx", itemDy.getString("number"));
            dy.set("name", itemDy.get("name"));
            dy.set("level", itemDy.get("level"));
            dy.set("isleaf", itemDy.get("isleaf"));
            dy.set("index", itemDy.get("index"));
            dy.set("parent", itemDy.getLong("parent.id"));
            dy.set("description", itemDy.get("description"));
            dy.set("issyspreset", itemDy.get("issyspreset"));
            dy.set("enable", itemDy.get("enable"));
            dy.set("status", itemDy.get("status"));
            dy.set("creator", itemDy.get("creator"));
            savedDys.add(dy);
        }
        LOG.info("upgradeCalElement: element: " + savedDys.stream().map(element -> element.getLong("id"))
                .collect(Collectors.toList()));
        itemHelper.save(savedDys.toArray(new DynamicObject[0]));
    }

    /**
     * Fills the passed list in place, sibling group by sibling group: for parent 0 with children A
     * and B, where A has child C, the order is A, B, C. Recursion stops at a parent with no
     * children.
     */
    private void getSortedCategoryQueue(List<DynamicObject> sortedCategoryDys, Long parentId, List<DynamicObject> categoryDys) {
        List<DynamicObject> childDys = categoryDys.stream()
                .filter(category -> category.getLong("parent.id") == parentId).collect(Collectors.toList());
        if (WTCCollections.isEmpty(childDys)) {
            return;
        }
        sortedCategoryDys.addAll(childDys);
        for (DynamicObject childDy : childDys) {
            this.getSortedCategoryQueue(sortedCategoryDys, childDy.getLong("id"), categoryDys);
        }
    }

    private void upgradeRetrievalRule() {
        DynamicObject[] allRules = ruleHelper.loadDynamicObjectArray(new QFilter[0]);
        List<DynamicObject> oldRules = Arrays.stream(allRules).collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(oldRules)) {
            for (DynamicObject rule : oldRules) {
                // Rules without a group type default to "1".
                if (HRStringUtils.isEmpty(rule.getString("grouptype"))) {
                    rule.set("grouptype", "1");
                }
                boolean isSysPreset = rule.getBoolean("issyspreset");
                DynamicObjectCollection entries = rule.getDynamicObjectCollection("entryentity");
                Map<String, Long> fieldIdMap = this.getFieldIdMap(entries);
                // Computed once before the loop: if any entry of a rule is already flagged, no
                // entry or sub-entry is flagged again, so a rerun leaves earlier flags as they
                // are.
                boolean entryPresetProcessed = entries.stream()
                        .anyMatch(entry -> entry.getBoolean("entryispreset"));
                for (DynamicObject entry : entries) {
                    if (isSysPreset && !entryPresetProcessed) {
                        entry.set("entryispreset", Boolean.TRUE);
                    }
                    entry.getDynamicObjectCollection("subentryentity")
                            .forEach(subEntry -> {
                                if (isSysPreset && !entryPresetProcessed) {
                                    subEntry.set("fieldissyspreset", Boolean.TRUE);
                                }
                                // A field id of 0 means no field is linked. The key is the input
                                // object id followed by the field number, so 1001 and "hours" give
                                // "1001hours", matching the keys built in getFieldIdMap. A key
                                // with no match leaves the sub-entry unchanged.
                                if (subEntry.getLong("fieldid.id") == 0) {
                                    String key = entry.getLong("inputobject.id")
                                            + subEntry.getString("fieldnumber");
                                    if (fieldIdMap.containsKey(key)) {
                                        subEntry.set("fieldid", fieldIdMap.get(key));
                                    }
                                }
                            });
                }
            }

            LOG.info("upgradeRetrievalRule: " + oldRules.stream().map(element -> element.getLong("id"))
                    .collect(Collectors.toList()));
            // Every loaded rule is written back, whether or not anything in it changed.
            ruleHelper.update(oldRules.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Runs one query per rule, loading every item whose parent is one of that rule's input
     * objects, and maps parent id plus number to the item id. When two items give the same key,
     * the later one in the loaded array wins.
     */
    private Map<String, Long> getFieldIdMap(DynamicObjectCollection entryEntityColl) {
        Set<Long> inputObjIds = new HashSet<>(16);
        entryEntityColl.forEach(entryEntity -> inputObjIds.add(entryEntity.getLong("inputobject.id")));
        QFilter qFilter = new QFilter("parent", "in", inputObjIds);
        DynamicObject[] inputObjDyArr = itemHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        Map<String, Long> groupMap = new HashMap<>(16);
        Arrays.stream(inputObjDyArr).forEach(inputObjDy -> groupMap.put(
                inputObjDy.getLong("parent.id") + inputObjDy.getString("number"),
                inputObjDy.getLong("id")));
        return groupMap;
    }
}
