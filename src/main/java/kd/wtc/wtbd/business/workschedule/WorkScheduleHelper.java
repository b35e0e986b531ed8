/*
 * Builds a day-by-day shift calendar from a calendar model and a shift mode, and also provides
 * lookups on system parameters and attendance file schedules. genWorkSchedule first moves the
 * request's dates to midnight, then loads the calendar model and picks the day the walk starts on.
 * getWorkCirList then steps one day at a time, combining the model's workday cycle, exception
 * ranges, default date types and holiday data with the shift ids produced by dealByShiftMode.
 * adjWorkScheduleEntry can afterwards rewrite each day's date property and date type through a
 * DateTypeAdj implementation. getFloorDate, getWorkSchLengthLimit and getAttFileIdsOfWsIds read
 * configuration and schedules independently of generation.
 */
package kd.wtc.wtbd.business.workschedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.business.hp.HpHolidayCalculateService;
import kd.wtc.wtbd.business.workschedule.shiftmode.ShiftModeService;
import kd.wtc.wtbd.common.entity.workschedule.CalendarModelEntry;
import kd.wtc.wtbd.common.entity.workschedule.WorkSchHolidayParam;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleEntryGenParam;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.workschedule.DateTypeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @Description 班次日历帮助类
 */
public class WorkScheduleHelper {

    private static final Log LOG = LogFactory.getLog(WorkScheduleHelper.class);

    /**
     * One shared instance, used by getHolidayMap to expand holiday portfolios into per-date
     * holiday and date type tuples.
     */
    private static final HpHolidayCalculateService HP_HOLIDAY_CALCULATE_SERVICE = new HpHolidayCalculateService();
    /**
     * 班次日历(通用)字段
     */
    public static List<String> FIELDS = Arrays.asList("fid",
            "workdate",
            "etimezoneid",
            "shiftid",
            "holidayid",
            "weekday",
            "datetype",
            "oridatetype",
            "datepropertyid",
            "oridatepropertyid");

    /**
     * Fallback returned by getWorkSchLengthLimit when the wtp parameter has no value.
     */
    public static final int DEFAULT_LENGTH_LIMIT = 5;

    /**
     * 生成班次日历
     *
     * @param param 生成参数
     * @return 班次日历
     */
    public static List<WorkScheduleNewEntry> genWorkSchedule(WorkScheduleEntryGenParam param) {
        // 将传入日期时间转为零点
        dateToMidnight(param);
        // dateToMidnight must run first because it overwrites the base, start and end dates on the
        // caller's param object. The day loop compares midnight timestamps against those dates, so
        // a start time after midnight would otherwise make the first day fail the start check and
        // be dropped.
        return getWorkScheduleList(param);
    }

    /**
     * 根据循环类别生成循环班次
     *
     * @param param    生成参数
     * @param beginIndex 开始索引
     * @param calMode    日历模型DO
     * @param currDay    当前日期
     * @return 班次日历
     */
    private static List<WorkScheduleNewEntry> getWorkCirList(WorkScheduleEntryGenParam param, int beginIndex, DynamicObject calMode, Calendar currDay) {
        // Each id is null when no wtbd_dateproperty row carries that code, and a null id is then
        // written onto entries as is.
        Map<String, Long> dateAttrMap = getDateAttr();
        Long workDayId = dateAttrMap.get(DateAttribute.WORKDAY.getCode());
        Long offDayId = dateAttrMap.get(DateAttribute.OFFDAY.getCode());
        Long holDayId = dateAttrMap.get(DateAttribute.HOLIDAY.getCode());

        // 初始化例外日期类型
        List<CalendarModelEntry> calDateType = getCalDateType(calMode);
        // 初始化工作日
        List<Boolean> calWorkDayPropertyList = getCalWorkDayList(calMode);
        // 初始化假日
        Map<Date, Tuple<List<Long>, Long>> holidayMap = getHolidayMap(param, calMode);
        // 按排班模式生成每日班次
        List<WorkScheduleNewEntry> shiftModeList = dealByShiftMode(param, holidayMap);

        List<WorkScheduleNewEntry> resultList = new ArrayList<>(shiftModeList.size());

        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();

        // shiftIndex advances only on days inside the start–end range, so the n-th generated day
        // takes the n-th shift mode entry. This relies on dealByShiftMode returning one entry per
        // generated day in date order.
        int shiftIndex = 0; // 记录班次索引，注意 生成时间需要大于或者等于生效时间

        // The walk can begin before genStartTime, at the Monday of the base week or at the base
        // date. Days before the start produce no entry but still advance beginIndex, which keeps
        // the cycle phase anchored to the walk's first day.
        while (currDay.getTime().getTime() <= param.getGenEndTime().getTime()) {
            if (currDay.getTime().getTime() >= param.getGenStartTime().getTime()) {
                // Index into the repeating workday pattern. beginIndex counts days from the start
                // of the cycle, so with a 7-entry weekly list walked from a Monday, day 12 of the
                // loop maps to 12 % 7 = 5, which is Saturday.
                int dayProperty = beginIndex % calWorkDayPropertyList.size();

                WorkScheduleNewEntry newEntry = new WorkScheduleNewEntry();
                // A true flag in the cycle gives the configured workday property and a false flag
                // gives the off-day property.
                newEntry.setDatePropertyId(calWorkDayPropertyList.get(dayProperty) ? workDayId : offDayId);
                newEntry.setShiftId(shiftModeList.get(shiftIndex).getShiftId());
                newEntry.setWorkDate(currDay.getTime());
                newEntry.setEtimezoneid(param.getTimezoneId());
                newEntry.setWeekDay(getDayOfWeek(currDay.getTime()));
                newEntry.setSelfSet("0");
                // Every entry of one run shares the creation time and creator id read once before
                // the loop.
                newEntry.setEcreatetime(now);
                newEntry.setEcreatorid(userId);

                // Order matters. Exception ranges come first, then a day that no exception gave a
                // date type takes the default date type of its date property, and holidays are
                // applied last so that they win over both.
                dealDateType(calDateType, newEntry);
                Long defaultDateTypeIdOfDateProp = DateTypeAdj.DEFAULT_DATETYPE_OF_DATEPROP_MAP.get(newEntry.getDatePropertyId());
                if (defaultDateTypeIdOfDateProp != null && newEntry.getDateTypeId() == null) {
                    // 使用日期属性对应的默认日期类型
                    newEntry.setDateTypeId(defaultDateTypeIdOfDateProp);
                }
                dealHoliday(holDayId, newEntry, holidayMap);
                resultList.add(newEntry);
                shiftIndex++;
            }
            currDay.add(Calendar.DATE, 1);
            beginIndex++;
        }
        return resultList;
    }

    /**
     * Returns, per holiday date, the list of holiday ids and the single date type chosen for that
     * day. A type from the param's conflict map wins; otherwise the type is picked from the
     * holiday tuples by a fixed priority.
     */
    private static Map<Date, Tuple<List<Long>, Long>> getHolidayMap(WorkScheduleEntryGenParam param, DynamicObject calMode) {
        Map<Date, Long> conflictDateTypeMap = param.getConflictDateTypeMap();
        Map<Date, List<Tuple<Long, Long>>> holidayDateMap = param.getHolidayDateMap();
        // A map supplied on the param is used as is; only without one are holidays computed from
        // the model's holiday combinations plus any extra portfolio ids from the param.
        if (holidayDateMap == null) {
            List<Long> holidayCombineIds = calMode.getDynamicObjectCollection("holidaycombine").stream()
                    .map(dy -> dy.getLong("fbasedataid.id"))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(param.getHolidayPortfolioIdList())) {
                holidayCombineIds.addAll(param.getHolidayPortfolioIdList());
            }
            WorkSchHolidayParam workSchHolidayParam = new WorkSchHolidayParam(param.getGenStartTime(), param.getGenEndTime(), holidayCombineIds);
            // The result is keyed by the request object itself, so the same instance is used for
            // the lookup on the next line.
            Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Tuple<Long, Long>>>> allHolidayIdTypeMap = HP_HOLIDAY_CALCULATE_SERVICE.getAllHolidayIdType(Collections.singletonList(workSchHolidayParam));
            holidayDateMap = allHolidayIdTypeMap.get(workSchHolidayParam);
        }
        // 预计算holidayMap的size，避免重复hash
        Map<Date, Tuple<List<Long>, Long>> holidayMap = Maps.newHashMapWithExpectedSize(holidayDateMap.size());
        // Each tuple pairs a holiday id (item1) with that holiday's date type id (item2).
        for (Map.Entry<Date, List<Tuple<Long, Long>>> dateListEntry : holidayDateMap.entrySet()) {
            Date currDate = dateListEntry.getKey();
            Long dateTypeId = null;
            // A date type fixed by the caller for this date overrides anything derived from the
            // holidays.
            if (conflictDateTypeMap != null) {
                dateTypeId = conflictDateTypeMap.get(currDate);
            }
            List<Long> holidayIds = dateListEntry.getValue().stream()
                    .map(tp -> tp.item1)
                    .collect(Collectors.toList());
            if (dateTypeId == null) {
                List<Long> dateTypeIds = dateListEntry.getValue().stream()
                        .map(tp -> tp.item2)
                        .collect(Collectors.toList());
                // Priority is paid, then half paid, then the first tuple's type. For tuples with
                // types [half paid, paid], paid is chosen because it is checked first.
                if (dateTypeIds.contains(DateTypeEnum.HOLIDAY_PAID.getId())) {
                    dateTypeId = DateTypeEnum.HOLIDAY_PAID.getId();
                } else if (dateTypeIds.contains(DateTypeEnum.HOLIDAY_HALF_PAID.getId())) {
                    dateTypeId = DateTypeEnum.HOLIDAY_HALF_PAID.getId();
                } else {
                    dateTypeId = dateTypeIds.get(0);
                }
            }
            // All holiday ids of the date are kept together so that dealHoliday can store them as
            // one joined string.
            holidayMap.put(currDate, Tuple.create(holidayIds, dateTypeId));
        }
        return holidayMap;
    }

    /**
     * 处理假日信息
     */
    private static void dealHoliday(Long holDayId, WorkScheduleNewEntry newEntry, Map<Date, Tuple<List<Long>, Long>> holidayMap) {
        // The lookup uses exact Date equality, so it only matches when the entry date and the map
        // key are the same midnight instant.
        Tuple<List<Long>, Long> holidayTuple = holidayMap.get(newEntry.getWorkDate());
        if (holidayTuple != null && !CollectionUtils.isEmpty(holidayTuple.item1)) {
            // The pre-holiday property and type are saved before being overwritten, so the day's
            // workday or off-day status survives alongside the holiday.
            newEntry.setOriDatePropertyId(newEntry.getDatePropertyId());
            // 记录原始日期类型
            newEntry.setOriDateTypeId(newEntry.getDateTypeId());
            newEntry.setDateTypeId(holidayTuple.item2);
            newEntry.setDatePropertyId(holDayId);
            // Several holidays on one day are stored as their ids joined with commas.
            newEntry.setHolidayId(StringUtils.join(holidayTuple.item1, ","));
        }
    }

    /**
     * 处理例外日期类型
     *
     * @param calDateType 日历模型中的例外设置
     * @param newEntry    单条日历
     */
    private static void dealDateType(List<CalendarModelEntry> calDateType, WorkScheduleNewEntry newEntry) {
        // Both range ends are inclusive, and every matching range overwrites the entry. When
        // ranges overlap, the last matching row in collection order decides.
        for (CalendarModelEntry modelEntry : calDateType) {
            if (newEntry.getWorkDate().getTime() >= modelEntry.getStartDate().getTime() && newEntry.getWorkDate().getTime() <= modelEntry.getEndDate().getTime()) {
                newEntry.setDatePropertyId(modelEntry.getDateProperty());
                newEntry.setDateTypeId(modelEntry.getDateType());
            }
        }

    }


    /**
     * 获取日历模型中例外日期类型
     *
     * @param calMode 日历模型
     * @return 例外日期类型
     */
    private static List<CalendarModelEntry> getCalDateType(DynamicObject calMode) {

        // Each exception row becomes one CalendarModelEntry holding its inclusive date range and
        // the property and type it forces.
        DynamicObjectCollection exEntry = calMode.getDynamicObjectCollection("exentryentity");

        return exEntry.stream().map(dy -> {
            CalendarModelEntry modelEntry = new CalendarModelEntry();
            modelEntry.setStartDate(dy.getDate("startdate"));
            modelEntry.setEndDate(dy.getDate("enddate"));
            modelEntry.setDateProperty(dy.getLong("dateprop.id"));
            modelEntry.setDateType(dy.getLong("datetype.id"));
            return modelEntry;
        }).collect(Collectors.toList());
    }

    /**
     * 获取日历模型中的工作日序列
     *
     * @param calMode 日历模型
     * @return 工作日序列
     */
    private static List<Boolean> getCalWorkDayList(DynamicObject calMode) {
        // Mode A is a fixed weekly cycle of seven flags, Monday first, which matches the
        // Monday-anchored walk built in getWorkScheduleList.
        if ("A".equals(calMode.getString("wrokdaysetmode"))) {
            List<Boolean> list = new ArrayList<>(10);
            //循环间隔为常用循环
            list.add(calMode.getBoolean("mon"));
            list.add(calMode.getBoolean("tue"));
            list.add(calMode.getBoolean("wed"));
            list.add(calMode.getBoolean("thurs"));
            list.add(calMode.getBoolean("fri"));
            list.add(calMode.getBoolean("sat"));
            list.add(calMode.getBoolean("sun"));
            return list;
        } else if ("B".equals(calMode.getString("wrokdaysetmode"))) {
            //循环间隔为循环因子
            int loopFactor = calMode.getInt("loopfactor");
            String loopMode = calMode.getString("loopmode");
            // With loopmode A the factor counts weeks, otherwise days: a factor of 2 gives 14
            // cells in week mode and 2 cells in day mode.
            int cellCount = loopMode.equals("A") ? 7 * loopFactor : loopFactor;
            String[] workDayStr = calMode.getString("cycperiodtxt").split(",");

            // The comma-separated text must hold exactly one cell per day of the cycle; any other
            // count stops generation with a business exception.
            if (cellCount != workDayStr.length) {
                throw new KDBizException(ResManager.loadKDString("日历生成规则配置错误。", "WorkScheduleHelper_0", "wtc-wtbd-business", new Object[0]));
            }

            // Only the cell text "1" marks a workday; any other value becomes false.
            return Arrays.stream(workDayStr).map("1"::equals).collect(Collectors.toList());
        } else {
            // Any other workday setting mode is rejected rather than defaulted.
            throw new KDBizException(ResManager.loadKDString("未匹配工作日设置方式。", "WorkScheduleHelper_1", "wtc-wtbd-business", new Object[0]));
        }
    }


    /**
     * 根据班次模式处理班次信息
     */
    public static List<WorkScheduleNewEntry> dealByShiftMode(WorkScheduleEntryGenParam param) {
        // With an empty holiday map, the shift mode service gets no holiday dates for this range.
        return dealByShiftMode(param, new HashMap<>());
    }

    private static List<WorkScheduleNewEntry> dealByShiftMode(WorkScheduleEntryGenParam param, Map<Date, Tuple<List<Long>, Long>> holidayMap) {
        // The service returns one shift id per LocalDate between the start and end, positioned
        // relative to the base date and aware of the supplied holidays.
        Map<LocalDate, Long> shiftModeDataMap = ShiftModeService.getInstance().genRosterShiftBoInfos(param.getBaseDate(), param.getGenStartTime(), param.getGenEndTime(), param.getShiftModeId(), holidayMap);
        List<WorkScheduleNewEntry> retList = Lists.newArrayListWithCapacity(shiftModeDataMap.size());
        for (Map.Entry<LocalDate, Long> shiftModeEntry : shiftModeDataMap.entrySet()) {
            WorkScheduleNewEntry newEntry = new WorkScheduleNewEntry();
            newEntry.setShiftId(shiftModeEntry.getValue());
            // The LocalDate key is converted back to a Date so it can be compared with the
            // Calendar-based dates elsewhere.
            newEntry.setWorkDate(WTCDateUtils.toDate(shiftModeEntry.getKey()));
            retList.add(newEntry);
        }
        return retList;
    }

    /**
     * 获取周几
     *
     * @param date 需要获取周几的日期
     * @return 周几日期
     */
    public static int getDayOfWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar numbers Sunday 1 through Saturday 7, so subtracting one gives Monday 1 to
        // Saturday 6 and Sunday 0. Sunday is then remapped to 7, for example Wednesday 4 becomes 3
        // and Sunday becomes 7.
        int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekDay == 0) {
            return 7;
        }
        return weekDay;
    }

    /**
     * 获取日历模型
     *
     * @param calModeId 日历模型ID
     * @return 日历模型
     */
    public static DynamicObject getCalMode(long calModeId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_calendarmodel");
        // Loads the full wtbd_calendarmodel record, including its exception rows and holiday
        // combinations, which are read later.
        return serviceHelper.loadSingle(calModeId);
    }


    /**
     * 获取配置的日期属性
     *
     * @return 日期属性
     */
    private static Map<String, Long> getDateAttr() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_dateproperty");
        // Only rows whose number equals a DateAttribute code are loaded, and the result is keyed
        // by that code.
        List<String> code = Arrays.stream(DateAttribute.values()).map(DateAttribute::getCode).collect(Collectors.toList());

        QFilter filter = new QFilter("number", "in", code);
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        Map<String, Long> res = new HashMap<>(10);

        for (DynamicObject dy : dys) {
            res.put(dy.getString("number"), dy.getLong("id"));
        }
        return res;
    }

    /**
     * @return 日期属性
     */
    public static Map<Long, String> getAllDateAttrName() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_dateproperty");
        // No filter is applied, so every date property row is returned as an id-to-name map.
        DynamicObject[] dys = serviceHelper.query("id,name", null);
        Map<Long, String> res = new HashMap<>(10);
        for (DynamicObject dy : dys) {
            res.put(dy.getLong("id"), dy.getString("name"));
        }
        return res;
    }

    /**
     * 将日期转为零点
     *
     * @param param 生成参数
     */
    private static void dateToMidnight(WorkScheduleEntryGenParam param) {
        // Mutates the param in place rather than returning new values, so later reads of the param
        // see midnight dates.
        param.setBaseDate(setTimeToMidnight(param.getBaseDate()));
        param.setGenStartTime(setTimeToMidnight(param.getGenStartTime()));
        param.setGenEndTime(setTimeToMidnight(param.getGenEndTime()));
    }

    /**
     * 把时分秒置为0
     *
     * @param date 时间
     * @return 日期
     */
    public static Date setTimeToMidnight(Date date) {
        // Uses the JVM default time zone and locale, so midnight is local midnight, which is what
        // the day loop and holiday keys are compared against.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * 获取班次日历列表
     *
     * @param param 生成参数
     * @return 班次日历
     */
    private static List<WorkScheduleNewEntry> getWorkScheduleList(WorkScheduleEntryGenParam param) {

        DynamicObject calMode = getCalMode(param.getCalendarModelId());

        // && binds tighter than ||, so this is true for mode A, or for mode B when loopmode is A;
        // both are week-based cycles.
        boolean flag = "A".equals(calMode.getString("wrokdaysetmode")) || "B".equals(calMode.getString("wrokdaysetmode")) && "A".equals(calMode.getString("loopmode"));

        Calendar currDay = Calendar.getInstance();
        if (flag) {
            // Example: a Wednesday base date gives 3, so the walk is moved back 2 days to that
            // week's Monday.
            int dayOfWeek = getDayOfWeek(param.getBaseDate());
            // Weekly patterns are indexed Monday = 0, so the walk starts on the Monday of the base
            // date's week; a pattern of several weeks then keeps its phase from the base date.
            int beginIndex = dayOfWeek - 1;
            currDay.setTime(param.getBaseDate());
            currDay.add(Calendar.DATE, -beginIndex);

            // Both branches pass 0, so the cycle's first cell always belongs to the walk's first
            // day, not to the base date.
            return getWorkCirList(param, 0, calMode, currDay);
        } else {
            // Day-based cycles start on the base date itself, so cycle cell 0 is the base date.
            currDay.setTime(param.getBaseDate());
            return getWorkCirList(param, 0, calMode, currDay);
        }
    }

    /**
     * @param orgId 组织ID
     * @return 归档上限
     */
    public static Date getFloorDate(long orgId) {
        Boolean isLimitModifyHisRange = (Boolean) SystemParamQueryUtil.getValueByAppNumAndKey("wtbd", "ismodifyhis");
        // Only an explicit false disables the limit; a null or true parameter falls through to the
        // configured floor date.
        if (isLimitModifyHisRange != null && !isLimitModifyHisRange) {
            return getUnLimitDate();
        }
        Object floorDateObj = SystemParamQueryUtil.getValueByAppNumAndKey("wtbd", "floordate");
        // A String value is parsed with a date-time pattern and then cut to the start of its day.
        if (floorDateObj instanceof String) {
            Date floorDate = WTCDateUtils.str2Date(floorDateObj.toString(), "yyyy-MM-dd HH:mm:ss");
            return WTCDateUtils.getZeroDate(floorDate);
        }
        // A non-String value is cast directly, so a null parameter returns null.
        return (Date) floorDateObj;
    }

    private static Date getUnLimitDate() {
        Date unLimitDate = null;
        try {
            // A fixed far-past date stands for no lower bound; a parse failure would leave the
            // result null.
            unLimitDate = new SimpleDateFormat("yyyy-MM-dd").parse("1800-01-01");
        } catch (ParseException e) {}
        return unLimitDate;
    }

    /**
     * 根据日期类型调整接口调整日历日期属性、日期类型
     *
     * @param needAdjWorkScheduleEntries 需要调整日期信息的日历信息
     * @param genStartTime 调整起始日期
     * @param genEndTime 调整截至日期
     * @param dateTypeAdj 日期类型调整接口实现
     */
    public static void adjWorkScheduleEntry(List<WorkScheduleNewEntry> needAdjWorkScheduleEntries, Date genStartTime, Date genEndTime, DateTypeAdj dateTypeAdj) {

        // Nothing is adjusted when the list is empty or no adjustment implementation is given.
        if (WTCCollections.isEmpty(needAdjWorkScheduleEntries) || dateTypeAdj == null) {
            return;
        }

        Set<Long> shiftBoIds =
                needAdjWorkScheduleEntries.stream().map(WorkScheduleNewEntry::getShiftId).collect(Collectors.toSet());
        // History versions of every shift used are loaded in one query over the whole range, and
        // only the isoff field is read from them.
        Map<Long, List<DynamicObject>> shiftHisMap =
                WTCHisServiceHelper.queryHisVersionDyMap("wtbd_shift", shiftBoIds, genStartTime, genEndTime, "isoff");

        for (WorkScheduleNewEntry newEntry : needAdjWorkScheduleEntries) {
            // Picks the shift version valid on that work date; when there is none, the off-shift
            // flag passed on is false.
            DynamicObject shiftHisDy = WTCHisServiceHelper.getCurrVersionDy(shiftHisMap, newEntry.getShiftId(),
                    newEntry.getWorkDate());
            Tuple<Long, Long> dateTypeTuple =
                    dateTypeAdj.adjustDateType(newEntry.getWorkDate(), newEntry.getWeekDay(), newEntry.getDatePropertyId(),
                            newEntry.getDateTypeId(),
                            shiftHisDy != null && shiftHisDy.getBoolean("isoff"));
            // A null result from the adjuster leaves the entry unchanged.
            if (dateTypeTuple == null) {
                continue;
            }
            // A day adjusted away from the holiday property loses its holiday ids, so no holiday
            // text remains on a non-holiday day.
            if (dateTypeTuple.item2 != DateAttribute.HOLIDAY.getId()) {
                // 调整后日期属性不是节假日时，清空假日
                newEntry.setHolidayId(null);
            }
            // In the returned tuple, item2 is the date property id and item1 is the date type id.
            newEntry.setDatePropertyId(dateTypeTuple.item2);
            newEntry.setDateTypeId(dateTypeTuple.item1);
        }

    }

    /**
     * 平台参数查询员工排班长度限制值
     * @return 员工排班长度限制值
     */
    public static int getWorkSchLengthLimit() {
        Object wtpSystemParam = SystemParamQueryUtil.loadAppParameterFromCache("workschlengthlimit", "wtp");
        if(wtpSystemParam==null){
            return DEFAULT_LENGTH_LIMIT;
        }
        // The cached parameter is assumed to be an Integer, which this cast unboxes.
        return (int) wtpSystemParam;
    }

    /**
     * 根据生成日历的时间范围获取需要同步的人员id列表
     * @param workSchIds 日历ids
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @return 考勤档案id列表
     */
    public static List<Long> getAttFileIdsOfWsIds(Collection<Long> workSchIds, Date startDate, Date endDate) {
        // 筛选生效期间与生成日历时间范围有交集的人员
        List<Long> attFileBoIds = Lists.newLinkedList();
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        // Paths to the generated range of the schedule record linked to each attendance file
        // schedule row.
        String genStartDateField = AttFileScheduleEnum.WS.getKey()  + "." + "floorgendate";
        String genEndDateField = AttFileScheduleEnum.WS.getKey()  + "." + "ceilinggendate";
        queryParam.setProperties("id, attfileid,attfileid.id,attfilevid, bsed, bsled," + genStartDateField + "," + genEndDateField);
        queryParam.setStartDate(startDate);
        queryParam.setEndDate(endDate);
        QFilter qFilter = new QFilter(AttFileScheduleEnum.WS.getKey(), "in" ,workSchIds);
        queryParam.setqFilter(qFilter);
        Map<Long, List<DynamicObject>> attFileWsMap = AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(AttFileScheduleEnum.WS, queryParam);

        // The map is keyed by attendance file id, each key holding its schedule rows.
        for (Map.Entry<Long, List<DynamicObject>> entry : attFileWsMap.entrySet()) {
            for (DynamicObject wsDy : entry.getValue()) {
                Date bsed = wsDy.getDate("bsed");
                Date bsled = wsDy.getDate("bsled");
                Date genStartDate = wsDy.getDate(genStartDateField);
                Date genEndDate = wsDy.getDate(genEndDateField);
                // A row missing any of the four dates is logged and skipped instead of failing the
                // whole lookup.
                if (bsed == null || bsled == null || genStartDate == null || genEndDate == null) {
                    // 存在脏数据
                    LOG.warn("SyncRoster.log.warn,attFileId:{}:WorkSch.Data.err", wsDy.getLong("id"));
                    continue;
                }
                // The valid window is the overlap of the row's effective period and its generated
                // range. Example: effective days 1–30 and generated days 10–40 give the window
                // 10–30.
                Date maxStartDate = bsed.after(genStartDate) ? bsed : genStartDate;
                Date minEndDate = bsled.before(genEndDate) ? bsled : genEndDate;
                // Rows whose effective period and generated range do not overlap are skipped.
                if (minEndDate.compareTo(maxStartDate) < 0) {
                    // 人员生效期间和生成日期交集为空
                    continue;
                }
                // 生效期间和生成日期的交集是否包含需要生成的日期
                if (startDate != null && endDate != null) {
                    boolean  startCross = startDate.compareTo(maxStartDate) >= 0 && startDate.compareTo(minEndDate) <= 0;
                    boolean endCross = endDate.compareTo(maxStartDate) >= 0 && endDate.compareTo(minEndDate) <= 0;
                    // The row qualifies when the requested range overlaps the window: its start or
                    // its end lies inside, or it encloses the window. With window 10–30, a request
                    // of 25–35 qualifies through its start.
                    if (startCross || endCross || (startDate.compareTo(maxStartDate) < 0 && endDate.compareTo(minEndDate) > 0)) {
                        attFileBoIds.add(entry.getKey());
                        // One qualifying row is enough, so the file id is added once and its
                        // remaining rows are skipped.
                        break;
                    }
                } else {
                    // Without both request bounds, any row with a non-empty window qualifies.
                    attFileBoIds.add(entry.getKey());
                    break;
                }
            }
        }
        return attFileBoIds;
    }

}
