/*
 * Runs the upgrade over upgrade-data.json and reads back the first condition of each stored
 * condition JSON as its retrieval way and unique code. In the time-cut rule, standard fields get
 * way "1" with a bucket code and the empty afterdaycond stays empty. The overtime base set's date
 * range gets way "2" with no code. A second run must leave the stored JSON unchanged.
 */
package kd.wtc.wtbd.business.retrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;

/** Rule 1060 (time cut) uses two standard fields: dateattribute and punchcardtag, a reference. */
class RetrievalItemConfigUpgradeServiceTest {
    @Test
    void marksTheConditionsOfStandardFieldsAsConfiguredRetrieval() {
        TestData.loadResource("upgrade-data.json");

        new RetrievalItemConfigUpgradeService().upgrade();

        DynamicObject entry = timeCutEntry();
        assertEquals(List.of("1", "BUCKET_DATEATTR"), condition(entry.getString("beforedaycond")));
        assertEquals(List.of("1", "BUCKET_PUNCHTAG"), condition(entry.getString("daycond")));
        assertEquals("", entry.getString("afterdaycond"));
        assertEquals(List.of("2", "null"), condition(new HRBaseServiceHelper("wtp_otbaseset").loadSingle(4101L).getString("daterangecondition")));

        String before = entry.getString("beforedaycond");
        new RetrievalItemConfigUpgradeService().upgrade();
        assertEquals(before, timeCutEntry().getString("beforedaycond"));
    }

    private static DynamicObject timeCutEntry() {
        return new HRBaseServiceHelper("wtp_timecut").loadSingle(4001L).getDynamicObjectCollection("timecutentry").get(0);
    }

    private static List<String> condition(String json) {
        JSONObject condition = JSON.parseObject(json).getJSONArray("conditionList").getJSONObject(0);
        // String.valueOf turns a missing uniqueCode into "null", because List.of rejects null
        // elements.
        return List.of(condition.getString("retrievalWay"), String.valueOf(condition.getString("uniqueCode")));
    }
}
