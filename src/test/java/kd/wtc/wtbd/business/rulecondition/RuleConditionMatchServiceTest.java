/*
 * Tests RuleConditionMatchService, which evaluates the expression "T01 and (T02 or T03)" over
 * three condition sources. T01 is a retrieval-config value (retrievalWay 1), T02 is a standard
 * retrieval supplied on the unit (0), and T03 comes from a plugin (2). Each unit carries the
 * parsed AccessDto, a row of bill 501, its file version and the standard retrievals. The service
 * writes a Boolean into each unit, and a unit marked not to execute keeps a null result. The
 * plugin is registered inside the test and removed after each one.
 */
package kd.wtc.wtbd.business.rulecondition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin;
import kd.wtc.wtbd.TestData;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.rulecondition.IRuleConditionMatchService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.RuleConditionStandardRetrieval;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;

class RuleConditionMatchServiceTest {
    /**
     * register and unregisterAll must use this same key.
     */
    private static final String PLUGIN = "kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin";

    /** T01 from the retrieval configuration, T02 from the attendance file's status, T03 from the plugin. */
    private static final String ACCESS = "{'conditionExpressStr': '( T01 and ( T02 or  T03 ) )', 'conditionList': ["
        + "{'name': 'T01', 'param': 'ot.hours', 'paramType': 'number', 'operators': '>=', 'value': '3', 'retrievalWay': '1', 'uniqueCode': 'OT_HOURS'},"
        + "{'name': 'T02', 'param': 'att.status', 'paramType': 'string', 'operators': '==', 'value': 'C', 'retrievalWay': '0'},"
        + "{'name': 'T03', 'param': 'ot.limit', 'paramType': 'boolean', 'retrievalWay': '2'}]}";

    @AfterEach
    void unregister() {
        // Removes the plugin so it cannot answer T03 in other tests.
        WTCPluginProxyFactory.unregisterAll(PLUGIN);
    }

    /**
     * The plugin lets only file version 1101 pass T03. Unit 1 (file 1101, audited) matches; unit 2
     * (file 1201, not audited) fails T02 and T03; unit 3 reads the 1.5-hour row and fails T01;
     * unit 4 is outside its date range and gets no result.
     */
    @Test
    void combinesConfiguredStandardAndPluginConditionsThroughTheExpression() {
        TestData.loadResource("retrieval-data.json");
        WTCPluginProxyFactory.register(PLUGIN, new OnLimitConditionExpPlugin() {
            @Override
            public void onLimitConditionEvent(kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionEvent event) {
                // T03 is true only for file version 1101.
                event.setResult(event.getAttFileVid() == 1101L);
            }
        });
        // Unit 1 gives 3 >= 3 and status "C", so true; unit 2 passes T01 but fails both T02 and
        // T03, so false; unit 3 gives 1.5 < 3, so false.
        List<RuleConditionRetrieval> units = List.of(unit(1101L, 1), unit(1201L, 1), unit(1101L, 0), unit(1101L, 1));
        units.get(3).setNeedExecuteMatch(false);

        IRuleConditionMatchService service = new RuleConditionMatchService();
        service.matchRuleCondition(units);

        assertEquals(Boolean.TRUE, units.get(0).getMatchResult());
        assertEquals(Boolean.FALSE, units.get(1).getMatchResult());
        assertEquals(Boolean.FALSE, units.get(2).getMatchResult());
        // The skipped unit is left untouched, so its result is null rather than FALSE.
        assertNull(units.get(3).getMatchResult());
    }

    private static RuleConditionRetrieval unit(long attFileVid, int row) {
        HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfile");
        RuleConditionRetrieval unit = new RuleConditionRetrieval();
        unit.setAccessDto(SerializationUtils.fromJsonString(ACCESS.replace('\'', '"'), AccessDto.class));
        // The second id is derived from the version, for example 1101 / 100 = 11 and 1201 / 100 =
        // 12.
        unit.setIds(1L, attFileVid / 100, attFileVid, 2L, 3L, 4L);
        unit.setBill(new HRBaseServiceHelper("wtp_otbill").loadSingle(501L), "entryentity", row);
        unit.setOwnDate(new Date());
        unit.setBillBusType("OT");
        // The limit scope holds only this unit's own version.
        unit.setExtData(new AttfileLimitScope(Set.of(attFileVid)));
        DynamicObject file = files.loadSingle(attFileVid);
        // T02 compares against the "status" field of the loaded file version.
        unit.setStandardRetrievals(List.of(new RuleConditionStandardRetrieval("att.status", f -> ((DynamicObject) f).getString("status"), file)));
        return unit;
    }
}
