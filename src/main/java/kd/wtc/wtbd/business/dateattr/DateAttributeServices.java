/*
 * Looks up names of date attribute records in wtbd_dateproperty for a set of ids, returning an
 * id-to-name map that leaves out ids with no matching record.
 */
package kd.wtc.wtbd.business.dateattr;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 日期属性
 */
public class DateAttributeServices {
    private static final String PAGE_WTBD_PROPERTY = "wtbd_dateproperty";

    private DateAttributeServices() {
    }

    // region queryDateAttribute
    public static Map<Long, String> queryDateAttributeName(Set<Long> ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(PAGE_WTBD_PROPERTY);
        DynamicObject[] dynArr = serviceHelper.query("id,name", new QFilter[]{qFilter});
        // Sized from the query result rather than the id set, since only found records are added.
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
