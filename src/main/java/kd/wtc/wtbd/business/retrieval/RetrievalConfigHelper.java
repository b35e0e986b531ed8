/*
 * Supports retrieval configs (wtbd_retrievalconfig) and the retrieval items bound to them
 * (wtbd_scenefieldcfg). Checks return a RetrievalItemCheckResultVo with code "0" when nothing is
 * found, "1" for a cycle or "3" for items used by another config, plus the offending names. The
 * cycle check loads each config's referenced item ids and each item's owning config, then overlays
 * the current config's edited selection. It then walks from config to config depth first, keeping
 * the path as a "#"-joined id string. The remaining methods are queries and small mappings used by
 * that check or by callers.
 */
package kd.wtc.wtbd.business.retrieval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.common.enums.retrieval.ConditionFieldTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.ConditionValueTypeEnum;
import kd.wtc.wtbd.common.vo.retrieval.RetrievalItemCheckResultVo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class RetrievalConfigHelper {

    /**
     * 校验批量删除选择的的字段
     *
     * @param fetchItemIds
     * @param fetchConfigId
     * @return
     */
    public static RetrievalItemCheckResultVo checkBatchFetchItemEnableByIds(List<Long> fetchItemIds, long fetchConfigId){
        // The query only returns items bound to some config, so an empty result means nothing
        // selected is in use and code "0" is returned.
        DynamicObjectCollection fetchConfigItems = selectRetrievalItemUsedByIds(fetchItemIds);
        if (WTCCollections.isEmpty(fetchConfigItems)) {
            return new RetrievalItemCheckResultVo("0");
        }
        List<String> relatedItemList = new ArrayList<>(10);
        for (DynamicObject obj : fetchConfigItems) {
            long configId = obj.getLong("config.id");
            // Items bound to the config being edited are allowed; names of items bound to any
            // other config are collected and returned with code "3".
            if (configId > 0 && configId != fetchConfigId) {
                relatedItemList.add(obj.getString("name"));
            }
        }
        if (WTCCollections.isEmpty(relatedItemList)) {
            return new RetrievalItemCheckResultVo("0");
        }


        return new RetrievalItemCheckResultVo("3", relatedItemList);
    }

    /**
     * 获取检索项的数据类型
     *
     * @param dataType 数据类型
     * @param entryType 字段类型
     * @return 数据类型
     */
    public static String getSwitchDataType(String dataType, String entryType) {
        // Only two remappings exist: under "fetchfieldentry" an enum type becomes text, and under
        // "relationentry" a boolean becomes enum. Every other pair returns dataType unchanged.
        if (WTCStringUtils.equals(entryType, "fetchfieldentry")) {
            if (WTCStringUtils.equals(dataType, ConditionFieldTypeEnum.TYPE_ENUM.getCode())) {
                dataType = ConditionFieldTypeEnum.TYPE_TEXT.getCode();
            }
        } else if (WTCStringUtils.equals(entryType, "relationentry")) {
            if (WTCStringUtils.equals(dataType, ConditionFieldTypeEnum.TYPE_BOOLEAN.getCode())) {
                dataType = ConditionFieldTypeEnum.TYPE_ENUM.getCode();
            }
        }
        return dataType;
    }

    /**
     * 校验配置项左树是否存在循环配置的情况
     *
     * @param configId
     * @param configName
     * @param relationItemIdList
     * @param fetchItemIds
     * @return
     */
    public static RetrievalItemCheckResultVo checkFetchConfigItemCycle(long configId, String configName,
                                                                  List<String> relationItemIdList, List<Long> fetchItemIds) {

        // Items bound to other configs are loaded before configId 0 is replaced by the fixed id,
        // so for id 0 the query takes every bound item.
        DynamicObjectCollection fetchConfigItems = selectAllRetrievalItemUsed(configId);

        if (configId == 0) {
            // 新建方案尚无ID，使用占位ID参与校验
            configId = 123456789123456789L;
        }
        Set<Long> configIdSet = new HashSet<>(16);
        Set<Long> enableConfigList = new HashSet<>(10);
        Map<Long, String> configNameMap = new HashMap<>(16);
        configIdSet.add(configId);
        enableConfigList.add(configId);
        configNameMap.put(configId, configName);
        // Loads the stored item lists of all configs, fills configNameMap and adds the enabled
        // ones; the current config's stored list is then replaced by relationItemIdList. The
        // current config is marked enabled beforehand, so its own references are always followed.
        Map<Long, List<String>> allConfigFilterItemMap = assembleAllConfigFilterItemMap(configIdSet, enableConfigList, configNameMap);
        // 添加当前配置中设置的检索项
        allConfigFilterItemMap.put(configId, relationItemIdList);

        // <检索项ID， 对应方案Id>
        Map<String, Long> itemConfigMap = assembleItemConfigMap(fetchConfigItems, configIdSet);

        // The current config's own items override whatever owner the query recorded for them, so
        // the check uses the edited selection both for the items this config owns and for the
        // items it references.
        long finalConfigId = configId;
        fetchItemIds.forEach( item -> itemConfigMap.put(String.valueOf(item), finalConfigId));

        // The configs owning the items this config references are the starting points of the
        // depth-first search.
        Set<Long> curFilterConfigSet = assembleConfigItemMap(relationItemIdList, itemConfigMap);

        List<String> configPathList = new ArrayList<>(10);
        List<Long> errConfigList = new ArrayList<>(10);
        // Worked case: root A references an item owned by B, and B references an item owned by A.
        // The search builds path "A#B", meets A again and sets errConfigList to [A, B], whose
        // names are returned with code "1".
        boolean checkFlag = execCheckCycle(true, configId, configPathList, null,
                curFilterConfigSet, allConfigFilterItemMap, itemConfigMap, errConfigList, enableConfigList);
        if (!checkFlag) {
            return new RetrievalItemCheckResultVo("1",
                    getConfigNameById(errConfigList, configNameMap));
        }
        return new RetrievalItemCheckResultVo("0");
    }

    /**
     * 通过递归校验配置是否有循环引用的情况
     *
     * @param isFirst
     * @param configId
     * @param configPathList
     * @param configPathSb
     * @param curFilterConfigSet
     * @param allConfigFilterItemMap
     * @param itemConfigMap
     * @param errConfigList
     * @return
     */
    private static boolean execCheckCycle(boolean isFirst, long configId, List<String> configPathList,
                                          StringBuilder configPathSb, Set<Long> curFilterConfigSet,
                                          Map<Long, List<String>> allConfigFilterItemMap,
                                          Map<String, Long> itemConfigMap, List<Long> errConfigList, Set<Long> enableConfigList) {

        // configPathSb holds the "#"-joined ids from the root down to the current level; its
        // length on entry is kept so every sibling branch restarts from the same prefix.
        int pathLength = configPathSb == null ? 0 : configPathSb.length();
        for (Long filterConfigId : curFilterConfigSet) {
            if(isFirst){
                // On the first level, every dependency starts a fresh path at the root scheme.
                // Deeper levels go back to the caller's path before each sibling branch.
                configPathSb = new StringBuilder(String.valueOf(configId));
            } else {
                configPathSb.setLength(pathLength);
            }
            // A dependency back to the root counts as a cycle even before the enabled check, and
            // the whole path is reported.
            if(filterConfigId - configId == 0){
                addErrConfig(configPathSb, errConfigList);
                //该方案循环引用，停止后续递归
                return false;
            }

            // Disabled configs are neither followed nor recorded, so a chain through one stops
            // there.
            if (!enableConfigList.contains(filterConfigId)){
                //该方案未启用，不进行后续判断
                continue;
            }
            // The "#"-joined path is compared id by id.
            if (Arrays.asList(configPathSb.toString().split("#")).contains(filterConfigId.toString())) {
                // 存在循环, 将导致死循环的方案
                addErrConfig(configPathSb, errConfigList);
                //该方案循环引用，停止后续递归
                return false;
            }
            configPathSb.append('#').append(filterConfigId);
            List<String> filterItemList = allConfigFilterItemMap.get(filterConfigId);
            // A config with no referenced items ends the branch, and the complete path is kept in
            // configPathList.
            if (WTCCollections.isEmpty(filterItemList)) {
                //无过滤条件代表递归结束
                configPathList.add(configPathSb.toString());
                continue;
            }
            Set<Long> filterConfigSet = assembleConfigItemMap(filterItemList, itemConfigMap);
            // The first cycle found stops the search at every level, so errConfigList receives one
            // path per check.
            boolean flag = execCheckCycle(false, configId, configPathList, configPathSb, filterConfigSet, allConfigFilterItemMap,
                    itemConfigMap, errConfigList, enableConfigList);
            //判断是否循环引用，如果存在，停止后续递归
            if (!flag) {
                return flag;
            }
        }
        return true;
    }

    /**
     * 添加有循环引用的方案
     * @param configPathSb
     * @param errConfigList
     */
    private static void addErrConfig(StringBuilder configPathSb, List<Long> errConfigList) {
        // Every path element is a config id written with String.valueOf, so each piece parses back
        // to a long.
        String[] errConfigArr =configPathSb.toString().split("#");
        // Arrays.asList()不支持add操作,remove操作和set操作。
        List<Long> errConfigs = Arrays.stream(errConfigArr).map(Long::parseLong).collect(Collectors.toList());
        errConfigList.addAll(errConfigs);
    }

    /**
     * 获取方案的配置项
     *
     * @param configIdSet     方案ID
     * @param enableConfigList
     * @param configMap
     * @return <方案id, 配置项集合>
     */
    private static Map<Long, List<String>> assembleAllConfigFilterItemMap(Set<Long> configIdSet, Set<Long> enableConfigList,
                                                                         Map<Long, String> configMap) {
        Map<Long, List<String>> allConfigFilterItemMap = new HashMap<>(16);

        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_retrievalconfig");
        QFilter filter = new QFilter("relationentry.valuetype", "=", ConditionValueTypeEnum.TYPE_FTITEM.getCode());
        DynamicObjectCollection configItemObjs = helper.queryOriginalCollection("id,name,relationentry.comparevalue,enable",
                new QFilter[]{filter});
        for (DynamicObject obj : configItemObjs) {
            long configId = obj.getLong("id");
            // comparevalue may hold one item id or several joined by ";"; both forms end up as
            // separate list elements.
            String itemId = obj.getString("relationentry.comparevalue");
            String configName = obj.getString("name");
            // The list is created before the empty check, so a row with an empty value still gives
            // its config an entry, but that row adds nothing to the id set, the name map or the
            // enabled set.
            List<String> itemList = allConfigFilterItemMap.computeIfAbsent(configId, list -> new ArrayList<>(10));
            if (WTCStringUtils.isEmpty(itemId)) {
                continue;
            }
            if (itemId.contains(";")){
                String[] itemArr = itemId.split(";");
                Collections.addAll(itemList, itemArr);
            }else {
                itemList.add(itemId);
            }
            configIdSet.add(configId);
            configMap.put(configId, configName);
            // Only an enabled scheme joins the enabled set.
            if (WTCStringUtils.equals(obj.getString("enable"), "1")) {
                enableConfigList.add(configId);
            }
        }

        return allConfigFilterItemMap;
    }

    /**
     * 获取所依赖的检索项
     *
     * @param relationItemList
     * @param itemConfigMap
     * @return
     */
    private static Set<Long> assembleConfigItemMap(List<String> relationItemList, Map<String, Long> itemConfigMap) {
        Set<Long> configSet = new HashSet<>(16);
        for (String itemId : relationItemList) {
            // Item ids with no owning config are skipped and the set removes duplicates, e.g.
            // items "11" and "12" both owned by config 5 give {5}.
            Long configId = itemConfigMap.get(itemId);
            if(configId != null){
                configSet.add(configId);
            }
        }
        return configSet;
    }

    private static Map<String,Long> assembleItemConfigMap(DynamicObjectCollection fetchConfigItems, Set<Long> configIdSet) {
        Map<String, Long> itemConfigMap = new HashMap<>(16);
        for (DynamicObject obj : fetchConfigItems) {
            String itemId = obj.getString("id");
            long config = obj.getLong("config.id");
            // If an item id appears in several rows the last row's config wins; configIdSet
            // collects every owning config.
            itemConfigMap.put(itemId, config);
            configIdSet.add(config);
        }
        return itemConfigMap;
    }

    /**
     * 通过检索项配置id 获取检索项il
     *
     * @param fetchConfigId
     * @return
     */
    public static List<Long> getRelatedFetchItemIdByFetchConfigId(Long fetchConfigId) {
        List<Long> codeList = new ArrayList<>(10);
        // The query excludes items bound to the given config, so for a non-zero id the result
        // lists items bound to other configs; null or 0 returns every bound item.
        DynamicObjectCollection dynamicObjects = selectAllRetrievalItemUsed(fetchConfigId);
        if (WTCCollections.isEmpty(dynamicObjects)) {
            return codeList;
        }
        for (DynamicObject obj : dynamicObjects) {
            long fetchItemId = obj.getLong("id");
            if (fetchItemId != 0) {
                codeList.add(fetchItemId);
            }
        }
        return codeList;
    }

    /**
     * 通过Id集合获取配置名称集合
     *
     * @param idList
     * @param configNameMap
     * @return
     */
    public static List<String> getConfigNameById(List<Long> idList, Map<Long , String> configNameMap) {
        List<String> nameList = new ArrayList<>(10);
        // Order and duplicates of idList are kept; an id missing from configNameMap adds null.
        idList.stream().forEach(single -> nameList.add(configNameMap.get(single)));
        return nameList;
    }

    /**
     * 查询检索项列表
     *
     * @param ids
     * @return
     */
    public static DynamicObject[] selectRetrievalItemList(List<Long> ids) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_scenefieldcfg");
        // Unlike the two queries below, this returns an array from query and applies no config
        // filter.
        QFilter filter = new QFilter("id", "in", ids);
        return helper.query("id,numberx,name,uniquecode,config.id,config.name,type,way,parent.grouptype,grouptype,isleaf,level",
                new QFilter[]{filter});
    }

    /**
     * 查询检索项列表
     *
     * @return
     */
    public static DynamicObjectCollection selectRetrievalItemUsedByIds(List<Long> ids) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_scenefieldcfg");
        QFilter filter = new QFilter("id", "in", ids);
        // Only items bound to some config are returned.
        filter.and("config.id", "!=", 0);
        return helper.queryOriginalCollection("id,numberx,name,uniquecode,config.id,config.name,type,way,parent.grouptype,grouptype,isleaf,level",
                new QFilter[]{filter});
    }

    /**
     * 查询所有被使用的检索项列表
     *
     * @return
     */
    public static DynamicObjectCollection selectAllRetrievalItemUsed(Long configId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_scenefieldcfg");
        QFilter filter = new QFilter("config.id", "!=", 0);
        // A null or 0 id adds no exclusion, so every bound item is returned.
        if (configId != null && configId != 0) {
            filter.and("config.id", "!=", configId);
        }
        return helper.queryOriginalCollection("id,numberx,name,uniquecode,config.id,config.name,type,way,parent.grouptype,grouptype,isleaf,level",
                new QFilter[]{filter});
    }

    /**
     * 查询已经使用的检索项配置
     *
     * @param fetchItemIdSet 要查询的检索项id
     * @return
     */
    public static Map<String, String> queryUsedItemConfigMap(Set<String> fetchItemIdSet) {
        Map<String , String> configItemMap = new HashMap<>(16);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_retrievalconfig");
        QFilter filter = new QFilter("relationentry.comparevalue", "in", fetchItemIdSet);
        // Values that join several item ids with ";" are read too and split below.
        filter.or(new QFilter("relationentry.comparevalue", "like", "%;%"));
        filter.and(new QFilter("relationentry.valuetype", "=", ConditionValueTypeEnum.TYPE_FTITEM.getCode()));
        DynamicObjectCollection configItemObjs = helper.queryOriginalCollection("name,relationentry.comparevalue",
                new QFilter[]{filter});
        if (WTCCollections.isEmpty(configItemObjs)) {
            return configItemMap;
        }
        for (DynamicObject configItemObj : configItemObjs) {
            String fetchItemIds = configItemObj.getString("relationentry.comparevalue");
            // Each split id is tested against the requested set; when several configs reference
            // the same item, the name from the last row read is kept.
            for (String fetchItemId : fetchItemIds.split(";")) {
                if (fetchItemIdSet.contains(fetchItemId)) {
                    configItemMap.put(fetchItemId, configItemObj.getString("name"));
                }
            }
        }
        return configItemMap;
    }
}
