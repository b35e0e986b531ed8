/*
 * Builds a day-by-day shift roster from a repeating shift-mode cycle, and prepares that cycle's
 * grid for display and overlap checks. The public roster method loads the shift-mode record and
 * turns its holiday rows into a HolidayHandleParam. It turns its entry rows into zero-based cells
 * via getShiftCells, then walks the calendar assigning one cell per day, with holidays able to
 * substitute a shift. getShiftTable builds the grid from the same cells and can fill their times
 * through getShiftModeCell. The overlap methods compare neighbouring cells' second-of-day values
 * with isOverLap, so cells must be filled before they are checked.
 */
package kd.wtc.wtbd.business.workschedule.shiftmode;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.business.shift.ShiftServiceHelper;
import kd.wtc.wtbd.common.shiftmode.HolidayHandleEntry;
import kd.wtc.wtbd.common.shiftmode.HolidayHandleParam;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeCell;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeTable;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class ShiftModeService {

    private static final Log LOG = LogFactory.getLog(ShiftModeService.class);

    /**
     * Holds no per-call state; one shared instance is exposed through getInstance, and
     * setShiftClazz also goes through it.
     */
    private static final ShiftModeService INS = new ShiftModeService();

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static ShiftModeService getInstance() {
        return INS;
    }

    /**
     * 作息制自动排班
     *
     * @param baseDate       模式频率基准日期
     * @param startDate      开始时间
     * @param endDate        结束时间
     * @param shiftModeId    作息制主键
     * @param holidayMap     节假日信息统计-key:日期, value：item2 节假日类型id
     * @return 返回日期与班次ID的关系
     */
    public Map<LocalDate, Long> genRosterShiftBoInfos(Date baseDate, Date startDate, Date endDate, Long shiftModeId, Map<Date, Tuple<List<Long>, Long>> holidayMap) {
        LOG.info("genRosterShiftBoInfos.params:{},{},{},{}", baseDate, startDate, endDate, shiftModeId);
        DynamicObject shiftModeDy = queryShiftModeDy(shiftModeId);
        // 排班周期模式
        String cycleMode = shiftModeDy.getString("cyclemode");

        // 处理节假日
        HolidayHandleParam holidayHandleParam = new HolidayHandleParam(shiftModeDy.getBoolean("handleholiday"));
        // 如果存在配置节假日处理，则合并多个节假日处理类型
        if (holidayHandleParam.isHandleHoliday()) {
            // Each configured row becomes one HolidayHandleEntry holding its method, the holiday
            // date type ids from its multi-select base data and the shift to assign; rows keep
            // their configured order, which decides the winner when several match.
            DynamicObjectCollection holEntries = shiftModeDy.getDynamicObjectCollection("holhandleentry");
            if (WTCCollections.isNotEmpty(holEntries)) {
                for (DynamicObject holEntry : holEntries) {
                    HolidayHandleEntry holidayHandleEntry = new HolidayHandleEntry();
                    holidayHandleEntry.setHandleMethod(holEntry.getString("holhandlemethod"));
                    holidayHandleEntry.setHolidayDateTypeIds(holEntry.getDynamicObjectCollection("holdatetypes").stream().map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toList()));
                    holidayHandleEntry.setAssignShiftId(holEntry.getLong("assignshift.id"));
                    holidayHandleParam.getHolidayHandleEntries().add(holidayHandleEntry);
                }
            }
        }

        // 生成排班数据
        return genRosterShiftBoInfos(baseDate, startDate, endDate, cycleMode, getShiftCells(shiftModeDy), holidayHandleParam, holidayMap);
    }

    /**
     * 生成排班数据
     *
     * @return 返回日期与班次ID的关系
     */
    private Map<LocalDate, Long> genRosterShiftBoInfos(Date baseDate, Date startDate, Date endDate, String cycleMode, List<ShiftModeCell> shiftModeCells,
                                                       HolidayHandleParam holidayHandleParam, Map<Date, Tuple<List<Long>, Long>> holidayMap) {
        // 默认分配班次来自作息制配置
        Map<LocalDate, Long> retMap = Maps.newLinkedHashMapWithExpectedSize(WTCDateUtils.daysBetween(startDate, endDate) + 1);

        // Monday is made the first day of the week so that setting DAY_OF_WEEK to MONDAY below
        // moves a Sunday back to the Monday before it rather than forward.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        LocalDate refDate;
        // In week mode the cycle is anchored on the Monday of the base date's week so that cell 0
        // falls on a Monday; in any other mode the base date itself is the anchor.
        if ("w".equals(cycleMode)) {
            calendar.setTime(baseDate);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            refDate = WTCDateUtils.getLocalDateByCalendarIns(calendar);
        } else {
            refDate = WTCDateUtils.toLocalDate(baseDate);
        }

        LocalDate startLocalDate = WTCDateUtils.toLocalDate(startDate);
        long endTime = endDate.getTime();

        // The cycle length is the number of cells from getShiftCells, which omits rows without a
        // shift. Example: with 7 cells and a start 10 days after the anchor, the anchor steps to
        // day 7, the next step (day 14) is after the start, so the walk stops and the start index
        // is 3.
        LocalDate currRefStartDate = refDate;
        LocalDate nextRefStartDate = currRefStartDate.plusDays(shiftModeCells.size());
        //根据当前日期找到最相邻的参考起始日期
        while (!nextRefStartDate.isAfter(startLocalDate)) {
            currRefStartDate = nextRefStartDate;
            nextRefStartDate = currRefStartDate.plusDays(shiftModeCells.size());
        }
        //参考起始日期与当前日期确定索引名称
        int startIndex = (int) currRefStartDate.until(startLocalDate, ChronoUnit.DAYS);
        // 开始时间至结束时间
        calendar.setTime(startDate);
        // The index is a position in the cell list, which follows entry row order, not each cell's
        // own index field.
        int index = startIndex % shiftModeCells.size();
        // endDate is compared as an instant, so the last day is included only while startDate's
        // time of day plus whole days does not pass it; the linked map keeps the days in order.
        while (calendar.getTimeInMillis() <= endTime) {
            LocalDate currDate = WTCDateUtils.getLocalDateByCalendarIns(calendar);
            ShiftModeCell shiftModeCell = shiftModeCells.get(index);

            boolean isHandled = false;
            // 是否处与节假日中
            Tuple<List<Long>, Long> currHoliday = holidayMap.get(calendar.getTime());
            // The holiday is looked up by the calendar's exact instant, so holidayMap keys must
            // carry the same time of day as startDate; the tuple's second item, the holiday date
            // type id, picks the handling entry.
            if (holidayHandleParam.isHandleHoliday() && currHoliday != null && !CollectionUtils.isEmpty(currHoliday.item1)) {
                for (HolidayHandleEntry holidayHandleEntry : holidayHandleParam.getHolidayHandleEntries()) {
                    // 遍历所有配置的节假日处理，有可能存在多个处理能处理同一个班次，理论上每个班次只能被一个节假日处理
                    if (holidayHandleEntry.getHolidayDateTypeIds().contains(currHoliday.item2)) {
                        // The first entry whose date types include this holiday type wins, and its
                        // assigned shift replaces the cycle's shift for the day.
                        retMap.put(currDate, holidayHandleEntry.getAssignShiftId());
                        isHandled = true;
                        // With method C the cycle still moves on, so the replaced cell is skipped;
                        // with any other method the index stays, the same cell is used on the next
                        // day and the cycle is pushed back one day.
                        if ("C".equals(holidayHandleEntry.getHandleMethod())) {
                            // 跳过排班周期中的当前班次
                            index = index + 1;
                            index = index % shiftModeCells.size();
                        }
                        break;
                    }
                }
            }

            if (!isHandled) {
                retMap.put(currDate, shiftModeCell.getId());

                // 日历数值往前递增
                index = index + 1;
                // Wraps the cycle: with 7 cells, index 6 becomes 0.
                index = index % shiftModeCells.size();
            }

            // Calendar.add carries into the month and year and keeps the time of day, so the
            // instant lookup above stays aligned.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return retMap;
    }

    /**
     * 作息制自动排班
     * @param baseDate 模式频率基准日期(actual)
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @param shiftModeId 作息制主键
     * @return 返回日期与班次ID的关系
     */
    @Deprecated
    public Map<LocalDate, Long> genRosterShiftBoInfos(Date baseDate, Date startDate, Date endDate, Long shiftModeId) {
        LOG.info("genRosterShiftBoInfos.params:{},{},{},{}", baseDate, startDate, endDate, shiftModeId);
        DynamicObject shiftModeDy = queryShiftModeDy(shiftModeId);
        // 排班周期模式
        String cycleMode = shiftModeDy.getString("cyclemode");

        // 生成排班数据
        return genRosterShiftBoInfos(baseDate, startDate, endDate, cycleMode, getShiftCells(shiftModeDy));
    }

    /**
     * 生成排班数据
     * @return 返回日期与班次ID的关系
     */
    @Deprecated
    public Map<LocalDate, Long> genRosterShiftBoInfos(Date baseDate, Date startDate, Date endDate, String cycleMode, List<ShiftModeCell> shiftModeCells) {
        // Same walk as the holiday-aware method but with no holiday handling; the result is a
        // plain hash map, so its keys carry no day order.
        Map<LocalDate, Long> retMap = Maps.newHashMapWithExpectedSize(WTCDateUtils.daysBetween(startDate, endDate) + 1);

        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        LocalDate refDate;
        if ("w".equals(cycleMode)) {
            calendar.setTime(baseDate);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            refDate = WTCDateUtils.getLocalDateByCalendarIns(calendar);
        } else {
            refDate = WTCDateUtils.toLocalDate(baseDate);
        }

        LocalDate startLocalDate = WTCDateUtils.toLocalDate(startDate);
        long endTime = endDate.getTime();

        LocalDate currRefStartDate = refDate;
        LocalDate nextRefStartDate = currRefStartDate.plusDays(shiftModeCells.size());
        //根据当前日期找到最相邻的参考起始日期
        while (!nextRefStartDate.isAfter(startLocalDate)) {
            currRefStartDate = nextRefStartDate;
            nextRefStartDate = currRefStartDate.plusDays(shiftModeCells.size());
        }
        //参考起始日期与当前日期确定索引名称
        int startIndex = (int)currRefStartDate.until(startLocalDate, ChronoUnit.DAYS);
        // 开始时间至结束时间
        calendar.setTime(startDate);
        int index = startIndex % shiftModeCells.size();
        while (calendar.getTimeInMillis() <= endTime) {
            LocalDate currDate = WTCDateUtils.getLocalDateByCalendarIns(calendar);
            ShiftModeCell shiftModeCell = shiftModeCells.get(index);
            retMap.put(currDate, shiftModeCell.getId());

            // 日历数值往前递增
            index = index + 1;
            index = index % shiftModeCells.size();

            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return retMap;
    }

    /**
     * 获取作息制主档班次{@link ShiftModeCell}集合
     *
     * @param shiftModeDy 作息制数据包
     * @return 班次单元格集合
     */
    public List<ShiftModeCell> getShiftCells(DynamicObject shiftModeDy) {
        DynamicObjectCollection dyColl = shiftModeDy.getDynamicObjectCollection("wtbd_shiftmodeentry");
        List<ShiftModeCell> withClazzCells = Lists.newArrayListWithCapacity(dyColl.size());
        String mode = shiftModeDy.getString("cyclemode");
        for (DynamicObject dyno : dyColl) {
            long shiftid = dyno.getLong("shiftid");
            // Rows without a shift are dropped, so the list can be shorter than the table and list
            // positions can differ from the cells' indexes.
            if (shiftid == 0) {
                continue;
            }
            ShiftModeCell shiftModeCell = new ShiftModeCell();
            int index;
            if ("w".equals(mode)) {
                index = dyno.getInt("weekday");
                int nWeek = dyno.getInt("nweek");
                // Week mode flattens week and weekday into one day number: nweek 2, weekday 3
                // gives 7 + 3 = 10.
                index = ((nWeek - 1) * 7) + index;
            } else {
                index = dyno.getInt("nday");
            }
            shiftModeCell.setId(shiftid);
            // Stored zero-based, so the example above becomes index 9 and day-mode nday 1 becomes
            // 0.
            shiftModeCell.setIndex(index - 1);
            withClazzCells.add(shiftModeCell);
        }
        return withClazzCells;
    }

    /**
     * 查询作息制数据
     *
     * @param shiftModeId 作息制主键
     * @return 作息制数据包
     */
    public DynamicObject queryShiftModeDy(Long shiftModeId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_shiftmode");
        return serviceHelper.loadSingle(shiftModeId);
    }

    /**
     * 校验所有作息制下班次是否存在时间跨天
     *
     * @param table {@link ShiftModeTable} 作息制网格
     * @return true-时间跨天
     */
    public boolean validateShiftCross(ShiftModeTable table) {
        // Sorting into a new list puts the cells in day order without touching the table's own
        // collection, so the append below does not change the table.
        List<ShiftModeCell> shiftModeCells = table.getCells().stream().sorted(Comparator.comparingInt(ShiftModeCell::getIndex)).collect(Collectors.toList());

        // len counts every day from 0 to the end index.
        int len = table.getEndindex() + 1;
        // An empty table never reports a crossing; a single cell is compared with itself and
        // counts only when len is 1.
        if (shiftModeCells.size() > 0) {
            // The first cell is appended again so the last cell is also compared with the first,
            // closing the cycle; the modulo check then treats the table's end index followed by 0
            // as adjacent.
            shiftModeCells.add(shiftModeCells.get(0));

            Iterator<ShiftModeCell> iterator = shiftModeCells.iterator();
            ShiftModeCell currCell = iterator.next();
            while (iterator.hasNext()) {
                ShiftModeCell nextCell = iterator.next();
                // Only cells on consecutive days count; len is the table's length, empty days
                // included.
                if (isOverLap(currCell, nextCell) && ((currCell.getIndex() + 1) % len == nextCell.getIndex())) {
                    return true;
                }
                currCell = nextCell;
            }
        }
        return false;
    }

    /**
     * 标记时段是否重叠
     *
     * @param cells 配置单元
     * @param len   表格大小
     */
    public void setCellsOverLap(Collection<ShiftModeCell> cells, int len) {
        // Every cell starts as false so flags from an earlier run are cleared and only cells in an
        // adjacent overlapping pair end up true.
        cells.forEach(cell -> cell.setShiftTimeOverLap(Boolean.FALSE));
        List<ShiftModeCell> shiftModeCells = cells.stream().sorted(Comparator.comparingInt(ShiftModeCell::getIndex)).collect(Collectors.toList());
        if (shiftModeCells.size() > 0) {
            shiftModeCells.add(shiftModeCells.get(0));

            Iterator<ShiftModeCell> iterator = shiftModeCells.iterator();
            ShiftModeCell currCell = iterator.next();
            while (iterator.hasNext()) {
                ShiftModeCell nextCell = iterator.next();
                // Same adjacency rule as validateShiftCross, but the table length comes from the
                // caller and both cells of each pair are marked instead of returning.
                if (isOverLap(currCell, nextCell) && ((currCell.getIndex() + 1) % len == nextCell.getIndex())) {
                    currCell.setShiftTimeOverLap(Boolean.TRUE);
                    nextCell.setShiftTimeOverLap(Boolean.TRUE);
                }
                currCell = nextCell;
            }
        }
    }

    /**
     * 标记时段是否重叠
     *
     * @param table {@link ShiftModeTable} 作息制网格
     */
    public void validateShiftOverlap(ShiftModeTable table) {
        List<ShiftModeCell> shiftModeCells = table.getCells().stream().sorted(Comparator.comparingInt(ShiftModeCell::getIndex)).
                collect(Collectors.toList());
        // Flags reset to null rather than false, so cells with no overlap are left null.
        shiftModeCells.forEach(cell -> cell.setShiftTimeOverLap(null));
        for (int i = 0; i < shiftModeCells.size(); i++) {
            ShiftModeCell currCell = shiftModeCells.get(i);
            // The next cell is the following sorted cell only when its index is exactly one more,
            // so a gap day breaks adjacency; the last cell wraps to the first only when it sits on
            // the table's end index and the first sits on index 0.
            ShiftModeCell nextCell = null;
            if (i < shiftModeCells.size() - 1 && shiftModeCells.get(i + 1).getIndex() - currCell.getIndex() == 1) {
                // 和下一个班次相邻
                nextCell = shiftModeCells.get(i + 1);
            } else if (i == shiftModeCells.size() - 1 && currCell.getIndex() == table.getEndindex() && shiftModeCells.get(0).getIndex() == 0) {
                // 和首个班次相邻
                nextCell = shiftModeCells.get(0);
            }
            if (nextCell != null && isOverLap(currCell, nextCell)) {
                currCell.setShiftTimeOverLap(Boolean.TRUE);
                nextCell.setShiftTimeOverLap(Boolean.TRUE);
            }
        }
    }

    /**
     * 两个相邻时段之间是否有重叠
     *
     * @param firstCell 前一个单元格
     * @param tailCell  后一个单元格
     * @return 是否重叠
     */
    public boolean isOverLap(ShiftModeCell firstCell, ShiftModeCell tailCell) {
        // The first cell's end is in seconds from the start of its own day, so an end after
        // midnight exceeds 86400 and subtracting a day gives its time on the next day. Example: an
        // end of 108000 (6:00 next day) gives 21600, later than a next start of 18000 (5:00), so
        // they overlap.
        boolean isOverLap = (firstCell.getEndTimeSecondsOfDay() - 86400) > tailCell.getStartTimeSecondsOfDay();
        // Both cells must have duration: a working shift, or an off shift not flagged offNoPlan.
        boolean isAllHasDuration = (!firstCell.isOff() || firstCell.isOff() && !firstCell.isOffNoPlan())
                && (!tailCell.isOff() || tailCell.isOff() && !tailCell.isOffNoPlan());
        return isOverLap && isAllHasDuration;
    }

    /**
     * 获取作息制单元格
     *
     * @param cell  单元格
     * @param shift 班次数据
     * @return {@link ShiftModeCell}
     */
    public ShiftModeCell getShiftModeCell(ShiftModeCell cell, DynamicObject shift) {
        cell.setNumber(shift.getString("number"));
        cell.setName(shift.getString("name"));
        cell.setColor(shift.getString("shiftcolor"));
        // The start is kept as raw seconds of day while the end is adjusted by its reference day,
        // which isOverLap relies on.
        int startTime = shift.getInt("shiftstart");
        cell.setStarttime(WTCDateUtils.secondToTime(startTime, "h:m"));
        cell.setStartTimeSecondsOfDay(startTime);
        int endTime = shift.getInt("shiftend");
        cell.setEndtime(WTCDateUtils.secondToTime(endTime, "h:m"));
        // An unrecognised reference end day gives 0, and 0 - 86400 is negative, so such a cell is
        // not reported as overlapping a next start that is zero or more.
        cell.setEndTimeSecondsOfDay(Optional.ofNullable(RefDateType.from(shift.getString("referenceendday"))).map(type -> type.getAdjustSecond(endTime)).orElseGet(() -> 0));
        cell.setOff(shift.getBoolean("isoff"));
        cell.setOffNoPlan(shift.getBoolean("offnonplan"));
        // Only this overload loads the shift's detail rows into the cell.
        cell.setShiftEntryList(ShiftService.getInstance().getShiftDetailList(shift));
        return cell;
    }

    /**
     * 获取作息制单元格
     *
     * @param cell  单元格
     * @param shift 班次模型
     * @return {@link ShiftModeCell}
     */
    public ShiftModeCell getShiftModeCell(ShiftModeCell cell, Shift shift) {
        cell.setNumber(shift.getNumber());
        cell.setName(shift.getName());
        cell.setColor(shift.getShiftColor());
        // Times come from the model's last shift period, with the same raw-start and adjusted-end
        // rule as the overload above; shift detail rows are not set here.
        int startTime = shift.getLastShiftStartDate();
        cell.setStarttime(WTCDateUtils.secondToTime(startTime, "h:m"));
        cell.setStartTimeSecondsOfDay(startTime);
        int endTime = shift.getLastShiftEndDate();
        cell.setEndtime(WTCDateUtils.secondToTime(endTime, "h:m"));
        cell.setEndTimeSecondsOfDay(Optional.ofNullable(RefDateType.from(shift.getLastRefEndDay())).map(type -> type.getAdjustSecond(endTime)).orElseGet(() -> 0));
        cell.setOff(shift.isOff());
        cell.setOffNoPlan(shift.getOffNonPlan());
        return cell;
    }

    /**
     * 获取作息制表格
     *
     * @param shiftModeDy  需要获取的作息制表格
     * @param loadShiftInfo 是否加载班次信息
     * @return 作息制表格 {@link ShiftModeTable}
     */
    public ShiftModeTable getShiftTable(DynamicObject shiftModeDy, boolean loadShiftInfo) {
        DynamicObjectCollection dynamicObjectCollection = shiftModeDy.getDynamicObjectCollection("wtbd_shiftmodeentry");
        ShiftModeTable shiftModeTable = new ShiftModeTable();
        // An empty entry list gives a table with no cells and default indexes.
        if (dynamicObjectCollection.isEmpty()) {
            return shiftModeTable;
        }
        DynamicObject dynamicObject = dynamicObjectCollection.get(0);
        int entryRowCount = dynamicObjectCollection.getRowCount();
        // The mode is inferred from the first row, a positive nday meaning day mode and otherwise
        // week mode with the first row's weekday as start, while getShiftCells reads the cyclemode
        // field instead.
        int nday = dynamicObject.getInt("nday");
        int startIndex;
        String mode;
        if (nday > 0) {
            mode = "d";
            startIndex = nday - 1;
        } else {
            int weekday = dynamicObject.getInt("weekday");
            mode = "w";
            startIndex = weekday - 1;
        }
        // The set keeps the cells in entry row order.
        Set<ShiftModeCell> withClazzCells = new LinkedHashSet<>(getShiftCells(shiftModeDy));
        // 需要加载班次信息
        if (loadShiftInfo) {
            setShiftClazz(withClazzCells);
        }
        // endIndex spans every row, including rows without a shift, and rows is the number of
        // 7-day grid lines. Example: week mode starting on weekday 3 with 12 rows gives start 2,
        // end 13 and rows ceil(14 / 7) = 2.
        int endIndex = startIndex + entryRowCount - 1;
        int rows = (int) Math.ceil((endIndex + 1) / 7.0);
        shiftModeTable.setStartindex(startIndex);
        shiftModeTable.setEndindex(endIndex);
        shiftModeTable.setMode(mode);
        shiftModeTable.setCells(withClazzCells);
        shiftModeTable.setRows(rows);
        return shiftModeTable;
    }

    /**
     * 设置班次信息
     *
     * @param withClazzCells ShiftModeCell
     */
    private void setShiftClazz(Set<ShiftModeCell> withClazzCells) {
        // All shifts are fetched in one query and matched back to the cells by id.
        List<Long> shiftIds = withClazzCells.stream().map(ShiftModeCell::getId).collect(Collectors.toList());
        DynamicObject[] dynamicObjects = queryShiftByIdIn(shiftIds);
        Map<Long, DynamicObject> id2Dyn = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            id2Dyn.put(dynamicObject.getLong("id"), dynamicObject);
        }
        withClazzCells.forEach(cell -> {
            DynamicObject dyn = id2Dyn.get(cell.getId());
            // A cell whose shift is not found stops the whole load with a localized business error
            // naming the id.
            if (dyn == null) {
                throw new KDBizException(String.format(Locale.ROOT, ResManager.loadKDString("找不到班次信息:%s。",
                        "ShiftModeEdit_6", "wtc-wtbd-formplugin", new Object[0]), cell.getId()));
            }
            getInstance().getShiftModeCell(cell, dyn);
        });
    }

    /**
     * 根据班次ID查询班次
     *
     * @param shiftIds 班次ID集合
     * @return 班次
     */
    private DynamicObject[] queryShiftByIdIn(List<Long> shiftIds) {
        return ShiftServiceHelper.queryShiftByIdIn(shiftIds);
    }
}
