/*
 * Tests two upgrade tasks against the scene-data.json fixture. The base SceneDataUpgradeTask must
 * leave scene 1210 unchanged. SceneDataUpgradeTaskOt copies display names into the dynprop JSON of
 * each scene's first entry and removes a saved schedule entry.
 */
package kd.wtc.wtbd.business.scenecfg.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.schedule.server.ScheduleDao;
import kd.bos.schedule.server.ScheduleService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;

/** The overtime scenes 1210, 1220, 1230 are copies of the rule-engine scenes 1211, 1221, 1231; 1231 names two fields otherwise. */
class SceneDataUpgradeTaskTest {
    @Test
    void copiesTheDisplayNamesOfTheOvertimeScenesAndTheBaseTaskNone() {
        TestData.loadResource("scene-data.json");
        // A string snapshot, taken to prove the base task changes nothing.
        String before = fields(1210L).toString();
        new SceneDataUpgradeTask().execute();
        assertEquals(before, fields(1210L).toString());

        ScheduleDao schedules = ScheduleService.getInstance().getObjectFactory().getScheduleDao();
        // Saved here so the test can check that the overtime task deletes it.
        schedules.save("3PLM0/X+R/JL");
        new SceneDataUpgradeTaskOt().execute();

        assertFalse(schedules.existed("3PLM0/X+R/JL"));
        assertEquals(List.of("billno 加班单号", "othours 时长"), fields(1210L));
        assertEquals(List.of("ottype 加班类型"), fields(1220L));
        // The field named differently in 1231 gets no display name, so its display name reads
        // null.
        assertEquals(List.of("jobseq 任职顺序", "realregulardate 实际转正日期", "obseq null"), fields(1230L));
    }

    /**
     * Parses the first entry's dynprop array into strings of the form "Name fDName".
     */
    private static List<String> fields(long sceneId) {
        String dynProp = new HRBaseServiceHelper("wtbd_scenerulecfg").loadSingle(sceneId).getDynamicObjectCollection("entryentity").get(0).getString("dynprop");
        return JSON.parseArray(dynProp, Map.class).stream().map(field -> field.get("Name") + " " + field.get("fDName")).toList();
    }
}
