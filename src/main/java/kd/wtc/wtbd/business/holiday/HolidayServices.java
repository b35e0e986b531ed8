/*
 * Builds id-to-name maps of holiday records in wtbd_holiday, either for a given set of ids or for
 * all of them; ids with no record are left out.
 */
package kd.wtc.wtbd.business.holiday;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 节假日
 */
public class HolidayServices {
	private HolidayServices() {
	}

	// region queryHolidayName
	/**
	 * 查询假期名称
	 * @param ids        假期id集合
	 * @return key为假期id，value为假期名称
	 */
	public static Map<Long, String> queryHolidayNameMap(Set<Long> ids) {
		QFilter qFilter = new QFilter("id", "in", ids);
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_holiday");
		DynamicObject[] dynArr = serviceHelper.query("id,name", new QFilter[]{qFilter});
		// Presized from the rows found, which can be fewer than the ids requested.
		Map<Long, String> result = Maps.newHashMapWithExpectedSize(dynArr.length);
		for(DynamicObject dyn : dynArr) {
			long id = dyn.getLong("id");
			String name = dyn.getString("name");
			result.put(id, name);
		}
		return result;
	}

	/**
	 * 查询所有假期名称
	 * @return key为假期id，value为假期名称
	 */
	public static Map<Long, String> queryAllHolidayNameMap() {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_holiday");
		// Passing null filters queries every holiday with no condition.
		DynamicObject[] dynArr = serviceHelper.query("id,name", null);
		Map<Long, String> result = Maps.newHashMapWithExpectedSize(dynArr.length);
		for(DynamicObject dyn : dynArr) {
			long id = dyn.getLong("id");
			String name = dyn.getString("name");
			result.put(id, name);
		}
		return result;
	}
	// endregion

}
