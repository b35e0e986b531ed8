/*
 * Builds preview trees for a retrieval rule and checks whether its retrieval items are referenced
 * by other business data. For the two formula rule ids, the preview loads every scene field config
 * record, collects the rule's categories and fields, climbs parent links to add ancestor
 * categories, links all of them into a forest and then orders the children. Every other rule gets
 * a flat two-level tree read straight from its entries. The usage check picks which business
 * objects and condition fields to scan from the rule id, and reports a match when a stored
 * condition's param is a key of the given map. Two lookups return the scene use configs bound to
 * one rule, or to all rules grouped by rule id.
 */
package kd.wtc.wtbd.business.retrieval;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.common.constants.retrieval.PreDataRetrievalRule;
import kd.wtc.wtbs.common.util.WTCCollections;

public class RetrievalRuleHelper {

    /**
     * Loads scene field config records, which hold both categories and fields; the formula preview
     * reads their id, parent.id, name, index and category values.
     */
    private static final HRBaseServiceHelper itemHelper = new HRBaseServiceHelper("wtbd_scenefieldcfg");
    /**
     * Loads scene use config records, which point to a rule through scenerule.id.
     */
    private static final HRBaseServiceHelper useCfgHelper = new HRBaseServiceHelper("wtbd_sceneusecfg");

    private static final Log LOG = LogFactory.getLog(RetrievalRuleHelper.class);

    private RetrievalRuleHelper() {
    }

    /**
     * Returns an empty list for a null rule. The two formula rule ids get the hierarchical
     * preview, and every other id gets the flat entry-based one.
     */
    public static List<TreeNode> getRetrievalRulePreviewTreeNodes(DynamicObject rule) {
        if (null == rule) {
            return Collections.emptyList();
        }
        long id = rule.getLong("id");
        if (id == PreDataRetrievalRule.PD_1070_S || id == PreDataRetrievalRule.PD_1080_S) {
            return getRetrievalRulePreviewTreeNodes4Formula(rule);
        }
        return getRetrievalRulePreviewTreeNodes4Ct(rule);
    }

    /**
     * Builds a forest of category and field nodes. Each node's id is its record id as a string,
     * and its text is the sub-entry display name when the rule sets one, else the record name.
     * Nodes are linked by parent.id, so each field picked in the rule appears under its full
     * category chain, up to a record whose parent id is 0.
     */
    private static List<TreeNode> getRetrievalRulePreviewTreeNodes4Formula(DynamicObject rule) {
        // Loads every record without a filter, so that ancestor categories the rule never names
        // can still be found by id.
        DynamicObject[] allItems = itemHelper.loadDynamicObjectArray(new QFilter[0]);
        // key: item id, value: item
        Map<String, DynamicObject> idToDyMap = new HashMap<>();
        // Keys are ids as strings, to match the string ids used for tree nodes and for the
        // category set.
        Arrays.stream(allItems).forEach(dy -> idToDyMap.put(String.valueOf(dy.getLong("id")), dy));
        DynamicObjectCollection entries = rule.getDynamicObjectCollection("entryentity");
        // Each entry's inputobject.id is a category; the set drops repeats when several entries
        // share one.
        Set<String> categoryIds = entries.stream().map(entry -> entry.getString("inputobject.id"))
                .collect(Collectors.toSet());
        // The set removes repeated fields before nodes are built, while the list below keeps every
        // occurrence in rule order for sorting.
        Set<Long> itemIds = new HashSet<>(16);
        // item ids in the order they appear in the rule
        List<String> sortedItemIds = new ArrayList<>(16);
        Map<Long, String> idToDisplayNameMap = new HashMap<>(16);
        for (DynamicObject entry : entries) {
            DynamicObjectCollection subEntries = entry.getDynamicObjectCollection("subentryentity");
            subEntries.forEach(subEntry -> {
                long fieldId = subEntry.getLong("fieldid.id");
                // Sub-entries whose field id is 0 add nothing: no node, no sort position and no
                // display name.
                if (fieldId != 0L) {
                    itemIds.add(fieldId);
                    sortedItemIds.add(String.valueOf(fieldId));
                    if (HRStringUtils.isNotEmpty(subEntry.getString("fielddisplayname"))) {
                        // If the same field appears twice with different display names, the later
                        // one wins.
                        idToDisplayNameMap.put(fieldId, subEntry.getString("fielddisplayname"));
                    }
                }
            });
        }
        // walk up the category hierarchy to collect all ancestor categories
        LinkedList<String> categoryIdQueue = new LinkedList<>();
        // Used as a stack; the order in which categories are climbed does not change the result.
        categoryIds.forEach(categoryIdQueue::push);
        // Starts with the rule's own categories; each ancestor is appended when it is found, so
        // one shared by several categories can be added more than once.
        List<String> parentCategoryIds = new ArrayList<>(categoryIds);

        while (!categoryIdQueue.isEmpty()) {
            String categoryId = categoryIdQueue.pop();
            // An id with no loaded record ends that branch of the climb.
            if (!idToDyMap.containsKey(categoryId)) {
                continue;
            }
            long parentId = idToDyMap.get(categoryId).getLong("parent.id");
            // A parent id of 0 marks a top-level record, so the climb stops there.
            if (parentId == 0L) {
                continue;
            }
            parentCategoryIds.add(String.valueOf(parentId));
            // Pushing the parent continues the climb. For example, category C with parent B, whose
            // parent is A, adds B and then A, and stops at A's parent id of 0.
            categoryIdQueue.push(String.valueOf(parentId));
        }

        // Merging into the set removes the repeated ancestors gathered above.
        categoryIds.addAll(parentCategoryIds);

        // Joins category ids and field ids as strings; a field id and a category id that are equal
        // give a single node.
        Set<String> allIds = new HashSet<>(categoryIds);
        allIds.addAll(itemIds.stream().map(String::valueOf).collect(Collectors.toList()));
        // key: id, value: tree node
        Map<String, TreeNode> nodeMap = allIds.stream().map(idToDyMap::get)
                .collect(Collectors.toMap(dy -> String.valueOf(dy.getLong("id")),
                        dy -> new TreeNode(
                                "",
                                String.valueOf(dy.getLong("id")),
                                idToDisplayNameMap.containsKey(dy.getLong("id")) ? idToDisplayNameMap.get(dy.getLong("id")) : dy.getString("name"))));
        // link each node to its parent
        for (String allId : allIds) {
            // Each node's record is looked up again here to read its parent.
            DynamicObject dy = idToDyMap.get(allId);
            long parentId = dy.getLong("parent.id");
            TreeNode treeNodeItem = nodeMap.get(allId);
            // Top-level records keep an empty parent id, which marks them as roots below.
            if (parentId != 0L) {
                String parentIdStr = String.valueOf(parentId);
                treeNodeItem.setParentid(parentIdStr);
                List<TreeNode> childrenNodes = nodeMap.get(parentIdStr).getChildren();
                // Appends to the parent's existing children list when it has entries, and calls
                // addChild when the list is empty or absent.
                if (WTCCollections.isNotEmpty(childrenNodes)) {
                    childrenNodes.add(treeNodeItem);
                } else {
                    nodeMap.get(parentIdStr).addChild(treeNodeItem);
                }
            }
        }
        // Roots are the nodes whose parent id stayed empty. Their order comes from the HashMap
        // until the sort below sets it.
        List<TreeNode> rootNodes = nodeMap.values().stream().filter(item -> HRStringUtils.isEmpty(item.getParentid()))
                .collect(Collectors.toList());
        // Sorts the roots and every category node's children in place, so the returned list is
        // already ordered.
        sortRetrievalRulePreviewTreeNodes4Formula(idToDyMap, categoryIds, sortedItemIds, rootNodes);
        return rootNodes;
    }

    /**
     * Orders each category node's children and the root list by one position table: categories
     * first, by their index value, then fields in the order they appear in the rule. For example,
     * categories with index 2 and 1 get positions 1 and 0, and the rule's first field gets
     * position 2. Ids missing from the table sort as 0, next to the first category.
     */
    private static void sortRetrievalRulePreviewTreeNodes4Formula(Map<String, DynamicObject> idToDyMap,
                                                                  Set<String> categoryIds, List<String> sortedItemIds,
                                                                  List<TreeNode> rootNodes) {
        // categories sorted by their index, followed by items in rule order
        List<String> allSortIds = new ArrayList<>(10);
        // Categories with no loaded record sort as if their index were 0.
        List<String> sortedCategoryIds = categoryIds.stream()
                .sorted(Comparator.comparingInt(categoryId -> idToDyMap.containsKey(categoryId) ? idToDyMap.get(categoryId).getInt("index") : 0)).collect(Collectors.toList());
        allSortIds.addAll(sortedCategoryIds);
        allSortIds.addAll(sortedItemIds);

        Map<String, Integer> idToIndexMap = new HashMap<>(16);
        // If an item id appears twice in the rule, its first position is kept.
        for (int i = 0; i < allSortIds.size(); i++) {
            idToIndexMap.putIfAbsent(String.valueOf(allSortIds.get(i)), i);
        }
        LinkedList<TreeNode> sortQueue = new LinkedList<>();
        // The stack walks the tree depth first, and each popped node has its children sorted once.
        rootNodes.forEach(sortQueue::push);
        while (!sortQueue.isEmpty()) {
            TreeNode node = sortQueue.pop();
            List<TreeNode> childrenNodes = node.getChildren();
            if (WTCCollections.isEmpty(childrenNodes)) {
                continue;
            }
            // List.sort is stable, so children with equal positions keep the order in which they
            // were linked.
            childrenNodes.sort(Comparator.comparingInt(childrenNode -> idToIndexMap.getOrDefault(childrenNode.getId(), 0)));
            node.setChildren(childrenNodes);
            childrenNodes.forEach(childrenNode -> {
                // only category nodes of type 2 or 3 have children to sort
                if (idToDyMap.containsKey(childrenNode.getId())) {
                    // Children whose category value is neither 2 nor 3, or that have no record,
                    // are not pushed, so their own children stay in linked order.
                    String category = idToDyMap.get(childrenNode.getId()).getString("category");
                    if (HRStringUtils.equals("2", category)
                            || HRStringUtils.equals("3", category)) {
                        sortQueue.push(childrenNode);
                    }
                }
            });
        }
        // The roots are sorted last, with the same positions as the children.
        rootNodes.sort(Comparator.comparingInt(childrenNode -> idToIndexMap.getOrDefault(childrenNode.getId(), 0)));
    }

    /**
     * Builds one node per rule entry, with inputobject.id as its id and inputname as its text, and
     * one child per sub-entry, with its field id and either its display name or the field name. No
     * records are loaded, entries and sub-entries keep their order, and an empty entry list gives
     * an empty result.
     */
    private static List<TreeNode> getRetrievalRulePreviewTreeNodes4Ct(DynamicObject rule) {
        List<TreeNode> nodes = new ArrayList<>(16);
        DynamicObjectCollection entryEntity = rule.getDynamicObjectCollection("entryentity");
        if (WTCCollections.isNotEmpty(entryEntity)) {
            for (DynamicObject entry : entryEntity) {
                TreeNode node = new TreeNode("", entry.getString("inputobject.id"),
                        entry.getString("inputname"));
                DynamicObjectCollection subEntries = entry.getDynamicObjectCollection("subentryentity");
                if (WTCCollections.isNotEmpty(subEntries)) {
                    subEntries.forEach(subEntry -> node.addChild(new TreeNode("", subEntry.getString("fieldid.id"),
                            HRStringUtils.isNotEmpty(subEntry.getString("fielddisplayname")) ? subEntry.getString("fielddisplayname") : subEntry.getString("fieldid.name"))));
                }
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * Returns true as soon as a condition stored on the business objects tied to ruleId names a
     * key of paramKeyMap. An id of 0, or any id outside the listed constants, returns false
     * without loading data. Each branch scans every record and logs the record id, entry id,
     * object and field of the first match.
     */
    public static boolean checkRetrievalItemUsedByCt(Map<String, String> paramKeyMap, long ruleId) {
        if (ruleId == 0L) {
            return false;
        }
        if (ruleId == PreDataRetrievalRule.PD_1010_S) {
            HRBaseServiceHelper otbasesetServiceHelper = HRBaseServiceHelper.create("wtp_otbaseset");
            // Reads only id and daterangecondition. The condition sits on the header rather than
            // on an entry, so the entry id is logged as 0.
            DynamicObject[] otbasesetDys = otbasesetServiceHelper.queryOriginalArray("id,daterangecondition", new QFilter[]{});
            for (DynamicObject dy : otbasesetDys) {
                if (doCheckRetrievalItemUsedByCt(paramKeyMap, dy.getString("daterangecondition"))) {
                    LOG.info("retrievalItem used by: id={}, entryId={}, table={}, field={}", dy.getLong("id"), 0, "wtp_otbaseset", "daterangecondition");
                    return true;
                }
            }
            return false;
        }
        else if (ruleId == PreDataRetrievalRule.PD_1020_S || ruleId == PreDataRetrievalRule.PD_1030_S) {
            HRBaseServiceHelper overworkruleServiceHelper = HRBaseServiceHelper.create("wtp_overworkrule");
            // Loads full objects, since the condition strings sit in the overworkcalentry entries.
            DynamicObject[] overworkruleDys = overworkruleServiceHelper.loadDynamicObjectArray(new QFilter[0]);
            for (DynamicObject dy : overworkruleDys) {
                DynamicObjectCollection entryEntity = dy.getDynamicObjectCollection("overworkcalentry");
                if (!WTCCollections.isEmpty(entryEntity)) {
                    for (DynamicObject entry : entryEntity) {
                        if (doCheckRetrievalItemUsedByCt(paramKeyMap, entry.getString("daterangecondition"))) {
                            LOG.info("retrievalItem used by: id={}, entryId={}, table={}, field={}", dy.getLong("id"), entry.get("id"), "wtp_overworkrule", "daterangecondition");
                            return true;
                        }
                        if (doCheckRetrievalItemUsedByCt(paramKeyMap, entry.getString("limitscope"))) {
                            LOG.info("retrievalItem used by: id={}, entryId={}, table={}, field={}", dy.getLong("id"), entry.get("id"), "wtp_overworkrule", "limitscope");
                            return true;
                        }

                    }
                }
            }
            return false;
        }
        else if (ruleId == PreDataRetrievalRule.PD_1050_S) {
            // Only the limitscope field of each entry is checked for this rule.
            HRBaseServiceHelper swshiftruleServiceHelper = HRBaseServiceHelper.create("wtp_swshiftrule");
            DynamicObject[] swshiftruleDys = swshiftruleServiceHelper.loadDynamicObjectArray(new QFilter[0]);
            for (DynamicObject dy : swshiftruleDys) {
                DynamicObjectCollection entryEntity = dy.getDynamicObjectCollection("entryentity");
                if (!WTCCollections.isEmpty(entryEntity)) {
                    for (DynamicObject entry : entryEntity) {
                        if (doCheckRetrievalItemUsedByCt(paramKeyMap, entry.getString("limitscope"))) {
                            LOG.info("retrievalItem used by: id={}, entryId={}, table={}, field={}", dy.getLong("id"), entry.get("id"), "wtp_swshiftrule", "limitscope");
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        else if (ruleId == PreDataRetrievalRule.PD_1060_S) {
            // Each time cut entry is checked in the order beforedaycond, daycond, afterdaycond,
            // and the first match returns.
            HRBaseServiceHelper timecutconfigServiceHelper = HRBaseServiceHelper.create("wtp_timecut");
            DynamicObject[] timecutconfigDys = timecutconfigServiceHelper.loadDynamicObjectArray(new QFilter[0]);
            for (DynamicObject dy : timecutconfigDys) {
                DynamicObjectCollection entryEntity = dy.getDynamicObjectCollection("timecutentry");
                if (!WTCCollections.isEmpty(entryEntity)) {
                    for (DynamicObject entry : entryEntity) {
                        if (doCheckRetrievalItemUsedByCt(paramKeyMap, entry.getString("beforedaycond"))) {
                            LOG.info("retrievalItem used by: id={}, entryId={}, table={}, field={}", dy.getLong("id"), entry.get("id"), "wtp_timecut", "beforedaycond");
                            return true;
                        }
                        if (doCheckRetrievalItemUsedByCt(paramKeyMap, entry.getString("daycond"))) {
                            LOG.info("retrievalItem used by: id={}, entryId={}, table={}, field={}", dy.getLong("id"), entry.get("id"), "wtp_timecut", "daycond");
                            return true;
                        }
                        if (doCheckRetrievalItemUsedByCt(paramKeyMap, entry.getString("afterdaycond"))) {
                            LOG.info("retrievalItem used by: id={}, entryId={}, table={}, field={}", dy.getLong("id"), entry.get("id"), "wtp_timecut", "afterdaycond");
                            return true;
                        }
                    }
                }
            }
            return false;
		} else if (ruleId == PreDataRetrievalRule.PD_1090_S) {
			// Only the conditionfilter field of each entry is checked for this rule.
			HRBaseServiceHelper hrBaseServiceHelper = HRBaseServiceHelper.create("wtp_qtgenconfig");
			DynamicObject[] configDys = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[0]);
			for (DynamicObject dy : configDys) {
				DynamicObjectCollection entryEntity = dy.getDynamicObjectCollection("entryentity");
				if (!WTCCollections.isEmpty(entryEntity)) {
					for (DynamicObject entry : entryEntity) {
						if (doCheckRetrievalItemUsedByCt(paramKeyMap, entry.getString("conditionfilter"))) {
							LOG.info("retrievalItem used by: id={}, entryId={}, table={}, field={}",
									dy.getLong("id"), entry.get("id"), "wtp_qtgenconfig",
									"conditionfilter");
							return true;
						}
					}
				}
			}
			return false;
		}
        return false;
    }

    /**
     * Parses the condition string as JSON and returns true when an element of its conditionList
     * has a non-empty param that is a key of paramKeyMap; the map's values are never read. Empty
     * strings and JSON without conditionList give false. For example,
     * {"conditionList":[{"param":"a"}]} checked against a map with key a returns true at the first
     * element.
     */
    private static boolean doCheckRetrievalItemUsedByCt(final Map<String, String> paramKeyMap, final String conditionStr) {
        if (HRStringUtils.isNotEmpty(conditionStr)) {
            JSONObject jsObj = JSON.parseObject(conditionStr);
            if (jsObj.containsKey("conditionList")) {
                JSONArray conditionList = jsObj.getJSONArray("conditionList");
                for (int i = 0; i < conditionList.size(); i++) {
                    // a condition references a retrieval item through its param key
                    String conditionParam = conditionList.getJSONObject(i).getString("param");
                    if (HRStringUtils.isNotEmpty(conditionParam)
                            && paramKeyMap.containsKey(conditionParam)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the scene use configs whose scenerule.id equals ruleId, in load order. For 0 it
     * returns an empty list without querying.
     */
    public static List<DynamicObject> getRelatedUseCfgDyList(long ruleId) {
        if (ruleId == 0L) {
            return Collections.emptyList();
        }
        QFilter qFilter = new QFilter("scenerule.id", "=", ruleId);
        DynamicObject[] dyArr = useCfgHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        return Arrays.stream(dyArr).collect(Collectors.toList());
    }

    /**
     * Loads every scene use config once and groups them by scenerule.id, keeping load order within
     * each list. An empty load gives an empty map.
     */
    public static Map<Long, List<DynamicObject>> getAllRelatedUseCfgMap() {
        DynamicObject[] dyArr = useCfgHelper.loadDynamicObjectArray(new QFilter[0]);
        List<DynamicObject> lists = Arrays.stream(dyArr).collect(Collectors.toList());
        Map<Long, List<DynamicObject>> map = new HashMap<>(lists.size());
        if (WTCCollections.isNotEmpty(lists)) {
            for (DynamicObject dy : lists) {
                long sceneRuleId = dy.getLong("scenerule.id");
                if (!map.containsKey(sceneRuleId)) {
                    map.put(sceneRuleId, new ArrayList<>(10));
                }
                map.get(sceneRuleId).add(dy);
            }
        }
        return map;
    }

}
