/*
 * Tests SceneToRetrievalItemUpgradeTask. It turns scene inputs into retrieval items
 * (wtbd_scenefieldcfg rows keyed by unique code), fills the entries of the scene's retrieval rule
 * and rewrites the condition JSON of quota config 4402. Each step is logged in
 * t_wtbd_sceneinputlog. Setup loads both fixtures, empties the log table and saves a schedule
 * entry that execute removes on success. The first test then calls process again to show that a
 * second run adds nothing. The second test shows that a failure undoes the items, the rule, the
 * conditions and the log rows.
 */
package kd.wtc.wtbd.business.scenecfg.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.impl.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.server.ScheduleService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;

/**
 * Scene 1010 has a preset object input whose first field shows its own name, and three inputs to
 * convert: a string (empname), a base data (adminorg) and an object (otfile, three known fields and
 * one unknown). Rule 1090 is the scene's retrieval rule and quota config 4402 holds its conditions.
 */
class SceneToRetrievalItemUpgradeTaskTest {
    /**
     * The raw SQL on the log table goes through this route.
     */
    private static final DBRoute WTC = new DBRoute("wtc");
    private final HRBaseServiceHelper items = new HRBaseServiceHelper("wtbd_scenefieldcfg");

    @BeforeEach
    void load() throws IOException {
        TestData.loadResource("upgrade-data.json");
        // scene-data.json is loaded into the same store on top of the upgrade data.
        MemoryStore.loadJson(getClass().getClassLoader().getResourceAsStream("scene-data.json"));
        // logCounts counts every row, so the table has to start empty.
        DB.execute(WTC, "DELETE FROM t_wtbd_sceneinputlog");
        ScheduleService.getInstance().getObjectFactory().getScheduleDao().save("4=D+5D/ZMB=/");
    }

    @Test
    void turnsSceneInputsIntoRetrievalItemsOfTheRuleAndRewritesItsConditions() {
        new SceneToRetrievalItemUpgradeTask().execute();

        // The schedule entry is gone only after a successful execute.
        assertFalse(ScheduleService.getInstance().getObjectFactory().getScheduleDao().existed("4=D+5D/ZMB=/"));
        // The display name of the first field of the preset input is cleared to "", while the
        // second field keeps its own.
        assertEquals("[{\"fDName\":\"\",\"_Type_\":\"TextProp\",\"fName\":\"档案编号\",\"Name\":\"number\"},"
                + "{\"fDName\":\"名称\",\"_Type_\":\"TextProp\",\"fName\":\"档案名称\",\"Name\":\"name\"}]", presetInput());
        DynamicObject[] inputLogs = new HRBaseServiceHelper("wtbd_sceneinputlog").loadDynamicObjectArray(null);
        // One log row is written into the wtbd_sceneinputlog entity.
        assertEquals(List.of("wtp_qtgencondition sceneinput_upgrade"), Arrays.stream(inputLogs).map(log -> log.getString("number") + " " + log.getString("type")).toList());

        // A string input becomes a "string" item under parent 1300, with the input name as
        // numberx.
        assertEquals("string 1300 empname", item("CT$A$A$QT$empname", "type", "parent.id", "numberx"));
        // A base-data input becomes a multiple dynamicObject item under 1301 on the id of bos_org.
        assertEquals("dynamicObject 1301 id bos_org true", item("CT$A$A$QT$adminorg", "type", "parent.id", "number", "belongobj.id", "multiple"));
        // The object input becomes a group of category 3, looked up by its numberx.
        DynamicObject group = new HRBaseServiceHelper("wtbd_retrievalgroup").loadDynamicObject(new QFilter[]{new QFilter("numberx", "=", "otfile")});
        assertEquals("1925628769997948928 3 dynamicObject", group.getString("parent.id") + " " + group.getString("category") + " " + group.getString("type"));
        // A field item's unique code is this prefix followed by the field key.
        String fields = "CT$A$A$QT$$otfile$wtp_attfile$";
        // Known fields of the object are parented to the new group.
        assertEquals("string " + group.getLong("id"), item(fields + "number", "type", "parent.id"));
        assertEquals("dynamicObject", item(fields + "org", "type"));
        assertEquals("enum", item(fields + "status", "type"));
        // The unknown field gets no item, so item returns "null".
        assertEquals("null", item(fields + "nosuch", "type"));

        // Rule entries are keyed by input number (QT_PROP for strings, QT_BD for base data, and
        // the object's own number), each listing a path and a display name, which are filled only
        // where the file field has one.
        assertEquals(Map.of("QT_PROP", List.of("empname null"), "QT_BD", List.of("adminorg.bos_org.id null"),
                "otfile", List.of("otfile.wtp_attfile.number 编号", "otfile.wtp_attfile.org.id null", "otfile.wtp_attfile.status 档案状态")), rule());
        // Each condition keeps its old path in param1 under a new param, and the unknown condition
        // keeps a null param1.
        assertEquals(List.of("QT_PROP.empname empname", "QT_BD.bos_org.id adminorg.bos_org.id", "otfile.wtp_attfile.number otfile.wtp_attfile.number", "unknown null"),
                conditions());
        // Counts per log type: 7 rule rows, 1 condition row, 1 scene JSON row.
        assertEquals(Map.of("rtvlrule_upgrade", 7L, "rulecondition_upgrade", 1L, "scenejson_upgrade", 1L), logCounts());
        assertTrue(new HRBaseServiceHelper("wtp_timecut").loadSingle(4001L).getDynamicObjectCollection("timecutentry").get(0)
                .getString("daycond").contains("BUCKET_PUNCHTAG"));

        // Snapshot taken before a second pass through process.
        int itemCount = items.loadDynamicObjectArray(null).length;
        Map<String, List<String>> rule = rule();
        new SceneToRetrievalItemUpgradeTask().process();
        // The rerun creates no new items, does not change the rule, does not rewrite the
        // conditions again and writes no more input log rows.
        assertEquals(itemCount, items.loadDynamicObjectArray(null).length);
        assertEquals(rule, rule());
        assertEquals("QT_PROP.empname empname", conditions().get(0));
        assertEquals(1, new HRBaseServiceHelper("wtbd_sceneinputlog").loadDynamicObjectArray(null).length);
    }

    /**
     * A condition that is not JSON fails the scene after its rule's log rows were written: the
     * items, the rule, the conditions and the log rows are undone; the cleared display names stay.
     */
    @Test
    void undoesTheSceneAndItsLogWhenAConditionCannotBeRead() throws IOException {
        // Adds config 4403, whose condition "T01" is not JSON.
        MemoryStore.loadJson(new ByteArrayInputStream("{\"wtp_qtgenconfig\": [{\"id\": 4403, \"entryentity\": [{\"conditionfilter\": \"T01\"}]}]}"
                .getBytes(StandardCharsets.UTF_8)));

        assertThrows(KDBizException.class, () -> new SceneToRetrievalItemUpgradeTask().execute());

        // The schedule entry stays after a failed run.
        assertTrue(ScheduleService.getInstance().getObjectFactory().getScheduleDao().existed("4=D+5D/ZMB=/"));
        // The cleared display name is kept even though the rest is undone.
        assertTrue(presetInput().startsWith("[{\"fDName\":\"\""));
        assertEquals("null", item("CT$A$A$QT$empname", "type"));
        assertEquals(Map.of(), rule());
        // Config 4402's first condition is back to its old param with a null param1.
        assertEquals("empname null", conditions().get(0));
        // No log rows remain after the failure.
        assertEquals(Map.of(), logCounts());
    }

    private String presetInput() {
        return new HRBaseServiceHelper("brm_scene").loadSingle(1010L).getDynamicObjectCollection("sceneinputparams").get(0).getString("inputdynprop");
    }

    private String item(String uniqueCode, String... fields) {
        DynamicObject item = items.loadDynamicObject(new QFilter[]{new QFilter("uniquecode", "=", uniqueCode)});
        // Joins the requested field values with spaces, or returns "null" when no item has that
        // code.
        return item == null ? "null" : Arrays.stream(fields).map(item::getString).collect(Collectors.joining(" "));
    }

    /** The rule's entries by input number, each with its fields' old condition names and display names. */
    private static Map<String, List<String>> rule() {
        // toMap throws if two entries share an input number; each list is sorted so its order does
        // not depend on entry order.
        return new HRBaseServiceHelper("wtbd_scenerulecfg").loadSingle(1090L).getDynamicObjectCollection("entryentity").stream()
                .collect(Collectors.toMap(entry -> entry.getString("inputnumber"), entry -> entry.getDynamicObjectCollection("subentryentity").stream()
                        .map(sub -> sub.getString("param1") + " " + sub.getString("fielddisplayname")).sorted().toList()));
    }

    private static List<String> conditions() {
        String json = new HRBaseServiceHelper("wtp_qtgenconfig").loadSingle(4402L).getDynamicObjectCollection("entryentity").get(0).getString("conditionfilter");
        // Gives "param param1" for each condition in the conditionList of the JSON.
        return JSON.parseObject(json).getJSONArray("conditionList").stream()
                .map(condition -> ((Map<?, ?>) condition).get("param") + " " + ((Map<?, ?>) condition).get("param1")).toList();
    }

    private static Map<String, Long> logCounts() {
        // Groups the raw log rows by their ftype column.
        return DB.query(WTC, "SELECT ftype, COUNT(*) FROM t_wtbd_sceneinputlog GROUP BY ftype").stream()
                .collect(Collectors.toMap(row -> (String) row[0], row -> ((Number) row[1]).longValue()));
    }
}
