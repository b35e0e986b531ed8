/*
 * Builds, for each holiday portfolio business object (boid) in the input, an unsaved
 * wtbd_holidayportfolioinfo record listing every concrete holiday date that its non-current,
 * enabled, status-C versions cover, sorted by date. The boids are collected once, then two queries
 * run: one loads all matching historical versions with their holiday entries, and one reads the
 * modify time of each boid's current version. The versions are grouped by boid, and each version's
 * holiday entries are expanded into yyyy-MM-dd dates clipped to that version's effective range.
 * These are parsed into HolidayCompare holders, sorted, and serialized as HpInfoCalculateJson
 * items into the record's calculatejson field.
 */
package kd.wtc.wtbd.business.hp;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.common.hp.HpInfoCalculateJson;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * Holds no state besides the static logger, so one instance can serve repeated calls; each public
 * call runs its own queries.
 */
public class HpHolidayInfoService {
    private final static Log logger = LogFactory.getLog(HpHolidayInfoService.class);


    /**
     * Yields one record per boid that has at least one matching historical version, so a boid with
     * no such history is dropped and the result can be shorter than the input. Null or empty input
     * returns an empty array before any query runs. Output order follows HashMap iteration and is
     * unspecified.
     */
    public DynamicObject[] getHpHolidayInfoByHp(final DynamicObject[] hpDys) {
        if (hpDys == null || hpDys.length == 0) {
            return new DynamicObject[0];
        }

        // The history query and the current-version query both use the same boid set taken from
        // the input rows.
        final DynamicObject[] hpAllHisDys = this.getHpAllHisDysByBoId(hpDys);
        final Map<Long, List<DynamicObject>> groupHisHpByBoIdMap = this.groupByBoId(hpAllHisDys);
        final Map<Long, Date> boIdAndUpdateTime = this.getBoIdAndUpdateTime(hpDys);
        final List<DynamicObject> hpInfoDyList = Lists.newArrayListWithExpectedSize(10);
        for (final Map.Entry<Long, List<DynamicObject>> hisHpBoEntry : groupHisHpByBoIdMap.entrySet()) {
            final List<DynamicObject> hisHpDy = hisHpBoEntry.getValue();
            final Long hpBoId = hisHpBoEntry.getKey();
            hpInfoDyList.add(this.getHpInfoDy(hpBoId, hisHpDy, boIdAndUpdateTime));
        }

        return hpInfoDyList.toArray(new DynamicObject[0]);
    }

    /**
     * Maps each boid to the modify time of its current version; a boid with no current version is
     * absent, which leaves hpupdatetime null later.
     */
    private Map<Long, Date> getBoIdAndUpdateTime(final DynamicObject[] hpDys) {
        final Set<Long> boIds = Sets.newHashSetWithExpectedSize(hpDys.length);
        for (final DynamicObject hpDy : hpDys) {
            boIds.add(HistoryEntityUtils.getDynamicObjectFieldId(hpDy, "boid"));
        }
        final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_holidayportfolio");
        final QFilter dateQFilter = new QFilter("boid", "in", boIds);
        dateQFilter.and("iscurrentversion", "=", "1");
        final DynamicObject[] hpCurrentDys = serviceHelper.query(WTCStringUtils.joinOnComma("boid", "modifytime"), dateQFilter.toArray());
        final Map<Long, Date> boIdAndUpdateTime = Maps.newHashMapWithExpectedSize(hpCurrentDys.length);
        for (final DynamicObject hpCurrentDy : hpCurrentDys) {
            // If two current rows share a boid, the later one in query order overwrites the
            // earlier.
            boIdAndUpdateTime.put(HistoryEntityUtils.getDynamicObjectFieldId(hpCurrentDy, "boid"), hpCurrentDy.getDate("modifytime"));
        }
        return boIdAndUpdateTime;
    }


    /**
     * hisHpDy is expected to hold versions of the single boid hpDyBoId, because every date found
     * is attributed to that boid. An empty list is still serialized rather than leaving
     * calculatejson unset.
     */
    public DynamicObject getHpInfoDy(final long hpDyBoId, final List<DynamicObject> hisHpDy, final Map<Long, Date> boIdAndUpdateTimeInfo) {
        final List<HolidayCompare> allHolidayCompare = this.getAllHolidayCompare(hisHpDy);
        List<HpInfoCalculateJson> hpInfoCalculateJson = this.getHpInfoCalculateJson(allHolidayCompare);
        if (CollectionUtils.isEmpty(hpInfoCalculateJson)) {
            hpInfoCalculateJson = Collections.emptyList();
        }
        final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_holidayportfolioinfo");
        final DynamicObject hpInfo = serviceHelper.generateEmptyDynamicObject();
        hpInfo.set("hp", hpDyBoId);
        hpInfo.set("hpupdatetime", boIdAndUpdateTimeInfo.get(hpDyBoId));
        hpInfo.set("calculatejson", SerializationUtils.toJsonString(hpInfoCalculateJson));
        return hpInfo;
    }


    /**
     * Sorts the caller's list in place, ascending by absolute date. Collections.sort is stable, so
     * equal dates keep version-then-entry order, and duplicates from overlapping versions or
     * holidays are all kept. The cast assumes holiday primary keys are Long.
     */
    private List<HpInfoCalculateJson> getHpInfoCalculateJson(final List<HolidayCompare> holidayCompareList) {
        if (CollectionUtils.isEmpty(holidayCompareList)) {
            return Collections.emptyList();
        }
        Collections.sort(holidayCompareList, (o1, o2) -> {
            final long o1Time = o1.getHolidayAbsoluteDate().getTime();
            final long o2Time = o2.getHolidayAbsoluteDate().getTime();
            return Long.compare(o1Time, o2Time);
        });
        final List<HpInfoCalculateJson> result = Lists.newArrayListWithExpectedSize(holidayCompareList.size());
        for (final HolidayCompare holidayCompare : holidayCompareList) {
            final HpInfoCalculateJson hpInfoCalculateJson = new HpInfoCalculateJson();
            hpInfoCalculateJson.setHolidayId((Long) holidayCompare.getHolidayDy().getPkValue());
            hpInfoCalculateJson.setHolidayAbsoluteDate(holidayCompare.getHolidayAbsoluteDate());
            result.add(hpInfoCalculateJson);
        }
        return result;
    }

    /**
     * Loads the non-current versions of the input boids that have data status 1, 2 or 0, status C
     * and enable 1. Only the entry and version fields read later are fetched.
     */
    private DynamicObject[] getHpAllHisDysByBoId(final DynamicObject[] hpDys) {
        if (hpDys == null) {
            return new DynamicObject[0];
        }
        final Set<Long> boIds = Sets.newHashSetWithExpectedSize(hpDys.length);
        for (final DynamicObject hpDy : hpDys) {
            boIds.add(HistoryEntityUtils.getDynamicObjectFieldId(hpDy, "boid"));
        }
        final QFilter dateQFilter = new QFilter("boid", "in", boIds);
        dateQFilter.and("datastatus", "in", Lists.newArrayList("1", "2", "0"));
        dateQFilter.and("iscurrentversion", "!=", "1");
        dateQFilter.and("status", "=", "C");
        dateQFilter.and("enable", "=", "1");
        final HRBaseServiceHelper hpService = new HRBaseServiceHelper("wtbd_holidayportfolio");
        final String field = WTCStringUtils.joinOnComma(WTCStringUtils.joinOnDot("holidayentity", "holiday"),
                WTCStringUtils.joinOnDot("holidayentity", "holidaytype"),
                WTCStringUtils.joinOnDot("holidayentity", "startyear"),
                WTCStringUtils.joinOnDot("holidayentity", "endyear"), "bsed", "bsled", "boid");
        return hpService.query(field, dateQFilter.toArray());
    }

    /**
     * Versions keep their query order within each boid's list, which becomes the tie order of the
     * later sort.
     */
    private Map<Long, List<DynamicObject>> groupByBoId(final DynamicObject[] allHisHpDys) {
        final Map<Long, List<DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(allHisHpDys.length);
        for (final DynamicObject hpDy : allHisHpDys) {
            final Long hpBoId = HistoryEntityUtils.getDynamicObjectFieldId(hpDy, "boid");
            addToMap(resultMap, hpDy, hpBoId);
        }
        return resultMap;
    }

    /**
     * Each version is expanded on its own against its own bsed and bsled, and the version fields
     * are stamped onto its holders after all of its entries are expanded.
     */
    private List<HolidayCompare> getAllHolidayCompare(final List<DynamicObject> hpDys) {
        final List<HolidayCompare> allHolidayCompare = Lists.newArrayListWithExpectedSize(10);
        for (final DynamicObject hpDy : hpDys) {
            final List<HolidayCompare> holidayCompareInOneHpList = Lists.newArrayListWithExpectedSize(10);
            final Date hpBsed = hpDy.getDate("bsed");
            final Date hpBsled = hpDy.getDate("bsled");
            final DynamicObjectCollection entry = hpDy.getDynamicObjectCollection("holidayentity");
            for (final DynamicObject entryDy : entry) {
                holidayCompareInOneHpList.addAll(this.getHolidayCompare(entryDy, hpBsed, hpBsled));
            }
            holidayCompareInOneHpList.forEach(holidayCompare -> {
                holidayCompare.setHpDy(hpDy);
                holidayCompare.setHpBsed(hpBsed);
                holidayCompare.setHpBsled(hpBsled);
            });
            allHolidayCompare.addAll(holidayCompareInOneHpList);
        }
        return allHolidayCompare;
    }

    /**
     * The entry's year range widens to whole years and is then intersected with the version's
     * range. For example, an entry from year 1 to year 3 and a version starting mid-way through
     * year 2 with no end give a range from that mid-year day to the last day of year 3. An entry
     * missing either year contributes nothing.
     */
    private List<HolidayCompare> getHolidayCompare(final DynamicObject entryDy, final Date hpBsed, final Date hpBsled) {
        Date holidayStartDate = entryDy.getDate("startyear");
        Date holidayEndDate = entryDy.getDate("endyear");
        if (holidayStartDate == null || holidayEndDate == null) {
            return Collections.emptyList();
        }
        holidayStartDate = WTCDateUtils.getBeginDayOfYear(holidayStartDate);
        holidayEndDate = WTCDateUtils.getEndDayOfYear(holidayEndDate);
        Date calculateStart = hpBsed;
        // A null end date means the version is open-ended, so the library's maximum end date
        // stands in.
        Date calculateEnd = (hpBsled == null) ? WTCDateUtils.getMaxEndDate() : hpBsled;
        // When the two ranges do not overlap, start ends after end; if start then falls in a later
        // year, the year loops in the type-specific helpers run zero times.
        calculateStart = ((holidayStartDate.getTime() > calculateStart.getTime()) ? holidayStartDate : calculateStart);
        calculateEnd = ((holidayEndDate.getTime() < calculateEnd.getTime()) ? holidayEndDate : calculateEnd);
        final Set<String> holidayAbsoluteDates = this.getHoliday(entryDy.getDynamicObject("holiday"), calculateStart, calculateEnd);
        final List<HolidayCompare> holidayCompareList = Lists.newArrayListWithExpectedSize(10);
        for (final String holidayAbsoluteDate : holidayAbsoluteDates) {
            Date holidayDate = null;
            // Unlike getHoliday, which silently drops unparseable strings, a parse failure here
            // aborts the whole build with a KDBizException after logging.
            try {
                holidayDate = HRDateTimeUtils.parseDate(holidayAbsoluteDate, "yyyy-MM-dd");
            } catch (final ParseException parseException) {
                logger.warn("getHolidayCompare convert date error", parseException);
                throw new KDBizException(ResManager.loadKDString("时间转换错误", "HpHolidayInfoService_0", "wtc-wtbd-business", new Object[0]));
            }
            final HolidayCompare holidayCompare = new HolidayCompare();
            holidayCompare.setHolidayDy(entryDy.getDynamicObject("holiday"));
            holidayCompare.setHolidayAbsoluteDate(holidayDate);
            holidayCompareList.add(holidayCompare);
        }
        return holidayCompareList;
    }

    /**
     * Generates candidate dates for whole years between the two bounds, then trims them back to
     * the exact range.
     */
    private Set<String> getHoliday(final DynamicObject holiday, final Date startYear, final Date endYear) {
        if (holiday == null) {
            logger.info("HpHolidayInfoService.getHoliday  holiday is null");
            return Collections.emptySet();
        }
        // Only the year parts of the clipped bounds drive candidate generation; day-level
        // precision comes from the filter below.
        final int startYearInt = Integer.parseInt(HRDateTimeUtils.format(startYear, "yyyy"));
        final int endYearInt = Integer.parseInt(HRDateTimeUtils.format(endYear, "yyyy"));
        final String holidayType = holiday.getString("holidaytype");
        final Set<String> resultSet = Sets.newHashSetWithExpectedSize(16);
        // Type A is a fixed-rule holiday and type B a list of explicit date spans; any other type
        // yields no dates.
        if ("A".equals(holidayType)) {
            resultSet.addAll(this.getHolidayFix(holiday, startYearInt, endYearInt));
        } else if ("B".equals(holidayType)) {
            resultSet.addAll(this.getHolidayUnFix(holiday, startYearInt, endYearInt));
        }
        logger.info("HpHolidayInfoService.getHoliday 过滤前的日期 resultSet={}", JSON.toJSONString(resultSet));
        // Removing through the iterator is required to drop entries while traversing the set.
        final Iterator<String> timeResultIterator = resultSet.iterator();
        while (timeResultIterator.hasNext()) {
            final String timeStr = timeResultIterator.next();
            Date time = null;
            try {
                time = HRDateTimeUtils.parseDate(timeStr, "yyyy-MM-dd");
            } catch (final ParseException ex) {
                logger.info("HpHolidayInfoService.getHoliday 时间转换错误,不加入结果集,timeStr = {}", timeStr);
                timeResultIterator.remove();
                continue;
            }
            // A date is kept only when WTCDateUtils.betweenDay accepts it against startYear and
            // endYear, which cuts whole-year candidates down to the clipped range.
            if (!WTCDateUtils.betweenDay(time, startYear, endYear)) {
                timeResultIterator.remove();
            }
        }

        return resultSet;
    }

    /**
     * Expands each unfixentry span day by day, keeping days whose year lies in the requested
     * range; finer trimming happens in getHoliday.
     */
    private Set<String> getHolidayUnFix(final DynamicObject holiday, final int startYearInt, final int endYearInt) {
        final Set<String> resultSet = Sets.newHashSetWithExpectedSize(16);
        final Set<String> yearSet = new HashSet<>(16);
        for (int i = startYearInt; i <= endYearInt; ++i) {
            yearSet.add(String.valueOf(i));
        }
        final DynamicObjectCollection unfixEntryCollection = holiday.getDynamicObjectCollection("unfixentry");
        for (final DynamicObject dy : unfixEntryCollection) {
            final Date ufstartdate = dy.getDate("ufstartdate");
            final Date ufenddate = dy.getDate("ufenddate");
            // Both ends are inclusive: a span starting and ending on the same day gives 0 + 1 = 1
            // day. An end before the start gives a count of zero or less, so the loop does not
            // run.
            final int days = this.daysBetween(ufstartdate, ufenddate) + 1;
            for (int j = 0; j < days; ++j) {
                final Date currDate = HRDateTimeUtils.addDay(ufstartdate, j);
                final String currDateStr = HRDateTimeUtils.format(currDate, "yyyy-MM-dd");
                final String currYear = HRDateTimeUtils.format(currDate, "yyyy");
                if (yearSet.contains(currYear)) {
                    resultSet.add(currDateStr);
                }
            }
        }
        return resultSet;
    }

    /**
     * Fixed type A is a month and day repeated every year; type B is the nth or last given weekday
     * of a month. Any other fixed type yields nothing.
     */
    private Set<String> getHolidayFix(final DynamicObject holiday, final int startYearInt, final int endYearInt) {
        final Set<String> resultSet = Sets.newHashSetWithExpectedSize(16);
        final String fixedType = holiday.getString("fixedtype");
        if ("A".equals(fixedType)) {
            final int month = holiday.getInt("month");
            final int day = holiday.getInt("day");
            // Zero padding makes the strings match the yyyy-MM-dd pattern used when parsing, for
            // example month 3 and day 7 become "03" and "07".
            final String monthStr = (month < 10) ? ("0" + month) : (month + "");
            final String dayStr = (day < 10) ? ("0" + day) : (day + "");
            for (int i = startYearInt; i <= endYearInt; ++i) {
                final String fullDay = i + "-" + monthStr + "-" + dayStr;
                resultSet.add(fullDay);
            }
        } else if ("B".equals(fixedType)) {
            final int dymonth = holiday.getInt("dymonth");
            final int week = holiday.getInt("week");
            final int dyday = holiday.getInt("dyday");
            for (int i = startYearInt; i < endYearInt + 1; ++i) {
                final String fullDay = this.getLocalDateStr(i, dymonth, week, dyday);
                // An empty string means the month has no such occurrence, for example a fifth
                // occurrence when the weekday falls only four times.
                if (HRStringUtils.isNotEmpty(fullDay)) {
                    resultSet.add(fullDay);
                }
            }
        }
        return resultSet;
    }

    /**
     * Gives the whole-day difference between the two dates, negative when endDate precedes
     * startDate.
     */
    private int daysBetween(final Date startDate, final Date endDate) {
        final long intervalMs = endDate.getTime() - startDate.getTime();
        return millisecondsToDays(intervalMs);
    }

    private static int millisecondsToDays(final long intervalMs) {
        // Rounds to whole days, so a day shortened or lengthened by a daylight-saving change, 23 or
        // 25 hours between two local midnights, still counts as 1.
        return (int) Math.round(intervalMs / 86400000.0);
    }

    /**
     * dayOfWeek counts 1 for Monday through 7 for Sunday and is shifted onto Calendar's constants,
     * where SUNDAY is 1 and MONDAY is 2. weekOfMonth -1 selects the last occurrence, and a
     * positive n selects the nth occurrence.
     */
    private String getLocalDateStr(final int year, final int month, final int weekOfMonth, int dayOfWeek) {
        final Map<Integer, List<Date>> dateInWeek = this.getDateInWeek(year, month);
        // For example, 1 becomes 2 (Calendar.MONDAY) and 7 becomes 8, which wraps to 1
        // (Calendar.SUNDAY).
        dayOfWeek = ++dayOfWeek == 8 ? 1 : dayOfWeek;
        final List<Date> date = dateInWeek.get(dayOfWeek);
        if (CollectionUtils.isEmpty(date)) {
            return "";
        }
        Date result = null;
        // A weekOfMonth of 0, a negative value other than -1, or n larger than the number of
        // occurrences leaves result null and returns "".
        if (weekOfMonth == -1 && date.size() > 0) {
            result = date.get(date.size() - 1);
        } else if (weekOfMonth > 0 && date.size() >= weekOfMonth) {
            result = date.get(weekOfMonth - 1);
        }
        if (result == null) {
            return "";
        }
        return HRDateTimeUtils.format(result, "yyyy-MM-dd");
    }

    /**
     * Returns every day of the month keyed by Calendar.DAY_OF_WEEK, with each list in ascending
     * order, so index n - 1 is the nth occurrence of that weekday.
     */
    private Map<Integer, List<Date>> getDateInWeek(final int year, final int month) {
        // Calendar months are zero-based, so the one-based month is shifted down by one.
        final int currMonth = month - 1;
        // Uses the default time zone and locale, so the formatted dates follow the server's
        // calendar.
        final Calendar instance = Calendar.getInstance();
        instance.setFirstDayOfWeek(Calendar.SUNDAY);
        // HOUR is the 12-hour field, so HOUR_OF_DAY and SECOND keep their current values and the
        // stored dates carry that time of day.
        instance.set(Calendar.HOUR, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.MILLISECOND, 0);
        instance.set(Calendar.YEAR, year);
        instance.set(Calendar.MONTH, currMonth);
        instance.set(Calendar.DAY_OF_MONTH, 1);
        final Map<Integer, List<Date>> weekMap = Maps.newHashMapWithExpectedSize(16);
        // All seven keys are present even before the walk, so the lookup in getLocalDateStr never
        // hits a missing key for values 1 to 7.
        for (int i = 1; i <= 7; ++i) {
            weekMap.put(i, new ArrayList<>(16));
        }
        // Walks day by day from the 1st until the month field changes, so each weekday collects
        // four or five dates.
        while (instance.get(Calendar.MONTH) == currMonth) {
            final int day = instance.get(Calendar.DAY_OF_WEEK);
            final List<Date> dates = weekMap.get(day);
            dates.add(instance.getTime());
            instance.add(Calendar.DAY_OF_MONTH, 1);
        }
        return weekMap;
    }


    /**
     * Creates a boid's list on first sight and appends in call order.
     */
    private static void addToMap(final Map<Long, List<DynamicObject>> resultMap, final DynamicObject hpDy, final Long hpBoId) {
        final List<DynamicObject> hpDys = resultMap.computeIfAbsent(hpBoId, val -> new ArrayList<>(10));
        hpDys.add(hpDy);
    }


    /**
     * Carries one expanded holiday occurrence: the holiday it came from, its concrete date, and
     * the version and effective range that produced it.
     */
    private static class HolidayCompare {
        private DynamicObject hpDy;
        private DynamicObject holidayDy;
        private Date hpBsed;
        private Date hpBsled;
        private Date holidayAbsoluteDate;

        public DynamicObject getHpDy() {
            return this.hpDy;
        }

        public void setHpDy(final DynamicObject hpDy) {
            this.hpDy = hpDy;
        }

        public DynamicObject getHolidayDy() {
            return this.holidayDy;
        }

        public void setHolidayDy(final DynamicObject holidayDy) {
            this.holidayDy = holidayDy;
        }

        public Date getHpBsed() {
            return this.hpBsed;
        }

        public void setHpBsed(final Date hpBsed) {
            this.hpBsed = hpBsed;
        }

        public Date getHpBsled() {
            return this.hpBsled;
        }

        public void setHpBsled(final Date hpBsled) {
            this.hpBsled = hpBsled;
        }

        public Date getHolidayAbsoluteDate() {
            return this.holidayAbsoluteDate;
        }

        public void setHolidayAbsoluteDate(final Date holidayAbsoluteDate) {
            this.holidayAbsoluteDate = holidayAbsoluteDate;
        }
    }
}
