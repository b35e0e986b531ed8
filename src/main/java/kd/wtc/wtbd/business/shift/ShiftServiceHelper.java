/*
 * Lookups for shift data. queryShiftByIdIn and queryShiftById load full shift records from
 * wtbd_shift. getWorkShiftPeriod finds the wtbd_shiftperiod record whose id is given by a
 * ShiftTypeEnum and returns the ids of the period records whose parent is that record, ordered by
 * their index field.
 */
package kd.wtc.wtbd.business.shift;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.common.shift.ShiftTypeEnum;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public abstract class ShiftServiceHelper {
	/**
	 * Shared helper for the shift period entity; only getWorkShiftPeriod uses it.
	 */
	private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_shiftperiod");

	/**
	 * Returns an empty array for an empty id list without querying. This local helper shadows the
	 * static field and targets the shift entity instead.
	 */
	public static DynamicObject[] queryShiftByIdIn(List<Long> shiftIds){
		if(CollectionUtils.isEmpty(shiftIds)){
			return new DynamicObject[0];
		}
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_shift");
		return serviceHelper.loadDynamicObjectArray(new QFilter("id", QCP.in, shiftIds).toArray());
	}

	public static DynamicObject queryShiftById(Long shiftId){
		// Null and 0 are treated as no id and give null without a query.
		if(shiftId==null||shiftId==0L){
			return null;
		}
		// Takes the first loaded record; with one id at most one should match.
		DynamicObject[] dynamicObjects = queryShiftByIdIn(Lists.newArrayList(shiftId));
		if(dynamicObjects.length>0){
			return dynamicObjects[0];
		}
		return null;
	}

	/**
	 * 查询上班时间区间
	 * @param type 班次类型
	 * @return List<Long>
	 */
	public static List<Long> getWorkShiftPeriod(ShiftTypeEnum type) {
		// The record found by the enum's id is used directly; its own id then selects the child
		// period rows.
		DynamicObject dy=serviceHelper.queryOne(new QFilter("id",QCP.equals,type.getId()).toArray());
		DynamicObject[] periodDys = serviceHelper.loadDynamicObjectArray(new QFilter("parent", QCP.equals, dy.getLong("id")).toArray());
		// Sorted by index ascending, e.g. indexes 2, 0, 1 give the ids in order 0, 1, 2.
		return Arrays.stream(periodDys).sorted(Comparator.comparing(a->a.getInt("index")))
				.map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
	}
}
