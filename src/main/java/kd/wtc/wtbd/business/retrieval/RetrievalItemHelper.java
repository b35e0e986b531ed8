/*
 * Holds static lookups and updates on retrieval item records (wtbd_scenefieldcfg) and a scan of
 * formula sets (wtp_formulaset). Every public method runs its own queries through the two service
 * helpers held in static fields, and no other state carries over between calls. The methods return
 * the group ids that hold category-1 items, read an item's owning config, reassign which items
 * point to a config, find the formulas whose dependency strings contain given unicode values, and
 * look up existing items by name or code for duplicate checks.
 */
package kd.wtc.wtbd.business.retrieval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 取数项目Helper
 *
 */
public class RetrievalItemHelper {

    /**
     * Shared by all static methods and created once when the class loads.
     */
    private final static HRBaseServiceHelper itemHelper = new HRBaseServiceHelper("wtbd_scenefieldcfg");
    private final static HRBaseServiceHelper formulaSetServiceHelper = HRBaseServiceHelper.create("wtp_formulaset");

    /**
     * The private constructor keeps the class from being instantiated, since all of its methods
     * are static.
     */
    private RetrievalItemHelper() {
    }

    /**
     * 获取取数项存在分组中的分组ids
     *
     * @return 取数项有被使用在分组中分组ids
     */
    public static List<Long> getGroupIdsHasItems() {
        // 取数分类必须为取数项
        DynamicObject[] retrievalItems = itemHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("category", "=", "1")});
        // The set collapses items that share a parent into one group id, so the list holds no
        // duplicates and its order is not defined.
        Set<Long> hasItemGroups = Arrays.stream(retrievalItems)
                .map(item -> item.getLong("parent.id"))
                .collect(Collectors.toSet());
        return new ArrayList<>(hasItemGroups);
    }

    /**
     * 根据取数项主键，获取取数项的所属配置项
     *
     * @param id 取数项ID
     * @return 所属配置项 id
     */
    public static long getConfigIdById(Long id) {
        String fields = "id,config";
        // Only id and config are queried, and the result is the id of the referenced config.
        DynamicObject dy = itemHelper.queryOne(fields,
                new QFilter[]{new QFilter("id", "in", id)});
        return dy.getLong("config.id");
    }

    /**
     * 更新取数项的所属配置（取数分类必须为取数项）
     *
     * @param configId      配置项主键
     * @param newestItemIds 配置项下最新的取数项集合
     */
    public static void updateItemConfigIdField(Long configId, List<Long> newestItemIds) {
        // Reassignment runs in two phases: first every item that points to this config is
        // detached, then the new ids are attached. Example: config 7 holds items 1 and 2, and
        // newest is [2,3]; items 1 and 2 are cleared, then 2 and 3 are set to 7, so item 1 ends
        // with no config.
        QFilter qFilter = new QFilter("config.id", "=", configId);
        DynamicObject[] itemDys = itemHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        // 清除配置
        if (itemDys.length > 0) {
            Arrays.stream(itemDys).forEach(item -> item.set("config",
                    null));
            itemHelper.save(itemDys);
        }
        // With a null or empty list only the clearing phase runs, and the config is left with no
        // items.
        if (WTCCollections.isNotEmpty(newestItemIds)) {
            QFilter uqFilter = new QFilter("id", "in", newestItemIds);
            DynamicObject[] upItemDys = itemHelper.loadDynamicObjectArray(new QFilter[]{uqFilter});
            // Items are set to this config whatever config they held before, so an item taken from
            // another config moves here.
            Arrays.stream(upItemDys).forEach(item -> item.set("config", configId));
            itemHelper.save(upItemDys);
        }
    }

    /**
     * 检查是否被公式使用，返回id与公式名称的映射
     * @param idToUnicodeMap unicode集合
     * @return id和公式名称的映射
     */
    public static Map<Long,String> checkUsedByFormula(Map<Long,String> idToUnicodeMap){
        Map<Long,String> idToFormulaSetNameMap = new HashMap<>(idToUnicodeMap.size());
        // All formula sets are loaded once, with no filter, and reused for every entry in the map.
        DynamicObject[] formulaSetDys = formulaSetServiceHelper.queryOriginalArray("name,dependentcalitem,dependentcalitemforfunc", new QFilter[0]);
        for(Map.Entry<Long,String> entry : idToUnicodeMap.entrySet()){
            DynamicObject matchedDy = checkUsedByFormula(entry.getValue(), formulaSetDys);
            // Only the first matching formula name is recorded for each id, and ids with no match
            // are left out of the result.
            if(matchedDy != null){
                idToFormulaSetNameMap.put(entry.getKey(), matchedDy.getString("name"));
            }
        }
        return idToFormulaSetNameMap;
    }

    /**
     * 检查是否被公式影响
     * @param unicode unicode
     * @param formulaSetDys formulaSetDys
     * @return 匹配的公式，未匹配时返回null
     */
    private static DynamicObject checkUsedByFormula(String unicode, DynamicObject[] formulaSetDys){
        for (DynamicObject formulaSetDy : formulaSetDys) {
            String dependentCalItemStr = formulaSetDy.getString("dependentcalitem");
            // The test is a plain substring check on the dependency string, tried first on
            // dependentcalitem and then on dependentcalitemforfunc.
            if(HRStringUtils.isNotEmpty(dependentCalItemStr) && dependentCalItemStr.contains(unicode)){
                return formulaSetDy;
            }
            String dependentCalItemForFuncStr = formulaSetDy.getString("dependentcalitemforfunc");
            if(HRStringUtils.isNotEmpty(dependentCalItemForFuncStr) && dependentCalItemForFuncStr.contains(unicode)){
                return formulaSetDy;
            }
        }
        return null;
    }

    /**
     * 检查配置项 - 名称是否重复
     *
     * @param names     名称
     * @param categories 支持的分类集合
     *
     * @return 重复的名称与数据的映射
     */
    public static Map<String, DynamicObject> checkNameUnique(List<String> names, List<String> categories) {
        // 检查是否有重复名称
        if (WTCCollections.isNotEmpty(names) && WTCCollections.isNotEmpty(categories)) {
            // Names and categories are combined with AND, so only items in one of the given
            // categories count as duplicates.
            QFilter qFilter = new QFilter("name", "in", names);
            qFilter.and("category", "in", categories);
            DynamicObject[] itemDys = itemHelper.queryOriginalArray("id,name",
                    new QFilter[]{qFilter});
            if (itemDys.length == 0) { return Collections.emptyMap(); }
            Map<String, DynamicObject> nameToDyMap = new HashMap<>(itemDys.length);
            // When several stored items share a name, the last one read becomes the value for that
            // name.
            for (DynamicObject dy : itemDys) { nameToDyMap.put(dy.getString("name"), dy);
            }
            return nameToDyMap;
        } else {
            return Collections.emptyMap();
        }
    }


    /**
     * 检查配置项 - 标识是否重复
     *
     * @param codes 标识
     * @return 重复的标识与数据的映射
     */
    public static Map<String, DynamicObject> checkCodeUnique(Set<String> codes) {
        // 检查是否有重复标识
        if (WTCCollections.isNotEmpty(codes)) {
            // Codes are matched on the numberx field in any category, and the map is keyed by that
            // same field, so a later item with the same code overwrites an earlier one.
            QFilter qFilter = new QFilter("numberx", "in", codes);
            DynamicObject[] itemDys = itemHelper.queryOriginalArray("id,numberx,name",
                    new QFilter[]{qFilter});
            if (itemDys.length == 0) { return Collections.emptyMap(); }
            Map<String, DynamicObject> codeToDyMap = new HashMap<>(itemDys.length);
            for (DynamicObject dy : itemDys) { codeToDyMap.put(dy.getString("numberx"), dy);
            }
            return codeToDyMap;
        } else {
            // A null or empty code set gets an empty map without any query.
            return Collections.emptyMap();
        }
    }


}
