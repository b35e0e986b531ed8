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
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.RecordingFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.orm.impl.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.GrantedPermissionService;
import kd.bos.permission.api.PermissionService;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.service.ServiceFactory;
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
import kd.wtc.wtbd.business.scenecfg.EntityFieldTreeBuilder;
import kd.wtc.wtbd.business.scenecfg.SceneCfgHelper;
import kd.wtc.wtbd.business.scenecfg.upgrade.SceneDataUpgradeTaskOt;
import kd.wtc.wtbd.business.scenecfg.upgrade.SceneToRetrievalItemUpgradeTask;
import kd.wtc.wtbd.business.shift.Section;
import kd.wtc.wtbd.business.shift.SectionUtils;
import kd.wtc.wtbd.business.shift.ShiftServiceHelper;
import kd.wtc.wtbd.business.basedata.shiftperiod.ShiftPeriodService;
import kd.wtc.wtbd.business.datasourceconf.OtDatasourceConfDataUpgradeService;
import kd.wtc.wtbd.business.retrieval.RetrievalItemConfigUpgradeService;
import kd.wtc.wtbd.business.retrieval.RetrievalItemHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalItemUpgrade;
import kd.wtc.wtbd.business.retrieval.RetrievalRuleHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalRuleUpgrade;
import kd.wtc.wtbd.business.retrieval.RetrievalUtil;
import kd.wtc.wtbd.business.workschedule.AttFileWorkScheduleService;
import kd.wtc.wtbd.business.workschedule.WorkScheduleHelper;
import kd.wtc.wtbd.business.workschedule.WorkScheduleViewService;
import kd.wtc.wtbd.business.workschedule.shiftmode.ShiftModeService;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckReq;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckRes;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchEntryReq;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchEntryRes;
import kd.wtc.wtbd.common.entity.workschedule.WorkSchHolidayParam;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleEntryGenParam;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbd.common.shift.ShiftTypeEnum;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeTable;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdjByShift;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

/**
 * Its main method runs each section in a fixed order. The private helpers build inputs, register
 * upgrade jobs or format printed output.
 */
public class Start {
    /**
     * Several sections write to the store (saved events, upgrade tasks, inserted rows), so moving
     * a call can change what the sections after it print.
     */
    public static void main(String[] args) throws Exception {
        // The class loader resolves names from the class path root, so the file names carry no
        // leading slash. All four loads must finish before the first query reads the store.
        MemoryStore.loadJson(Start.class.getClassLoader().getResourceAsStream("start-data.json"));
        MemoryStore.loadJson(Start.class.getClassLoader().getResourceAsStream("retrieval-data.json"));
        MemoryStore.loadJson(Start.class.getClassLoader().getResourceAsStream("upgrade-data.json"));
        MemoryStore.loadJson(Start.class.getClassLoader().getResourceAsStream("scene-data.json"));

        System.out.println("== date types, date properties, holidays, round rules");
        System.out.println("date types by property number: " + DateTypeService.getInstance().getCountByDateProp(Arrays.asList("1", "3")));
        System.out.println("references to date types 13, 14: " + DateTypeService.existReferences("wtbd_datetype", new Object[]{13L, 14L}));
        System.out.println("date type names of 11, 12: " + DateTypeServices.queryDateAttributeName(Set.of(11L, 12L)));
        System.out.println("all date type names: " + DateTypeServices.queryAllDateTypeName());
        System.out.println("date property names of 1, 3: " + DateAttributeServices.queryDateAttributeName(Set.of(1L, 3L)));
        System.out.println("holiday names of 22: " + HolidayServices.queryHolidayNameMap(Set.of(22L)));
        System.out.println("all holiday names: " + HolidayServices.queryAllHolidayNameMap());
        // getString is called straight on the result, so a null from queryRoundDate would throw
        // here.
        System.out.println("round rule 31: " + RoundHelper.queryRoundDate(31L).getString("name"));

        System.out.println("== holiday portfolios");
        // The request object built here also serves as the key used to read each result map below.
        // The lookup is therefore by the same instance.
        WorkSchHolidayParam year2025 = new WorkSchHolidayParam(MemoryStore.parseDate("2025-01-01"), MemoryStore.parseDate("2025-12-31"), List.of(81L));
        HpHolidayCalculateService holidayCalculator = new HpHolidayCalculateService();
        // days prints each date key as yyyy-MM-dd followed by its value.
        System.out.println("holidays of portfolio 81 in 2025, (holiday, date type) per day: " + days(holidayCalculator.getAllHolidayIdType(List.of(year2025)).get(year2025)));
        System.out.println("conflicted days, paid first: " + days(holidayCalculator.getConflictedSortedHoliday(List.of(year2025)).get(year2025)));
        // Loads the holiday portfolio detail rows with a null filter and prints the hp value of
        // each row, so you can see which portfolios the calculations above saved.
        System.out.println("detail rows saved for portfolios: " + Arrays.stream(new HRBaseServiceHelper("wtbd_holidayportfolioinfo").loadDynamicObjectArray(null)).map(d -> d.getLong("hp")).toList());

        System.out.println("== cycle-result dialog");
        RecordingFormView view = new RecordingFormView();
        view.addControl(new BasedataEdit("attfile"));
        HRPageCache pageCache = new HRPageCache();
        // One view and one page cache are reused for both units, so the lines after the loop read
        // the combined record of the two calls.
        for (String unit : List.of("E", "A")) {
            // Map.of gives an immutable map, so it is copied into a HashMap to give the callback a
            // mutable map.
            HashMap<String, Object> selected = new HashMap<>(Map.of("selectRefDate", MemoryStore.parseDate("2025-03-01"), "id", 91L, "cycunit", unit));
            CycCulService.closedCallBack(new ClosedCallBackEvent("selectRefDate", selected), view, pageCache);
        }
        // The clicks and cache id are read after both calls but labelled for unit E.
        System.out.println("unit E: attfile clicked " + view.<BasedataEdit>getControl("attfile").getClicks() + " time(s), page cache id " + pageCache.get("id"));
        // get(0) requires at least one shown form, or it throws IndexOutOfBoundsException.
        System.out.println("unit A: shown " + view.getShownForms().get(0).getFormId() + " with " + view.getShownForms().get(0).getCustomParams());

        System.out.println("== upgrade events");
        WtcBizUpgradeService upgradeService = new WtcBizUpgradeService();
        HRBaseServiceHelper eventHelper = new HRBaseServiceHelper("wtbd_bizupgrade");
        // The same number is saved twice, so the second result shows how a repeated event number
        // is treated.
        for (int i = 0; i < 2; i++) {
            // A fresh empty object is made on each pass, so the two saves never share one object.
            DynamicObject event = eventHelper.generateEmptyDynamicObject();
            event.set("number", "shiftMode_v1");
            System.out.println("save event shiftMode_v1: " + upgradeService.saveNewEvent(event));
        }
        // Passing null checks how a missing event is handled.
        System.out.println("save null event: " + upgradeService.saveNewEvent(null));

        System.out.println("== shift sections and shifts");
        // Arrays.asList alone is fixed-size, so the list is copied into a resizable ArrayList.
        // 13-18 and 17-20 share the span 17-18.
        List<Section> sections = new ArrayList<>(Arrays.asList(section(8, 12), section(13, 18), section(17, 20)));
        System.out.println("sections 8-12, 13-18, 17-20 overlap: " + SectionUtils.complateCf(sections));
        // 8-12 and 12-13 only touch at 12, which tests whether a shared end point counts as
        // overlap.
        System.out.println("8-12 and 12-13 overlap: " + SectionUtils.legalIf(section(8, 12), section(12, 13)));
        StringBuilder pieces = new StringBuilder();
        // Takes the break 12-13 out of 8-18; each resulting piece is printed as [start,end].
        for (Section piece : SectionUtils.getCompareSection(section(8, 18), Collections.singletonList(section(12, 13)))) {
            pieces.append(" [").append(piece.getStart()).append(",").append(piece.getEnd()).append("]");
        }
        System.out.println("8-18 split by break 12-13:" + pieces);
        System.out.println("shifts 41, 42: " + Arrays.stream(ShiftServiceHelper.queryShiftByIdIn(Arrays.asList(41L, 42L))).map(s -> s.getString("name")).toList());
        // Id 0 probes the lookup with an id outside the loaded shifts.
        System.out.println("shift 0: " + ShiftServiceHelper.queryShiftById(0L));
        System.out.println("periods of the work shift type: " + ShiftServiceHelper.getWorkShiftPeriod(ShiftTypeEnum.WORK));

        System.out.println("== scene configuration");
        // The singleton list names the one input entity to leave out.
        System.out.println("input entities but wtp_otbill: " + SceneCfgHelper.queryInputEntityNumber(Collections.singletonList("wtp_otbill")));
        System.out.println("fields of wtp_attfile: " + SceneCfgHelper.queryCfgFieldByObj("wtp_attfile"));
        System.out.println("field keys of wtp_attfile in order: " + SceneCfgHelper.queryCfgFieldKeysByObj("wtp_attfile"));
        System.out.println("children of 51 and itself: " + SceneCfgHelper.queryCfgFieldByParentId(51L).stream().map(d -> d.getString("number")).toList());
        System.out.println("scene rule 61: " + SceneCfgHelper.querySceneRuleCfgById(61L).getString("name"));
        System.out.println("field config 53: " + SceneCfgHelper.queryFieldCfgById(53L).getString("belongobj"));
        System.out.println("scene use 71: " + SceneCfgHelper.querySceneUseCfgById(71L).getString("number"));
        System.out.println("items ATT_NAME: " + SceneCfgHelper.queryRetrievalItemByCode(Collections.singletonList("ATT_NAME")).stream().map(d -> d.getLong("id")).toList());

        // The remaining sections run after the basic lookups, in this order.
        workSchedules();
        retrieval();
        retrievalUpgrades();
        scenes();
    }

    /**
     * Builds an entity design in memory and prints its field tree. It then runs two upgrade tasks,
     * each after its job and schedule are registered, and prints the rows the tasks leave behind.
     */
    private static void scenes() {
        System.out.println("== scene field tree and scene upgrades");
        EntityMetadata design = new EntityMetadata();
        MainEntity header = new MainEntity("attfile-design", "wtp_attfile", "档案设计");
        // For each key, the field gets the strings "field-" + key, the key, and the key
        // upper-cased, for example field-number, number, NUMBER.
        List.of("number", "name", "org").forEach(key -> header.getItems().add(new Field<>("field-" + key, key, key.toUpperCase())));
        design.getEntitys().add(header);
        TreeNode fieldTree = new EntityFieldTreeBuilder(design).build();
        // get(0) takes the root's first child, so the design must produce at least one child node.
        System.out.println("field tree of the wtp_attfile design:" + tree(List.of(fieldTree)) + ", field types "
            + fieldTree.getChildren().get(0).getChildren().stream().map(TreeNode::getType).toList());

        HRBaseServiceHelper rules = new HRBaseServiceHelper("wtbd_scenerulecfg");
        // Registration must come before execute, as register's own comment describes for each
        // task.
        register("3PI0OPQOQAKH", "3PLM0/X+R/JL");
        new SceneDataUpgradeTaskOt().execute();
        for (long scene : List.of(1210L, 1220L, 1230L)) {
            // Each scene rule is loaded by id, and only the dynprop of its first entry is printed.
            System.out.println("overtime scene " + scene + " fields after the scene data upgrade: " + rules.loadSingle(scene).getDynamicObjectCollection("entryentity").get(0).getString("dynprop"));
        }

        register("4=0KB3DIAKUD", "4=D+5D/ZMB=/");
        HRBaseServiceHelper items = new HRBaseServiceHelper("wtbd_scenefieldcfg");
        HRBaseServiceHelper inputLogs = new HRBaseServiceHelper("wtbd_sceneinputlog");
        // The task runs twice so that the second run's counts show whether repeating it adds
        // items, input logs or SQL log rows.
        for (int run = 1; run <= 2; run++) {
            new SceneToRetrievalItemUpgradeTask().execute();
            System.out.println("scene to retrieval item upgrade, run " + run + ": " + items.loadDynamicObjectArray(null).length + " items and groups, "
                + inputLogs.loadDynamicObjectArray(null).length + " input log row(s), SQL log rows by type "
                + DB.query(new DBRoute("wtc"), "SELECT ftype, COUNT(*) FROM t_wtbd_sceneinputlog GROUP BY ftype ORDER BY ftype").stream().map(Arrays::toString).toList());
        }
        System.out.println("preset input of scene 1010: " + new HRBaseServiceHelper("brm_scene").loadSingle(1010L).getDynamicObjectCollection("sceneinputparams").get(0).getString("inputdynprop"));
        // Only items whose sourcetag is "2" are listed. "parent.numberx" reads the code of the
        // item's parent group through the reference.
        System.out.println("new items (unique code: code, type, group): " + Arrays.stream(items.loadDynamicObjectArray(new QFilter("sourcetag", "=", "2").toArray()))
            .map(item -> item.getString("uniquecode") + ": " + item.getString("numberx") + ", " + item.getString("type") + ", " + item.getString("parent.numberx")).toList());
        // For each entry of rule 1090, prints its inputnumber and the param1 values of its
        // sub-entries.
        System.out.println("rule 1090 (group: old condition names): " + rules.loadSingle(1090L).getDynamicObjectCollection("entryentity").stream()
            .map(entry -> entry.getString("inputnumber") + ": " + entry.getDynamicObjectCollection("subentryentity").stream().map(sub -> sub.getString("param1")).toList()).toList());
        System.out.println("conditions of quota config 4402: " + new HRBaseServiceHelper("wtp_qtgenconfig").loadSingle(4402L).getDynamicObjectCollection("entryentity").get(0).getString("conditionfilter"));
    }

    /**
     * Queries retrieval items and rules, then runs the item upgrade, the rule upgrade and the item
     * config upgrade. It ends with the overtime data source checks, whose results depend on the
     * current user and that user's permissions.
     */
    private static void retrievalUpgrades() {
        System.out.println("== retrieval items and rules, their upgrades, the overtime data source");
        System.out.println("groups holding items: " + RetrievalItemHelper.getGroupIdsHasItems() + ", config of item 103: " + RetrievalItemHelper.getConfigIdById(103L));
        // Each check prints only the keys, or the flagged result, so you see which ids, names or
        // codes are reported as already in use.
        System.out.println("items used by formulas: " + RetrievalItemHelper.checkUsedByFormula(Map.of(103L, "OT_TYPE", 102L, "OT_HOURS"))
            + ", names taken: " + RetrievalItemHelper.checkNameUnique(List.of("加班类型", "新项目"), List.of("1")).keySet()
            + ", codes taken: " + RetrievalItemHelper.checkCodeUnique(Set.of("billno", "newcode")).keySet());
        HRBaseServiceHelper rules = new HRBaseServiceHelper("wtbd_scenerulecfg");
        System.out.println("preview of the formula rule: " + tree(RetrievalRuleHelper.getRetrievalRulePreviewTreeNodes(rules.loadSingle(1070L))));
        // The same item map is checked against two rules so their results can be compared.
        System.out.println("'OT.wtp_otbill.billno' used by the conditions of rule 1050: " + RetrievalRuleHelper.checkRetrievalItemUsedByCt(Map.of("OT.wtp_otbill.billno", "OT_BILLNO"), 1050L)
            + ", of rule 1010: " + RetrievalRuleHelper.checkRetrievalItemUsedByCt(Map.of("OT.wtp_otbill.billno", "OT_BILLNO"), 1010L));
        System.out.println("use configs of rule 1060: " + RetrievalRuleHelper.getRelatedUseCfgDyList(1060L).size() + ", by rule: "
            + RetrievalRuleHelper.getAllRelatedUseCfgMap().entrySet().stream().map(e -> e.getKey() + "=" + e.getValue().size()).toList());

        register("426TB3KG8ASG", "426TICG+NW7C");
        new RetrievalItemUpgrade().execute();
        HRBaseServiceHelper items = new HRBaseServiceHelper("wtbd_scenefieldcfg");
        DynamicObject othours = items.loadSingle(102L);
        // isUpgradeFinished takes the schedule id first and the job id second, the reverse of the
        // order register uses.
        System.out.println("item upgrade task finished: " + RetrievalUtil.isUpgradeFinished("426TICG+NW7C", "426TB3KG8ASG") + "; item 102 now has code "
            + othours.getString("numberx") + ", unique code " + othours.getString("uniquecode") + ", way " + othours.getString("way"));
        // One "in" filter loads the six calculation element ids, and each item prints as id:
        // category/grouptype/way/type.
        System.out.println("calculation elements as items (id: category, group type, way, type): " + Arrays.stream(items.loadDynamicObjectArray(
            new QFilter("id", "in", List.of(2000L, 2001L, 2011L, 2101L, 2102L, 2103L)).toArray())).map(item -> item.getLong("id") + ": " + item.getString("category")
            + "/" + item.getString("grouptype") + "/" + item.getString("way") + "/" + item.getString("type")).toList());
        // Index 2 picks the third sub-entry of the rule's first entry.
        System.out.println("field of 'shiftprop' in rule 1060: " + rules.loadSingle(1060L).getDynamicObjectCollection("entryentity").get(0)
            .getDynamicObjectCollection("subentryentity").get(2).getLong("fieldid.id"));

        DBRoute sys = new DBRoute("sys");
        // One multi-row insert binds eight values in row order. Both rows belong to role R1 with
        // the same permission item, but on two different entity types, so the query after the
        // upgrade shows which rows the task kept.
        DB.execute(sys, "INSERT INTO T_PERM_ROLEPERMDETIAL (FID, FROLEID, FENTITYTYPEID, FPERMITEMID) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
            1L, "R1", "wtbd_scenerulecfg", "47156aff000000ac", 2L, "R1", "wtbd_shift", "47156aff000000ac");
        new RetrievalRuleUpgrade().execute();
        System.out.println("after the rule upgrade task: rule 2001 enable " + rules.loadSingle(2001L).getString("enable") + ", role permission rows left "
            + DB.query(sys, "SELECT FENTITYTYPEID FROM T_PERM_ROLEPERMDETIAL").stream().map(row -> row[0]).toList());

        new RetrievalItemConfigUpgradeService().upgrade();
        DynamicObject timeCut = new HRBaseServiceHelper("wtp_timecut").loadSingle(4001L).getDynamicObjectCollection("timecutentry").get(0);
        System.out.println("time cut conditions after the item config upgrade: " + timeCut.getString("beforedaycond") + " " + timeCut.getString("daycond"));

        OtDatasourceConfDataUpgradeService dataSource = new OtDatasourceConfDataUpgradeService();
        // This first check runs before any user is set or permission granted.
        System.out.println("overtime data source needs an upgrade, without permission: " + dataSource.judeNeedUpgrade());
        // The current user is set to 7 before the grant so that the later checks run as the user
        // who holds the permission.
        RequestContext.get().setCurrUserId(7L);
        ((GrantedPermissionService) ServiceFactory.getService(PermissionService.class)).grant(7L, "wtp", "wtp_otplan", "47156aff000000ac");
        // Java evaluates the concatenation from left to right, so the calls run as written: check,
        // upgrade from 2025-01-01, check again, then mark. item2 is the second element of
        // markUnNeedUpgrade's result.
        System.out.println("with permission: " + dataSource.judeNeedUpgrade() + "; upgrade from 2025-01-01: " + dataSource.updateOTDataSourceForCustom(MemoryStore.parseDate("2025-01-01"))
            + "; needs it again: " + dataSource.judeNeedUpgrade() + "; mark as not needed: " + dataSource.markUnNeedUpgrade().item2);
        // Lists the non-current versions with %tF dates; a null bsled prints as "-".
        System.out.println("versions of the data source (version, from, to): " + Arrays.stream(new HRBaseServiceHelper("wtbd_dasoconf").loadDynamicObjectArray(
            new QFilter("iscurrentversion", "=", "0").toArray())).map(v -> v.getString("hisversion") + " " + String.format("%tF", v.getDate("bsed"))
            + " " + (v.getDate("bsled") == null ? "-" : String.format("%tF", v.getDate("bsled")))).toList());
    }

    /** Registers an upgrade task's job and schedule, as the host does before it runs the task. */
    private static void register(String jobId, String scheduleId) {
        // Both ids go to the shared ScheduleService instance, so a registration stays in place for
        // every task run after it.
        ScheduleService.getInstance().getObjectFactory().getJobDao().save(jobId);
        ScheduleService.getInstance().getObjectFactory().getScheduleDao().save(scheduleId);
    }

    /**
     * Renders nodes recursively as " text" with children in parentheses. For root A with children
     * B and C, the inner call returns " B C", trim turns it into "B C", and the result is " A (B
     * C)". Null children add nothing, while an empty list adds " ()".
     */
    private static String tree(List<TreeNode> nodes) {
        StringBuilder text = new StringBuilder();
        for (TreeNode node : nodes) {
            text.append(" ").append(node.getText());
            if (node.getChildren() != null) {
                text.append(" (").append(tree(node.getChildren()).trim()).append(")");
            }
        }
        return text.toString();
    }

    /**
     * A single param object is changed step by step, so each later call sees every setting made
     * before it. The generation range stays 2025-01-27..2025-02-09 throughout.
     */
    private static void workSchedules() {
        System.out.println("== work schedules, shift modes and shift periods");
        WorkScheduleEntryGenParam param = new WorkScheduleEntryGenParam();
        param.setCalendarModelId(201L);
        param.setShiftModeId(302L);
        param.setBaseDate(MemoryStore.parseDate("2025-01-06"));
        param.setGenStartTime(MemoryStore.parseDate("2025-01-27"));
        param.setGenEndTime(MemoryStore.parseDate("2025-02-09"));
        // The range is 14 days, with Monday 2025-01-06 as the base date.
        List<WorkScheduleNewEntry> entries = WorkScheduleHelper.genWorkSchedule(param);
        System.out.println("work schedule of calendar CM01 and shift mode SM02, (shift, date property, date type, holidays, original property/type) per day:");
        entries.forEach(entry -> System.out.println("  " + String.format("%tF", entry.getWorkDate()) + " weekday " + entry.getWeekDay() + ": " + entry.getShiftId()
            + ", " + entry.getDatePropertyId() + ", " + entry.getDateTypeId() + (entry.getHolidayId() == null ? "" : ", holidays " + entry.getHolidayId()
            + ", was " + entry.getOriDatePropertyId() + "/" + entry.getOriDateTypeId())));
        // The next line reads the same list after this call, so it prints whatever the adjustment
        // changed in those entries.
        WorkScheduleHelper.adjWorkScheduleEntry(entries, param.getGenStartTime(), param.getGenEndTime(), new DateTypeAdjByShift());
        // Index 12 assumes one entry per day from 2025-01-27: Jan 27 is 0, Jan 31 is 4, Feb 1 is
        // 5, and so Feb 8 is 12.
        System.out.println("2025-02-08 (a workday with the rest shift) adjusted by shift to property/type: " + entries.get(12).getDatePropertyId() + "/" + entries.get(12).getDateTypeId());
        param.setShiftModeId(301L);
        System.out.println("shift mode SM01 alone in the same days: " + WorkScheduleHelper.dealByShiftMode(param).stream().map(WorkScheduleNewEntry::getShiftId).toList());
        param.setCalendarModelId(202L);
        param.setBaseDate(MemoryStore.parseDate("2025-01-25"));
        param.setHolidayPortfolioIdList(List.of(81L));
        System.out.println("with the two-on-one-off calendar CM02 and portfolio HP01, SM01 postpones on paid holidays, (shift, date property) per day: "
            + WorkScheduleHelper.genWorkSchedule(param).stream().map(entry -> entry.getShiftId() + "/" + entry.getDatePropertyId()).toList());
        System.out.println("attendance files on work schedule WS01 in March 2025: " + WorkScheduleHelper.getAttFileIdsOfWsIds(List.of(401L), MemoryStore.parseDate("2025-03-01"), MemoryStore.parseDate("2025-03-31")));
        // The floor date is set before getFloorDate reads it. %tF prints only the date part,
        // dropping 08:30.
        SystemParamQueryUtil.setValue("wtbd", "floordate", "2025-01-01 08:30:00");
        System.out.println("floor date " + String.format("%tF", WorkScheduleHelper.getFloorDate(0L)) + ", length limit " + WorkScheduleHelper.getWorkSchLengthLimit() + " years");
        // The same file and dates are queried twice, once as ENTRY and once as DIMISSION, so the
        // two outputs can be compared.
        AttFileWorkSchEntryRes schedule = AttFileWorkScheduleService.getInstance().queryAttFileWorkSchEntry(
            new AttFileWorkSchEntryReq(11L, "ENTRY", MemoryStore.parseDate("2025-03-03"), MemoryStore.parseDate("2025-03-05")));
        System.out.println("file 11, 2025-03-03..05: " + schedule.getWorkScheduleNewEntries().size() + " days, shifts " + schedule.getShiftInfos().stream().map(s -> s.getString("name")).toList());
        System.out.println("file 11 on leaving: " + AttFileWorkScheduleService.getInstance().queryAttFileWorkSchEntry(
            new AttFileWorkSchEntryReq(11L, "DIMISSION", MemoryStore.parseDate("2025-03-03"), MemoryStore.parseDate("2025-03-05"))).getMessage());
        // The request list is wrapped in an ArrayList because List.of alone is immutable.
        Map<Long, AttFileWorkSchCheckRes> checks = AttFileWorkScheduleService.getInstance().checkAttFileWorkSchedule(Map.of(12L,
            new ArrayList<>(List.of(new AttFileWorkSchCheckReq(402L, MemoryStore.parseDate("2025-03-01"), MemoryStore.parseDate("2025-07-31"), false)))));
        System.out.println("check of file 12 for 2025-03-01..07-31: " + checks.get(12L).getMessages());
        ShiftModeTable table = ShiftModeService.getInstance().getShiftTable(new HRBaseServiceHelper("wtbd_shiftmode").loadSingle(303L), true);
        // This is called before the cells are read, so the overlap flags printed below come after
        // the validation. Boolean.TRUE.equals skips cells whose flag is null.
        ShiftModeService.getInstance().validateShiftOverlap(table);
        System.out.println("shift mode SM03: night shift then early shift crosses: " + ShiftModeService.getInstance().validateShiftCross(table) + ", overlapping cells "
            + table.getCells().stream().filter(cell -> Boolean.TRUE.equals(cell.getShiftTimeOverLap())).map(cell -> cell.getName() + " " + cell.getStarttime() + "-" + cell.getEndtime()).toList());
        RecordingFormView view = new RecordingFormView();
        // A limit of 5 with bounds 2025-01-01 and 2030-01-01, exactly five years apart, tests the
        // boundary. Any error is recorded in the view printed next.
        WorkScheduleViewService.getInstance().validateMaxRange(new HRBaseServiceHelper("wtbd_workschedule").loadSingle(401L), 5,
            MemoryStore.parseDate("2025-01-01"), MemoryStore.parseDate("2030-01-01"), view);
        System.out.println("generating WS01 up to 2030-01-01: " + view.getErrorNotifications());
        ShiftPeriodService periods = ShiftPeriodService.getInstance();
        System.out.println("shift period indexes of 1010: " + periods.getIndexesOfPeriodByParentId(List.of(1010L)) + ", number of period 3: " + periods.getNumber(1010L, 3)
            + ", name " + periods.getName(new LocaleString("工作班"), 3).getLocaleValue());
    }

    /**
     * Fills two attendance files with four retrieval codes. It then matches one condition, hours
     * >= 3, against two rows of the same overtime bill.
     */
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
        // This must run after the dimensions and codes are added, since getValue below reads what
        // it fills in.
        database.retrievalData();
        for (RetrievalAttFileDateDimension file : files) {
            // The status is read under the code plus the suffix "combo_tag". ORG_FILES is cast to
            // Object[] so Arrays.toString prints its elements.
            System.out.println("attendance file " + file.getAttFileBoId() + ": " + file.getValue("FILE_NAME") + ", status " + file.getValue("FILE_STATUScombo_tag")
                + ", org " + file.getValue("ORG_NAME") + ", files of the org " + Arrays.toString((Object[]) file.getValue("ORG_FILES")));
        }
        List<RuleConditionRetrieval> units = new ArrayList<>();
        // Each unit points at a different row (0 and 1) of bill 501.
        for (int row = 0; row < 2; row++) {
            RuleConditionRetrieval unit = new RuleConditionRetrieval();
            // Parses a condition expression with a single condition, T01: ot.hours >= 3, read as a
            // number.
            unit.setAccessDto(SerializationUtils.fromJsonString("{\"conditionExpressStr\": \"( T01 )\", \"conditionList\": [{\"name\": \"T01\","
                + " \"param\": \"ot.hours\", \"paramType\": \"number\", \"operators\": \">=\", \"value\": \"3\", \"retrievalWay\": \"1\", \"uniqueCode\": \"OT_HOURS\"}]}", AccessDto.class));
            unit.setOwnDate(new Date());
            unit.setBill(new HRBaseServiceHelper("wtp_otbill").loadSingle(501L), "entryentity", row);
            units.add(unit);
        }
        // All units are matched in one call. The results and the hours read are then available on
        // each unit.
        new RuleConditionMatchService().matchRuleCondition(units);
        System.out.println("rule 'OT hours >= 3' on the rows of bill OT-001: " + units.get(0).getMatchResult() + ", " + units.get(1).getMatchResult()
            + " (hours " + units.get(0).getParamValueMap().get("ot.hours") + ", " + units.get(1).getParamValueMap().get("ot.hours") + ")");
    }

    /**
     * Dates print in the map's own iteration order. The format object is created locally on each
     * call, since SimpleDateFormat is not thread-safe.
     */
    private static String days(Map<Date, ?> byDay) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder text = new StringBuilder();
        byDay.forEach((day, value) -> text.append(" ").append(format.format(day)).append("=").append(value));
        return text.toString();
    }

    private static Section section(int start, int end) {
        // For example, section(8, 12) gives a section from 8 to 12 as BigDecimal values.
        return new Section(BigDecimal.valueOf(start), BigDecimal.valueOf(end));
    }
}
