/*
 * Runs the two upgrade tasks through execute, after saving their job and schedule ids, over
 * upgrade-data.json reloaded before each test. The item upgrade fills numbers, unique codes and
 * group types of items, groups and calculation elements, and marks rule entries as preset. The
 * rule upgrade disables custom enabled rules and deletes role permission rows. A run is marked
 * finished only when it succeeds; a failed delete throws and leaves the rules and the finished
 * mark unchanged.
 */
package kd.wtc.wtbd.business.retrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.schedule.server.ScheduleService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;

/** The upgrade tasks as the host runs them: through the task base, with their job and schedule registered. */
class RetrievalUpgradeTaskTest {
    /**
     * Route of the system database that holds the role permission table.
     */
    private static final DBRoute SYS = new DBRoute("sys");
    private final HRBaseServiceHelper items = new HRBaseServiceHelper("wtbd_scenefieldcfg");
    private final HRBaseServiceHelper rules = new HRBaseServiceHelper("wtbd_scenerulecfg");

    @BeforeEach
    void load() {
        TestData.loadResource("upgrade-data.json");
    }

    @Test
    void upgradesOldItemsCalculationElementsAndRules() {
        register("426TB3KG8ASG", "426TICG+NW7C");

        new RetrievalItemUpgrade().execute();

        // isUpgradeFinished takes the schedule id first and the job id second, the reverse order
        // of register.
        assertTrue(RetrievalUtil.isUpgradeFinished("426TICG+NW7C", "426TB3KG8ASG"));
        // Item 102 gets the prefix, its group 101's number OT and its own number, with no BASE.
        // Group 101 itself, under group 100, gets CT$A$A$BASE$OT.
        assertEquals("othours CT$A$A$OT$othours 1 3 6 1", item(102L, "numberx", "uniquecode", "grouptype", "way", "scale", "tailprocessing"));
        assertEquals("BASE CT$A$A$BASE", item(100L, "numberx", "uniquecode"));
        assertEquals("OT CT$A$A$BASE$OT", item(101L, "numberx", "uniquecode"));
        assertEquals("3 2 1 BI", item(2000L, "category", "grouptype", "index", "numberx"));
        // A parent.id of 0 prints as null, so 2001 has no parent.
        assertEquals("3 3 2 null", item(2001L, "category", "grouptype", "index", "parent.id"));
        assertEquals("3 2 2001", item(2011L, "category", "grouptype", "parent.id"));
        assertEquals("1 2 3 number 6 CE_OTLEN", item(2101L, "category", "grouptype", "way", "type", "scale", "uniquecode"));
        assertEquals("1 string", item(2102L, "way", "type"));
        assertEquals("2 date", item(2103L, "way", "type"));
        assertEquals("billno OT_BILLNO", item(104L, "numberx", "uniquecode"));

        // Rule 1060's first entry and all three of its fields are marked preset, and the third
        // field points at item 113. Rule 2001's entry is not preset.
        DynamicObject entry = rules.loadSingle(1060L).getDynamicObjectCollection("entryentity").get(0);
        assertTrue(entry.getBoolean("entryispreset"));
        assertEquals(List.of(true, true, true), entry.getDynamicObjectCollection("subentryentity").stream().map(sub -> sub.getBoolean("fieldissyspreset")).toList());
        assertEquals(113L, entry.getDynamicObjectCollection("subentryentity").get(2).getLong("fieldid.id"));
        assertFalse(rules.loadSingle(2001L).getDynamicObjectCollection("entryentity").get(0).getBoolean("entryispreset"));
        assertEquals("1", rules.loadSingle(2002L).getString("grouptype"));
    }

    /** Custom enabled rules are disabled and the permission rows of the four items on rules go; a failed delete keeps the rules enabled. */
    @Test
    void disablesCustomRulesAndDropsTheirRolePermissionsOrUndoesBoth() {
        register("47SRV7GZ8V/3", "47SSDOLB=3JI");
        // Starts the permission table with three rule rows; after the upgrade only row 3 remains.
        DB.execute(SYS, "DELETE FROM T_PERM_ROLEPERMDETIAL");
        DB.execute(SYS, "INSERT INTO T_PERM_ROLEPERMDETIAL (FID, FROLEID, FENTITYTYPEID, FPERMITEMID) VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
            1L, "R1", "wtbd_scenerulecfg", "47156aff000000ac", 2L, "R1", "wtbd_scenerulecfg", "47J2/9PR5GVM", 3L, "R1", "wtbd_scenerulecfg", "4730000000000000");

        new RetrievalRuleUpgrade().execute();

        // Custom rules 2001 and 2002 are disabled, while 1060 and 1070 stay enabled.
        assertEquals(List.of("0", "0", "1", "1"), List.of(enable(2001L), enable(2002L), enable(1060L), enable(1070L)));
        assertEquals(List.of(3L), DB.query(SYS, "SELECT FID FROM T_PERM_ROLEPERMDETIAL").stream().map(row -> ((Number) row[0]).longValue()).toList());
        assertTrue(RetrievalUtil.isUpgradeFinished("47SSDOLB=3JI", "47SRV7GZ8V/3"));

        // Data is reloaded because the first run already disabled the rules and was marked
        // finished.
        TestData.loadResource("upgrade-data.json");
        register("47SRV7GZ8V/3", "47SSDOLB=3JI");
        // Renaming the table makes the delete inside the task fail.
        DB.execute(SYS, "ALTER TABLE T_PERM_ROLEPERMDETIAL RENAME TO T_PERM_ROLEPERMDETIAL_AWAY");
        try {
            assertThrows(KDBizException.class, () -> new RetrievalRuleUpgrade().execute());
        } finally {
            DB.execute(SYS, "ALTER TABLE T_PERM_ROLEPERMDETIAL_AWAY RENAME TO T_PERM_ROLEPERMDETIAL");
        }
        // After the failure, rule 2001 is still enabled and the run is not marked finished.
        assertEquals("1", enable(2001L));
        assertFalse(RetrievalUtil.isUpgradeFinished("47SSDOLB=3JI", "47SRV7GZ8V/3"));
    }

    private static void register(String jobId, String scheduleId) {
        ScheduleService.getInstance().getObjectFactory().getJobDao().save(jobId);
        ScheduleService.getInstance().getObjectFactory().getScheduleDao().save(scheduleId);
    }

    private String enable(long ruleId) {
        return rules.loadSingle(ruleId).getString("enable");
    }

    private String item(long id, String... fields) {
        DynamicObject item = items.loadSingle(id);
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            // Values are joined with single spaces.
            Object value = field.endsWith(".id") && item.getLong(field) == 0L ? null : item.get(field);
            text.append(text.length() == 0 ? "" : " ").append(value);
        }
        return text.toString();
    }
}
