// The start: plays the host platform's part. It loads a small data set into the stand-in store,
// calls each job of the module the way the platform would, and prints what came back.
package kd.wtc.wtbd.example;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.RecordingFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.impl.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.wtc.wtbd.business.bizupgrade.WtcBizUpgradeService;
import kd.wtc.wtbd.business.dateattr.DateAttributeServices;
import kd.wtc.wtbd.business.datetype.DateTypeService;
import kd.wtc.wtbd.business.cycset.CycCulService;
import kd.wtc.wtbd.business.datetype.DateTypeServices;
import kd.wtc.wtbd.business.holiday.HolidayServices;
import kd.wtc.wtbd.business.hp.HpHolidayCalculateService;
import kd.wtc.wtbd.business.retrieval.service.RetrievalAttFileDateDimension;
import kd.wtc.wtbd.business.retrieval.service.RetrievalService;
import kd.wtc.wtbd.business.round.RoundHelper;
import kd.wtc.wtbd.business.rulecondition.RuleConditionMatchService;
import kd.wtc.wtbd.business.scenecfg.SceneCfgHelper;
import kd.wtc.wtbd.business.shift.Section;
import kd.wtc.wtbd.business.shift.SectionUtils;
import kd.wtc.wtbd.business.shift.ShiftServiceHelper;
import kd.wtc.wtbd.common.entity.workschedule.WorkSchHolidayParam;
import kd.wtc.wtbd.common.shift.ShiftTypeEnum;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;

public class Start {
    public static void main(String[] args) throws Exception {
        MemoryStore.loadJson(Start.class.getClassLoader().getResourceAsStream("start-data.json"));
        MemoryStore.loadJson(Start.class.getClassLoader().getResourceAsStream("retrieval-data.json"));

        System.out.println("== date types, date properties, holidays, round rules");
        System.out.println("date types by property number: " + DateTypeService.getInstance().getCountByDateProp(Arrays.asList("1", "3")));
        System.out.println("references to date types 13, 14: " + DateTypeService.existReferences("wtbd_datetype", new Object[]{13L, 14L}));
        System.out.println("date type names of 11, 12: " + DateTypeServices.queryDateAttributeName(Set.of(11L, 12L)));
        System.out.println("all date type names: " + DateTypeServices.queryAllDateTypeName());
        System.out.println("date property names of 1, 3: " + DateAttributeServices.queryDateAttributeName(Set.of(1L, 3L)));
        System.out.println("holiday names of 22: " + HolidayServices.queryHolidayNameMap(Set.of(22L)));
        System.out.println("all holiday names: " + HolidayServices.queryAllHolidayNameMap());
        System.out.println("round rule 31: " + RoundHelper.queryRoundDate(31L).getString("name"));

        System.out.println("== holiday portfolios");
        WorkSchHolidayParam year2025 = new WorkSchHolidayParam(MemoryStore.parseDate("2025-01-01"), MemoryStore.parseDate("2025-12-31"), List.of(81L));
        HpHolidayCalculateService holidayCalculator = new HpHolidayCalculateService();
        System.out.println("holidays of portfolio 81 in 2025, (holiday, date type) per day: " + days(holidayCalculator.getAllHolidayIdType(List.of(year2025)).get(year2025)));
        System.out.println("conflicted days, paid first: " + days(holidayCalculator.getConflictedSortedHoliday(List.of(year2025)).get(year2025)));
        System.out.println("detail rows saved for portfolios: " + Arrays.stream(new HRBaseServiceHelper("wtbd_holidayportfolioinfo").loadDynamicObjectArray(null)).map(d -> d.getLong("hp")).toList());

        System.out.println("== cycle-result dialog");
        RecordingFormView view = new RecordingFormView();
        view.addControl(new BasedataEdit("attfile"));
        HRPageCache pageCache = new HRPageCache();
        for (String unit : List.of("E", "A")) {
            HashMap<String, Object> selected = new HashMap<>(Map.of("selectRefDate", MemoryStore.parseDate("2025-03-01"), "id", 91L, "cycunit", unit));
            CycCulService.closedCallBack(new ClosedCallBackEvent("selectRefDate", selected), view, pageCache);
        }
        System.out.println("unit E: attfile clicked " + view.<BasedataEdit>getControl("attfile").getClicks() + " time(s), page cache id " + pageCache.get("id"));
        System.out.println("unit A: shown " + view.getShownForms().get(0).getFormId() + " with " + view.getShownForms().get(0).getCustomParams());

        System.out.println("== upgrade events");
        WtcBizUpgradeService upgradeService = new WtcBizUpgradeService();
        HRBaseServiceHelper eventHelper = new HRBaseServiceHelper("wtbd_bizupgrade");
        for (int i = 0; i < 2; i++) {
            DynamicObject event = eventHelper.generateEmptyDynamicObject();
            event.set("number", "otDataSource_v1");
            System.out.println("save event otDataSource_v1: " + upgradeService.saveNewEvent(event));
        }
        System.out.println("save null event: " + upgradeService.saveNewEvent(null));

        System.out.println("== shift sections and shifts");
        List<Section> sections = new ArrayList<>(Arrays.asList(section(8, 12), section(13, 18), section(17, 20)));
        System.out.println("sections 8-12, 13-18, 17-20 overlap: " + SectionUtils.complateCf(sections));
        System.out.println("8-12 and 12-13 overlap: " + SectionUtils.legalIf(section(8, 12), section(12, 13)));
        StringBuilder pieces = new StringBuilder();
        for (Section piece : SectionUtils.getCompareSection(section(8, 18), Collections.singletonList(section(12, 13)))) {
            pieces.append(" [").append(piece.getStart()).append(",").append(piece.getEnd()).append("]");
        }
        System.out.println("8-18 split by break 12-13:" + pieces);
        System.out.println("shifts 41, 42: " + Arrays.stream(ShiftServiceHelper.queryShiftByIdIn(Arrays.asList(41L, 42L))).map(s -> s.getString("name")).toList());
        System.out.println("shift 0: " + ShiftServiceHelper.queryShiftById(0L));
        System.out.println("periods of the work shift type: " + ShiftServiceHelper.getWorkShiftPeriod(ShiftTypeEnum.WORK));

        System.out.println("== scene configuration");
        System.out.println("input entities but wtp_otbill: " + SceneCfgHelper.queryInputEntityNumber(Collections.singletonList("wtp_otbill")));
        System.out.println("fields of wtp_attfile: " + SceneCfgHelper.queryCfgFieldByObj("wtp_attfile"));
        System.out.println("field keys of wtp_attfile in order: " + SceneCfgHelper.queryCfgFieldKeysByObj("wtp_attfile"));
        System.out.println("children of 51 and itself: " + SceneCfgHelper.queryCfgFieldByParentId(51L).stream().map(d -> d.getString("number")).toList());
        System.out.println("scene rule 61: " + SceneCfgHelper.querySceneRuleCfgById(61L).getString("name"));
        System.out.println("field config 53: " + SceneCfgHelper.queryFieldCfgById(53L).getString("belongobj"));
        System.out.println("scene use 71: " + SceneCfgHelper.querySceneUseCfgById(71L).getString("number"));
        System.out.println("items ATT_NAME: " + SceneCfgHelper.queryRetrievalItemByCode(Collections.singletonList("ATT_NAME")).stream().map(d -> d.getLong("id")).toList());

        retrieval();
    }

    private static void retrieval() {
        System.out.println("== retrieval");
        List<RetrievalAttFileDateDimension> files = new ArrayList<>();
        for (long boId : new long[]{11L, 13L}) {
            RetrievalAttFileDateDimension file = new RetrievalAttFileDateDimension();
            file.setAttFileBoId(boId);
            files.add(file);
        }
        RetrievalService<RetrievalAttFileDateDimension> database = new RetrievalService<>();
        database.addRetrievalDimension(files);
        database.addRetrievalUnicode(Set.of("FILE_NAME", "FILE_STATUS", "ORG_NAME", "ORG_FILES"));
        database.retrievalData();
        for (RetrievalAttFileDateDimension file : files) {
            System.out.println("attendance file " + file.getAttFileBoId() + ": " + file.getValue("FILE_NAME") + ", status " + file.getValue("FILE_STATUScombo_tag")
                + ", org " + file.getValue("ORG_NAME") + ", files of the org " + Arrays.toString((Object[]) file.getValue("ORG_FILES")));
        }
        List<RuleConditionRetrieval> units = new ArrayList<>();
        for (int row = 0; row < 2; row++) {
            RuleConditionRetrieval unit = new RuleConditionRetrieval();
            unit.setAccessDto(SerializationUtils.fromJsonString("{\"conditionExpressStr\": \"( T01 )\", \"conditionList\": [{\"name\": \"T01\","
                + " \"param\": \"ot.hours\", \"paramType\": \"number\", \"operators\": \">=\", \"value\": \"3\", \"retrievalWay\": \"1\", \"uniqueCode\": \"OT_HOURS\"}]}", AccessDto.class));
            unit.setOwnDate(new Date());
            unit.setBill(new HRBaseServiceHelper("wtp_otbill").loadSingle(501L), "entryentity", row);
            units.add(unit);
        }
        new RuleConditionMatchService().matchRuleCondition(units);
        System.out.println("rule 'OT hours >= 3' on the rows of bill OT-001: " + units.get(0).getMatchResult() + ", " + units.get(1).getMatchResult()
            + " (hours " + units.get(0).getParamValueMap().get("ot.hours") + ", " + units.get(1).getParamValueMap().get("ot.hours") + ")");
    }

    private static String days(Map<Date, ?> byDay) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder text = new StringBuilder();
        byDay.forEach((day, value) -> text.append(" ").append(format.format(day)).append("=").append(value));
        return text.toString();
    }

    private static Section section(int start, int end) {
        return new Section(BigDecimal.valueOf(start), BigDecimal.valueOf(end));
    }
}
