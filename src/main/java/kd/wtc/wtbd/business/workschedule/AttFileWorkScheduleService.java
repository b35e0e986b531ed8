/*
 * Answers two questions about the planned work schedules that attendance files use.
 * queryAttFileWorkSchEntry picks one planned schedule for a file and returns its daily entries in
 * a date range, together with the shifts those entries reference. It fails unless there is exactly
 * one entry per day. checkAttFileWorkSchedule loads the generated date bounds of every referenced
 * schedule in one query. For each file key it reports the first request interval that falls
 * outside those bounds, building the message with getCheckErrMsg. Both methods share the entity
 * helpers held by the singleton instance.
 */
package kd.wtc.wtbd.business.workschedule;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckReq;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckRes;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchEntryReq;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchEntryRes;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.IAttFileScheduleSrevice;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

@SingletonBean
public class AttFileWorkScheduleService {
	private static final Log LOG = LogFactory.getLog(AttFileWorkScheduleService.class);
	
	/**
	 * The instance is fetched from the application context when the class is initialised, and
	 * getInstance hands out that same object.
	 */
	private static final AttFileWorkScheduleService INS = (AttFileWorkScheduleService) WTCAppContextHelper.getBean(AttFileWorkScheduleService.class);

	public static AttFileWorkScheduleService getInstance(){
		return INS;
	}
	
	/**
	 * Each helper is bound to one entity and is reused on every call.
	 */
	private final HRBaseServiceHelper workScheduleHelper = HRBaseServiceHelper.create("wtbd_workschedule");
	private final HRBaseServiceHelper workScheduleEntryHelper = HRBaseServiceHelper.create("wtbd_workscheduleentryq");
	private final HRBaseServiceHelper shiftHelper = HRBaseServiceHelper.create("wtbd_shift");
	
	/**
	 * 根据人员档案的计划排班，查询区间内每天的排班明细及对应班次
	 * 仅查询计划排班
	 */
	public AttFileWorkSchEntryRes queryAttFileWorkSchEntry(AttFileWorkSchEntryReq attFileWorkSchReq) {
		LOG.info("调用queryAttFileWorkSchEntry开始，attFIleWorkSchReq:{}", attFileWorkSchReq);
		// One localized message serves both failure returns: when the file has no planned
		// schedule, and when the entries found do not cover every day.
		String message = ResManager.loadKDString("该人员档案没有入职/离职当月全部计划排班。",
                "AttFileWorkScheduleService_01", "wtc-wtbd-business", new Object[0]);
		//1、查询计划排班
		IAttFileScheduleSrevice scheduleService = AttFileScheduleServiceImpl.getInstance();
		// The result map is keyed by the file boid passed in, so the lookup below uses the same
		// id; a missing or empty list ends the call with a failure.
		Map<Long, List<DynamicObject>> attFileScheduleMap = scheduleService.
				queryAttFileSchedule(Lists.newArrayList(attFileWorkSchReq.getAttFileBoid()), AttFileScheduleEnum.WS, false);
		List<DynamicObject> schedules = attFileScheduleMap.get(attFileWorkSchReq.getAttFileBoid());
		if(CollectionUtils.isEmpty(schedules)) {
			return AttFileWorkSchEntryRes.fial(message);
		}
		//2、离职查询取最晚的计划排班，否则取最早的计划排班
		//排序
		schedules.sort(Comparator.comparing(dy -> dy.getDate("bsed")));
		// The list was sorted in place by bsed, ascending. With three schedules, the query type
		// DIMISSION picks index 2 (the latest). Any other value picks index 0 (the earliest),
		// including null, because equals is called on the literal.
		int index = "DIMISSION".equals(attFileWorkSchReq.getQueryType()) ? (schedules.size()-1) : 0;
		DynamicObject attWs = schedules.get(index);
		// Both date bounds are inclusive, and only entries of the chosen schedule's ws.id are
		// loaded.
		QFilter qFilter = new QFilter("fid", "=", attWs.getLong("ws.id"))
				.and("workdate", "<=", attFileWorkSchReq.getEndDate())
				.and("workdate", ">=", attFileWorkSchReq.getStartDate());
		
		DynamicObject[] entryList = workScheduleEntryHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
		
		// 结果出错规则判断，1、查询结果是否为空 2.查询时间段跨度值和查询结果返回条数是否相等
		int daysBetween = WTCDateUtils.daysBetween(attFileWorkSchReq.getStartDate(), attFileWorkSchReq.getEndDate()) + 1;
		// The +1 makes the expected count include both end days. For example, if daysBetween
		// reports 30 for the 1st to the 31st, exactly 31 entries are required. A missing day or an
		// extra row fails the whole query.
		if (entryList.length == 0 || entryList.length != daysBetween) {
			return AttFileWorkSchEntryRes.fial(message);
		}
		
		Set<Long> shiftIds = Sets.newHashSet();
		List<WorkScheduleNewEntry> workEntries = Lists.newArrayList();
		// Entries are converted in load order, not sorted by workdate. Shift ids go into a set, so
		// a shift used on many days is fetched once.
		Arrays.stream(entryList).forEach(entry -> {
			shiftIds.add(entry.getLong("shiftid"));
			WorkScheduleNewEntry workEntry = new WorkScheduleNewEntry();
			workEntry.setWorkDate(entry.getDate("workdate"));
			workEntry.setDateTypeId(entry.getLong("datetype.id"));
			workEntry.setDatePropertyId(entry.getLong("datepropertyid.id"));
			workEntries.add(workEntry);
		});
		
		QFilter shiftFilter = new QFilter("id", "in", shiftIds);
		String shiftProperties = String.join(",", "id", "name",
				"number");
		// A single query fetches id, name and number for all distinct shifts.
		DynamicObject[] shifts = shiftHelper.query(shiftProperties, new QFilter[]{shiftFilter});
			

		return new AttFileWorkSchEntryRes().setSuccess(true)
                .setShiftInfos(Arrays.asList(shifts))
                .setWorkScheduleNewEntries(workEntries);
	}
	
	/**
	 * 校验考勤档案引用的计划排班（工作日程表）在查询区间内的生成情况
     * 仅查询计划排班
	 */
	public Map<Long, AttFileWorkSchCheckRes> checkAttFileWorkSchedule(Map<Long,List<AttFileWorkSchCheckReq>> workSchCheckReqsMap){
		// The result has one response per input key, keyed the same way.
		Map<Long, AttFileWorkSchCheckRes> retMap = Maps.newHashMapWithExpectedSize(workSchCheckReqsMap.size());
		//根据计划排班查询信息
		String properties = String.join(",", "id", "name",
				"floorgendate","ceilinggendate");
        // The distinct schedule ids from all groups are gathered into one query, so each schedule
        // is read once.
        DynamicObject[] workSchDyArr =
                workScheduleHelper.queryOriginalArray(properties, new QFilter[] { new QFilter("id", "in", workSchCheckReqsMap.values().stream()
                    .flatMap(Collection::stream).map(AttFileWorkSchCheckReq::getScheduleId).collect(Collectors.toSet())) });
        
		// Collectors.toMap throws if the query returns a duplicate id.
		Map<Long, DynamicObject> workSchDyMap = Arrays.stream(workSchDyArr).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
		for(Map.Entry<Long, List<AttFileWorkSchCheckReq>> entry : workSchCheckReqsMap.entrySet()) {
			AttFileWorkSchCheckRes attFileWorkSchCheckRes = new AttFileWorkSchCheckRes();
			attFileWorkSchCheckRes.setMessages(Lists.newArrayList());
			List<AttFileWorkSchCheckReq> attFileWorkSchCheckReqList = entry.getValue();
			// 根据查询区间的开始日期排序
			attFileWorkSchCheckReqList.sort(Comparator.comparing(d -> d.getStartDate()));
			for(AttFileWorkSchCheckReq workSchCheckReq:attFileWorkSchCheckReqList) {
				DynamicObject workScheduleDyn = workSchDyMap.get(workSchCheckReq.getScheduleId());
				List<String> messages = attFileWorkSchCheckRes.getMessages();
				// An unknown schedule id records a fixed message and stops checking the rest of
				// this group.
				if(workScheduleDyn==null) {
					LOG.warn("根据ID未查询到工作日程表");
					messages.add("workSchData is null");
					//根据ID未查询到工作日程表，直接返回数据不合法，错误信息为"workSchData is null"
					break;
				}
				
				// 将查询区间起始日期与计划排班设置的起始日期对比，算出未生效的日期区间，查询区间 在 开始日之前。
                Date genStartDate = workScheduleDyn.getDate("floorgendate");
                // Here the interval starts before generation begins. The error range ends on the
                // request end if generation starts after it, otherwise the day before generation
                // starts. For example, generation from the 10th with a request for the 1st to the
                // 20th reports the 1st to the 9th.
                if (genStartDate.after(workSchCheckReq.getStartDate())) {
                    Date endDate;
                    if (genStartDate.compareTo(workSchCheckReq.getEndDate()) > 0) {
                        endDate = workSchCheckReq.getEndDate();
                    } else {
                        endDate = WTCDateUtils.addDays(genStartDate, -1);
                    }
                    String errMsg = getCheckErrMsg(workSchCheckReq, workScheduleDyn, workSchCheckReq.getStartDate(), endDate);
                    messages.add(errMsg);
                    // 发现未生效日期直接将错误信息加入集合，之后不验证直接处理下一条数据
                    break;
                }
                // 查询区间开始日晚于计划排班的生成截止日期，整个查询区间均未生成，直接返回错误信息
                Date genEndDate = workScheduleDyn.getDate("ceilinggendate");
                // Generation ends before the interval starts, so the whole requested range is
                // reported.
                if (genEndDate.before(workSchCheckReq.getStartDate())) {
                    String errMsg = getCheckErrMsg(workSchCheckReq, workScheduleDyn, workSchCheckReq.getStartDate(), workSchCheckReq.getEndDate());
                    messages.add(errMsg);
                    break;
                } else if (!workSchCheckReq.getLatest() && genEndDate.before(workSchCheckReq.getEndDate())) {
                    // 若结束日不在其引用的计划排班设置生效的截止范围内，则直接返回未校验通过
                    // 用生效结束日期+1，作为起始日期，计算出超过计划排班生效设置日期范围开始的日期；
                    Date startDate = WTCDateUtils.addDays(genEndDate, 1);
                    // 加入未生效日期到错误消息
                    String errMsg = getCheckErrMsg(workSchCheckReq, workScheduleDyn, startDate, workSchCheckReq.getEndDate());
                    // This check applies only when the request is not the latest, so the latest
                    // interval may run past the generated end. For example, generation ending the
                    // 25th with a non-latest request for the 1st to the 31st reports the 26th to
                    // the 31st.
                    messages.add(errMsg);
                    //发现未生效日期直接将错误信息加入集合，之后不验证直接处理下一条数据
                    break;
                }
			}
			// Every add is followed by a break, so a group carries at most one message, and it
			// succeeds only with none.
			attFileWorkSchCheckRes.setSuccess(WTCCollections.isEmpty(attFileWorkSchCheckRes.getMessages()));
			retMap.put(entry.getKey(), attFileWorkSchCheckRes);
		}
		return retMap;
	}
	
	/**
	 * 获取校验计划排班生效对象的错误消息字符串
	 */
    private String getCheckErrMsg(AttFileWorkSchCheckReq workSchCheckReq, DynamicObject workScheduleDyn, Date startDate, Date endDate) {
        // {0} and {1} receive the dates formatted in the system time zone with the user's format,
        // and {2} receives the schedule name.
        String errMsgFmt = ResManager.loadKDString("考勤档案在{0}至{1}日期范围内，工作日程表“{2}”未生成班次数据，将会导致核算报错，请及时更新工作日程表（错误码：E2001）。",
            "AttFileWorkScheduleService_02", "wtc-wtbd-business", new Object[0]);
        return MessageFormat.format(errMsgFmt, WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate), workScheduleDyn.getString("name"));
    }
	
}
