/*
 * Builds, for each WorkSchHolidayParam, a map from date to the holidays of its holiday portfolios
 * that fall within the param's start and end dates, and finds dates where holidays of different
 * date types collide. The entry points that take only a param list start with getHpInfoDyByParam.
 * It loads the portfolio detail rows once for all params, after first regenerating and saving rows
 * for any portfolio that has none. groupHoliday then parses each row's calculatejson into per-date
 * holiday id sets, and groupConflictedHoliday keeps dates with two or more ids.
 * convertHolidayIdToDy loads the holidays' date types in one query, and the sorted variant ranks
 * paid holidays ahead of half-paid ones.
 */
package kd.wtc.wtbd.business.hp;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.common.entity.workschedule.WorkSchHolidayParam;
import kd.wtc.wtbd.common.hp.HpInfoCalculateJson;
import kd.wtc.wtbs.common.enums.workschedule.DateTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * Keeps no per-call state besides the logger; each call reads holiday data from the database
 * again, and a call may also write regenerated portfolio detail rows.
 */
public class HpHolidayCalculateService {
    private static final Log logger = LogFactory.getLog(HpHolidayCalculateService.class);

    /**
     * 获取元数据内所有的节假数据,包含自定义号 + 法定节假日号。
     * @return 返回示例：Map<workSchHolidayParam, <2021/7/5,List<<ID,日期类型Id>>>
     */
    public Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Tuple<Long,Long>>>> getAllHolidayIdType(List<WorkSchHolidayParam> workSchHolidayParamList) {
        // Goes from id lists to holiday objects to (id, date type) tuples, so every holiday date
        // in range is kept whether it conflicts or not; ids whose holiday row no longer exists
        // drop out in the middle step.
        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> workSchHolidayParamMapMap = getAllHolidayInfo(workSchHolidayParamList);
        return convertDyToLongAndDateType(convertHolidayIdToDy(workSchHolidayParamMapMap));
    }

    /**
     * 获取元数据内所有的节假数据,包含自定义号 + 法定节假日号。
     * @return 返回示例：Map<workSchHolidayParam, <2021/7/5,List<<ID>>>
     */
    public Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> getAllHolidayInfo(List<WorkSchHolidayParam> workSchHolidayParamList) {
        // An empty list returns an immutable empty map without touching the database.
        if (CollectionUtils.isEmpty(workSchHolidayParamList)) {
            return Collections.emptyMap();
        }
        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> result =
            Maps.newHashMapWithExpectedSize(16);
        // Detail rows for all params are loaded once and shared, so each groupHoliday call below
        // only filters them in memory by portfolio id.
        DynamicObject[] hpInfoDys = getHpInfoDyByParam(workSchHolidayParamList);
        for (WorkSchHolidayParam workSchHolidayParam : workSchHolidayParamList) {
            LinkedHashMap<Date, List<Long>> dateSetMap
                = groupHoliday(workSchHolidayParam, hpInfoDys);
            result.put(workSchHolidayParam, dateSetMap);
        }
        return result;
    }

    /**
     * 获取 已排序的冲突的 节假日组。包含自定义号 + 法定节假日号。
     * @param workSchHolidayParamList workSchHolidayParamList
     * @return 返回示例：Map<workSchHolidayParam, <2021/7/5,List<<ID>>>
     */
    public Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> getConflictedSortedHoliday(
        List<WorkSchHolidayParam> workSchHolidayParamList) {
        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Tuple<Long,Long>>>> conflictedHolidayIdType
        = getConflictedHolidayIdType(workSchHolidayParamList);

        // Each date's tuple list is reordered in place; the lists built by
        // convertDyToPkIdAndDateTypeList are mutable, and conflict dates always hold at least two
        // tuples.
        conflictedHolidayIdType.values().stream()
            .flatMap(dateMap -> dateMap.values().stream())
            .forEach(this::sortHolidayTuple);

        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> workSchHolidayParamMap =
            Maps.newHashMapWithExpectedSize(conflictedHolidayIdType.size());
        for (Entry<WorkSchHolidayParam, LinkedHashMap<Date, List<Tuple<Long,Long>>>> entry : conflictedHolidayIdType.entrySet()) {
            LinkedHashMap<Date, List<Tuple<Long,Long>>> dateMap = entry.getValue();
            LinkedHashMap<Date, List<Long>> newDateMap = Maps.newLinkedHashMapWithExpectedSize(dateMap.size());
            for (Entry<Date, List<Tuple<Long,Long>>> dateListEntry : dateMap.entrySet()) {
                // The date type is dropped only after sorting, so the id order alone carries the
                // ranking: paid first, half-paid next, then the rest.
                newDateMap.put(dateListEntry.getKey(), dateListEntry.getValue().stream()
                    .map(tp -> tp.item1).collect(Collectors.toList()));
            }
            workSchHolidayParamMap.put(entry.getKey(), newDateMap);
        }
        return workSchHolidayParamMap;
    }

    /**
     * 获取冲突的节假日,包含自定义号 + 法定节假日号。不要改动排序。
     * @param workSchHolidayParamList workSchHolidayParamList
     * @return 返回示例：Map<workSchHolidayParam, <2021/7/5,List<<ID>>>
     */
    public Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> getConflictedHoliday(
        List<WorkSchHolidayParam> workSchHolidayParamList) {
        // Ids come out in the order conflict detection met them: by portfolio order in the param,
        // then detail row order, then calculatejson entry order.
        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> workSchHolidayParamMapMap =
            getConflictedDyInDB(workSchHolidayParamList);
        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> result =
            Maps.newHashMapWithExpectedSize(workSchHolidayParamMapMap.size());
        for (Entry<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> entry : workSchHolidayParamMapMap.entrySet()) {
            LinkedHashMap<Date, List<Long>> resultForEach =
                Maps.newLinkedHashMapWithExpectedSize(entry.getValue().size());
            for (Entry<Date, List<DynamicObject>> holidayIdIt : entry.getValue().entrySet()){
                resultForEach.put(holidayIdIt.getKey(), convertDyToPkId(holidayIdIt.getValue()));
            }
            result.put(entry.getKey(), resultForEach);
        }
        return result;
    }

    /**
     * 获取冲突节假日组，与 getConflictedHoliday 不同的是包含节假日id与节假日日期类型。
     * @return 返回示例：Map<workSchHolidayParam, <2021/7/5,List<<ID,日期类型Id>>>
     * */
    public Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Tuple<Long,Long>>>> getConflictedHolidayIdType(
        List<WorkSchHolidayParam> workSchHolidayParamList) {
        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> workSchHolidayParamMapMap =
            getConflictedDyInDB(workSchHolidayParamList);
        // Same conflict filter as getConflictedHoliday, but each entry keeps the holiday's
        // datetype id as item2 for callers that need to rank or inspect types.
        return convertDyToLongAndDateType(workSchHolidayParamMapMap);
    }

    /**
     * 将各日期下的节假日 dy 转换为 id 与日期类型 的tuple。
     * @return 返回示例：Map<workSchHolidayParam, <2021/7/5,List<<ID,日期类型Id>>>
     */
    private Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Tuple<Long,Long>>>> convertDyToLongAndDateType(
        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> dateAndDy) {
        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Tuple<Long,Long>>>> result =
            Maps.newHashMapWithExpectedSize(dateAndDy.size());

        for (Entry<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> entry : dateAndDy.entrySet()) {
            // Each date map is copied into a new LinkedHashMap, so date order is kept and only the
            // innermost lists change shape.
            LinkedHashMap<Date, List<Tuple<Long,Long>>> resultForEach =
                Maps.newLinkedHashMapWithExpectedSize(entry.getValue().size());
            for (Entry<Date, List<DynamicObject>> holidayIdIt : entry.getValue().entrySet()){
                resultForEach.put(holidayIdIt.getKey(), convertDyToPkIdAndDateTypeList(holidayIdIt.getValue()));
            }
            result.put(entry.getKey(), resultForEach);
        }
        return result;
    }

    /**
     * 将 dy 转换为 id 和日期类型 的tuple
     */
    private List<Tuple<Long, Long>> convertDyToPkIdAndDateTypeList(List<DynamicObject> holidayDys) {
        // An empty date list yields an immutable empty list.
        if(CollectionUtils.isEmpty(holidayDys)){
            return Collections.emptyList();
        }

        List<Tuple<Long, Long>> result = Lists.newArrayListWithExpectedSize(holidayDys.size());
        for (DynamicObject holidayDy : holidayDys) {
            // item1 is the holiday primary key cast straight to Long; item2 is the id of the
            // referenced datetype record, read through HistoryEntityUtils.
            result.add(new Tuple<>((Long) holidayDy.getPkValue(),
                HistoryEntityUtils.getDynamicObjectFieldId(holidayDy, "datetype")));
        }
        return result;
    }

    /**
     * 将 动态列表 转换为 ID 列表
     */
    private List<Long> convertDyToPkId(List<DynamicObject> holidayDys) {
        if(CollectionUtils.isEmpty(holidayDys)){
            return Collections.emptyList();
        }
        List<Long> result = Lists.newArrayListWithExpectedSize(holidayDys.size());
        for (DynamicObject holidayDy : holidayDys) {
            result.add((Long) holidayDy.getPkValue());
        }
        return result;
    }

    /**
     * 从节假日明细行中查询，只返回有冲突的节假日。
     */
    private Map<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> getConflictedDyInDB(
        List<WorkSchHolidayParam> workSchHolidayParamList) {
        if (CollectionUtils.isEmpty(workSchHolidayParamList)) {
            return Collections.emptyMap();
        }
        // The single detail-row load, including any regeneration, is shared by all params before
        // filtering.
        DynamicObject[] hpInfoDys = getHpInfoDyByParam(workSchHolidayParamList);
        return getConflictedDy(workSchHolidayParamList, hpInfoDys);
    }

    /**
     * Takes detail rows already loaded by the caller, so it does no detail query or regeneration
     * itself, but it still queries wtbd_holiday for date types. A date counts as conflicting only
     * when it has at least two distinct holiday ids and those holidays carry at least two distinct
     * datetype ids.
     */
    public Map<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> getConflictedDy(
        List<WorkSchHolidayParam> workSchHolidayParamList,
        DynamicObject[] hpInfoDys) {
        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> workSchHolidayAndId =
            Maps.newHashMapWithExpectedSize(16);
        for (WorkSchHolidayParam workSchHolidayParam : workSchHolidayParamList) {
            LinkedHashMap<Date, List<Long>> dateSetMap =
                groupConflictedHoliday(workSchHolidayParam, hpInfoDys);
            workSchHolidayAndId.put(workSchHolidayParam, dateSetMap);
        }
        // Ids become holiday rows holding id and datetype; ids with no row are dropped here, which
        // can leave a date with fewer holidays than conflict detection saw.
        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> beforeFilter = convertHolidayIdToDy(workSchHolidayAndId);
        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> afterFilterResult =
            Maps.newHashMapWithExpectedSize(beforeFilter.size());
        for (Entry<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> entry : beforeFilter.entrySet()) {
            LinkedHashMap<Date, List<DynamicObject>> dateAndHoliday = entry.getValue();
            LinkedHashMap<Date, List<DynamicObject>> newDateAndHoliday = new LinkedHashMap<>(16);
            for (Entry<Date, List<DynamicObject>> holidayIdIt : dateAndHoliday.entrySet()) {
                Set<Long> dateType = Sets.newHashSetWithExpectedSize(16);
                holidayIdIt.getValue().forEach(hpDy -> dateType.add(
                    HistoryEntityUtils.getDynamicObjectFieldId(hpDy, "datetype")));

                // Example: two holidays on one date, both of type A, give a set of size 1 and the
                // date is dropped; types A and B give size 2 and the date is kept with both rows.
                if (dateType.size() > 1) {
                    newDateAndHoliday.put(holidayIdIt.getKey(), holidayIdIt.getValue());
                }
            }
            // A param whose dates all drop out still gets an entry, mapped to an empty map.
            afterFilterResult.put(entry.getKey(), newDateAndHoliday);
        }
        return afterFilterResult;
    }

    private Map<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> convertHolidayIdToDy(
        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> workSchHolidayParamMapMap) {
        // Empty input returns an immutable empty map and skips the query.
        if (CollectionUtils.isEmpty(workSchHolidayParamMapMap)) {
            return Collections.emptyMap();
        }

        // 查询节假日元数据
        Set<Long> holidayIdSet = Sets.newHashSetWithExpectedSize(16);
        // Ids from every param and date are pooled into one set, so wtbd_holiday is queried once,
        // loading only id and datetype.
        for (Entry<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> entry : workSchHolidayParamMapMap.entrySet()) {
            for (Entry<Date, List<Long>> holidayIdIt : entry.getValue().entrySet()) {
                holidayIdSet.addAll(holidayIdIt.getValue());
            }
        }
        HRBaseServiceHelper holidayService = new HRBaseServiceHelper("wtbd_holiday");
        DynamicObject[] holidayDyArr = holidayService.query(
            WTCStringUtils.joinOnComma(new String[]{ "id", "datetype" }),
            new QFilter("id", "in", holidayIdSet).toArray());

        // Indexing by id lets each date list be rebuilt below in its original id order.
        Map<Long, DynamicObject> idAndDy = Maps.newHashMapWithExpectedSize(holidayDyArr.length);
        for (DynamicObject holiday : holidayDyArr) {
            idAndDy.put(holiday.getLong("id"), holiday);
        }

        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<DynamicObject>>> result =
            Maps.newHashMapWithExpectedSize(holidayDyArr.length);
        for (Entry<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> entry : workSchHolidayParamMapMap.entrySet()) {
            LinkedHashMap<Date, List<DynamicObject>> dateInfo =
                Maps.newLinkedHashMapWithExpectedSize(entry.getValue().size());
            for (Entry<Date, List<Long>> holidayIdIt : entry.getValue().entrySet()) {
                dateInfo.put(holidayIdIt.getKey(), convertToDy(holidayIdIt.getValue(), idAndDy));
            }
            result.put(entry.getKey(), dateInfo);
        }
        return result;
    }

    /**
     * 将数据转换为节假日 动态列表
     */
    private List<DynamicObject> convertToDy(List<Long> holidayIds, Map<Long, DynamicObject> idAndDyAll) {
        if (CollectionUtils.isEmpty(holidayIds)) {
            return Collections.emptyList();
        }
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(idAndDyAll.size());
        for (Long holidayId : holidayIds) {
            // An id with no matching holiday row (a holiday deleted since the detail rows were
            // built) is left out.
            DynamicObject holidayDy = idAndDyAll.get(holidayId);
            if (holidayDy != null) {
                result.add(holidayDy);
            }
        }
        return result;
    }

    private DynamicObject[] getHpInfoDyByParam(
        List<WorkSchHolidayParam> workSchHolidayParamList) {
        // Portfolio ids from all params are merged, so a portfolio shared by several params is
        // queried once.
        Set<Long> hpBoIds = Sets.newHashSetWithExpectedSize(16);
        workSchHolidayParamList.forEach(
            workSchHolidayParam -> hpBoIds.addAll(workSchHolidayParam.getHolidayPortFolioIds()));

        // 查询节假日组明细
        HRBaseServiceHelper hpInfoService = new HRBaseServiceHelper("wtbd_holidayportfolioinfo");
        // Full detail rows are loaded because groupHoliday reads both hp and calculatejson from
        // them.
        DynamicObject[] hpInfoDys = hpInfoService
            .loadDynamicObjectArray(new QFilter("hp", "in", hpBoIds).toArray());

        // Only requested portfolios with no detail row at all are regenerated; portfolios that
        // already have rows are used as they are. After refreshData the same query runs again so
        // the returned array includes the new rows.
        Set<Long> needFreshData = passRefreshData(hpBoIds, hpInfoDys);
        if (!CollectionUtils.isEmpty(needFreshData)) {
            refreshData(needFreshData);
            hpInfoDys = hpInfoService.loadDynamicObjectArray(new QFilter("hp", "in", hpBoIds).toArray());
        }
        return hpInfoDys;
    }

    /**
     * 检查哪些bo需要保存hp数据
     */
    private Set<Long> passRefreshData(Set<Long> needQueryHpBoIds,
        DynamicObject[] existHpInfoDys) {
        Set<Long> needRefreshData = Sets.newHashSetWithExpectedSize(16);

        // Nested scan, so cost grows with ids times rows; boId == needQueryHpBoId unboxes the Long
        // and compares values.
        for (Long needQueryHpBoId : needQueryHpBoIds) {
            boolean exist = false;
            for (DynamicObject existHpInfoDy : existHpInfoDys) {
                long boId = existHpInfoDy.getLong("hp");
                if (boId == needQueryHpBoId) {
                    exist = true;
                    break;
                }
            }
            if(!exist){
                needRefreshData.add(needQueryHpBoId);
            }
        }
        return needRefreshData;
    }

    /**
     * 为缺少明细的节假日组重新生成明细数据
     */
    private void refreshData(Set<Long> needRefreshData) {
        HRBaseServiceHelper hpService = new HRBaseServiceHelper("wtbd_holidayportfolio");
        // Portfolios are looked up by boid, the value the detail rows store in hp.
        DynamicObject[] hpDys = hpService.loadDynamicObjectArray(new QFilter("boid", "in", needRefreshData).toArray());

        HpHolidayInfoService hpHolidayInfoService = new HpHolidayInfoService();
        // New detail rows are built before any delete, so a failure while building them leaves the
        // stored rows as they were.
        DynamicObject[] hpHolidayInfoByHp = hpHolidayInfoService.getHpHolidayInfoByHp(hpDys);

        HRBaseServiceHelper hpInfoService = new HRBaseServiceHelper("wtbd_holidayportfolioinfo");
        // Deleting by hp before saving makes the freshly built rows replace, rather than add to,
        // any rows present for these portfolios.
        hpInfoService.deleteByFilter(
            new QFilter("hp", "in", needRefreshData).toArray());
        hpInfoService.save(hpHolidayInfoByHp);
    }

    /**
     * 获取冲突的节日
     * @param workSchHolidayParam 参数
     * @param hpInfoDys 节假数据，避免重复从db查询
     * @return 返回示例：Map<2021/7/5,List<<ID>>
     */
    private LinkedHashMap<Date, List<Long>> groupConflictedHoliday(
        WorkSchHolidayParam workSchHolidayParam, DynamicObject[] hpInfoDys) {
        // Starts from the full per-date grouping and keeps only dates holding two or more holiday
        // ids.
        Map<Date, List<Long>> dateAndHoliday = groupHoliday(workSchHolidayParam, hpInfoDys);

        // 过滤掉无冲突节假日
        LinkedHashMap<Date, List<Long>> dateAndHolidayConflicted =
            Maps.newLinkedHashMapWithExpectedSize(dateAndHoliday.size());
        for (Entry<Date, List<Long>> entry : dateAndHoliday.entrySet()) {
            List<Long> holidayIds = entry.getValue();
            // A date with a single holiday cannot conflict.
            if (holidayIds.size() <= 1) {
                continue;
            }
            // 去重
            LinkedHashSet<Long> idSet = Sets.newLinkedHashSetWithExpectedSize(holidayIds.size());
            idSet.addAll(holidayIds);
            dateAndHolidayConflicted.put(entry.getKey(), Lists.newArrayList(idSet));
        }
        return dateAndHolidayConflicted;
    }

    /**
     * 获取所有节假日
     * @param workSchHolidayParam 参数
     * @param hpInfoDys 节假数据，避免重复从db查询
     * @return 返回示例：Map<2021/7/5,List<<ID>>
     */
    public LinkedHashMap<Date, List<Long>> groupHoliday(
        WorkSchHolidayParam workSchHolidayParam, DynamicObject[] hpInfoDys) {
        // With no portfolio ids an empty mutable map is returned before the dates are checked, so
        // missing dates raise no error in that case.
        if (CollectionUtils.isEmpty(workSchHolidayParam.getHolidayPortFolioIds())) {
            return new LinkedHashMap<>(0);
        }

        Date startDate = workSchHolidayParam.getStartDate();
        Date endDate = workSchHolidayParam.getEndDate();
        // Once portfolio ids exist both bounds are required; otherwise a warning is logged and a
        // KDBizException with a localized message is thrown.
        if (startDate != null && endDate != null) {
            LinkedHashMap<Date, LinkedHashSet<Long>> dateAndHoliday =
                Maps.newLinkedHashMapWithExpectedSize(16);
            List<Long> holidayPortFolioIds = workSchHolidayParam.getHolidayPortFolioIds();
            if (CollectionUtils.isEmpty(holidayPortFolioIds)) {
                return new LinkedHashMap<>(0);
            }

            // The outer loop runs over portfolio ids and the inner loop scans every detail row, so
            // date keys appear in the order first met along this walk, not sorted by date.
            for (Long holidayPortFolioId : holidayPortFolioIds) {

                // 搜索data
                for (DynamicObject hpInfoDy : hpInfoDys) {
                    long hpBoId = hpInfoDy.getLong("hp");
                    // Long.equals(long) autoboxes hpBoId, so values are compared; rows of other
                    // portfolios are skipped.
                    if(!holidayPortFolioId.equals(hpBoId)){
                        continue;
                    }

                    String jsonInfo = hpInfoDy.getString("calculatejson");
                    // Rows without calculatejson contribute nothing.
                    if (HRStringUtils.isEmpty(jsonInfo)) {
                        continue;
                    }
                    // calculatejson holds a JSON list of HpInfoCalculateJson entries, each giving
                    // a holiday id and its absolute date.
                    List<HpInfoCalculateJson> hpInfoCalculateJsonList =
                        SerializationUtils.fromJsonStringToList(jsonInfo, HpInfoCalculateJson.class);
                    for (HpInfoCalculateJson hpInfoCalculateJson : hpInfoCalculateJsonList) {
                        Date holidayAbsoluteDate = hpInfoCalculateJson.getHolidayAbsoluteDate();
                        // Entries with no absolute date are skipped.
                        if(holidayAbsoluteDate == null){
                            continue;
                        }
                        // The range check is delegated to WTCDateUtils.betweenDay. Matching ids go
                        // into a per-date set, so a holiday listed twice for one date, or by two
                        // portfolios, counts once. Example: portfolios 1 and 2 both listing
                        // holiday H on the same date give that date {H}.
                        if (WTCDateUtils.betweenDay(holidayAbsoluteDate, startDate, endDate)) {
                            // 按照 id 去重
                            addToMap(dateAndHoliday, hpInfoCalculateJson.getHolidayId(), holidayAbsoluteDate);
                        }
                    }

                }
            }
            // 转化
            LinkedHashMap<Date, List<Long>> dateAndHolidayList =
                Maps.newLinkedHashMapWithExpectedSize(16);
            // Each set becomes a mutable list in the same order.
            dateAndHoliday.forEach((date, id) -> dateAndHolidayList.put(date, Lists.newArrayList(id)));
            return dateAndHolidayList;
        } else {
            logger.warn("HpHolidayCalculateService.groupConflictedHoliday workSchHolidayParam"
                + ".getStartDate() and workSchHolidayParam.getEndDate() can not be null");
            throw new KDBizException(
                ResManager.loadKDString("开始时间与结束时间不能为空。",
                    "HpHolidayCalculateService_0", "wtc-wtbd-business", new Object[0]));
        }

    }

    private static void addToMap(Map<Date, LinkedHashSet<Long>> resultMap,
        long holidayId, Date fullDay) {
        // The date's set is created on first use and keeps insertion order.
        LinkedHashSet<Long> holidayIds = resultMap.computeIfAbsent(fullDay, val -> new LinkedHashSet<>(16));
        holidayIds.add(holidayId);
    }

    /**
     * Reorders the list in place in two swap passes, with pos marking the end of the placed
     * prefix. The first pass moves HOLIDAY_PAID tuples to the front in scan order, and the second
     * moves HOLIDAY_HALF_PAID tuples right after them. Other tuples may be reordered by the swaps.
     * Example: [A other, B paid, C half, D paid] becomes [B, A, C, D], then [B, D, C, A]; the
     * second pass leaves C at index 2 and pos ends at 3. The list must support set.
     */
    public void sortHolidayTuple(List<Tuple<Long, Long>> holidayTuples) {
        int pos = 0;
        for (int i = pos; i < holidayTuples.size(); i++) {
            Tuple<Long, Long> holidayTuple = holidayTuples.get(i);
            if (DateTypeEnum.HOLIDAY_PAID.getId().equals(holidayTuple.item2)) {
                Tuple<Long, Long> tmp = holidayTuples.get(pos);
                holidayTuples.set(pos++, holidayTuple);
                holidayTuples.set(i, tmp);
            }
        }
        for (int i = pos; i < holidayTuples.size(); i++) {
            Tuple<Long, Long> holidayTuple = holidayTuples.get(i);
            if (DateTypeEnum.HOLIDAY_HALF_PAID.getId().equals(holidayTuple.item2)) {
                Tuple<Long, Long> tmp = holidayTuples.get(pos);
                holidayTuples.set(pos++, holidayTuple);
                holidayTuples.set(i, tmp);
            }
        }
    }
}
