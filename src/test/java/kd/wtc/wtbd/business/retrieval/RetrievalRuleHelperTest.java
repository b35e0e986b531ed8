/*
 * Checks rule previews as TreeNode trees, whether a field path is used in a rule's conditions, and
 * the use configurations linked to rules, all over upgrade-data.json. The text helper flattens a
 * tree into one string for comparison.
 */
package kd.wtc.wtbd.business.retrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;

class RetrievalRuleHelperTest {
    private final HRBaseServiceHelper rules = new HRBaseServiceHelper("wtbd_scenerulecfg");

    @BeforeEach
    void load() {
        TestData.loadResource("upgrade-data.json");
    }

    /** The formula rule 1070 shows its items under their groups, up to the root group; other rules show their entries flat. */
    @Test
    void previewsRulesAsTrees() {
        List<TreeNode> formula = RetrievalRuleHelper.getRetrievalRulePreviewTreeNodes(rules.loadSingle(1070L));

        // The tree is the root group, then group 101, then its two items.
        assertEquals("基础资料(加班(加班单号,时长))", text(formula));
        // Group nodes carry the group id as id and the parent group's id as parentid.
        assertEquals("101", formula.get(0).getChildren().get(0).getId());
        assertEquals("100", formula.get(0).getChildren().get(0).getParentid());
        assertEquals("加班单(加班类型)", text(RetrievalRuleHelper.getRetrievalRulePreviewTreeNodes(rules.loadSingle(2001L))));
        // A null rule gives an empty list.
        assertEquals(List.of(), RetrievalRuleHelper.getRetrievalRulePreviewTreeNodes(null));
    }

    @Test
    void findsItemsUsedInTheConditionsOfEachRule() {
        // Each check passes a one-entry map from field path to code, and the rule id selects which
        // conditions are searched.
        assertTrue(used("OT.wtp_otbill.ottype", 1010L));
        assertTrue(used("OT.wtp_otbill.othours", 1020L));
        assertTrue(used("OT.wtp_otbill.othours", 1030L));
        assertTrue(used("OT.wtp_otbill.billno", 1050L));
        assertTrue(used("bucket.wtte_buckettime.punchcardtag.id", 1060L));
        assertTrue(used("OT.wtp_otbill.billno", 1090L));
        // A path counts only for rules whose conditions use it, and rule 0 matches nothing.
        assertFalse(used("OT.wtp_otbill.billno", 1010L));
        assertFalse(used("OT.wtp_otbill.billno", 1070L));
        assertFalse(used("OT.wtp_otbill.billno", 0L));
    }

    @Test
    void givesTheUseConfigsOfRules() {
        // Rule 1060 has use configs 3001 and 3002, in that order, and an unknown rule gets an
        // empty list.
        assertEquals(List.of(3001L, 3002L), RetrievalRuleHelper.getRelatedUseCfgDyList(1060L).stream().map(use -> use.getLong("id")).toList());
        assertEquals(List.of(), RetrievalRuleHelper.getRelatedUseCfgDyList(0L));
        Map<Long, List<DynamicObject>> byRule = RetrievalRuleHelper.getAllRelatedUseCfgMap();
        // Only rules 1060 and 2001 have use configs, so the map holds just those two keys.
        assertEquals(Map.of(1060L, 2, 2001L, 1), Map.of(1060L, byRule.get(1060L).size(), 2001L, byRule.get(2001L).size()));
        assertEquals(2, byRule.size());
    }

    private static boolean used(String param, long ruleId) {
        return RetrievalRuleHelper.checkRetrievalItemUsedByCt(Map.of(param, "CODE"), ruleId);
    }

    /**
     * Joins sibling texts with commas and puts any non-null children list in parentheses after its
     * parent, recursing, so "a(b,c)" is a with children b and c.
     */
    private static String text(List<TreeNode> nodes) {
        StringBuilder text = new StringBuilder();
        for (TreeNode node : nodes) {
            text.append(text.length() == 0 ? "" : ",").append(node.getText());
            if (node.getChildren() != null) {
                text.append("(").append(text(node.getChildren())).append(")");
            }
        }
        return text.toString();
    }
}
