/*
 * Reads the id and name of wtbd_datetype records into a map, either for a given id set or for
 * every record.
 */
package kd.wtc.wtbd.business.datetype;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 日期类型
 */
public class DateTypeServices {
    private DateTypeServices() {
    }

    // region queryDateTypeName

    /**
     * 查询日期类型名称
     *
     * @param ids        日期类型id集合，为空时查询全部
     * @return key为日期类型id，value为日期类型名称
     */
    public static Map<Long, String> queryDateAttributeName(Set<Long> ids) {
        Map<Long, String> result = new HashMap<>(ids.size());
        // A null filter array leaves the query unfiltered, so an empty id set returns all date
        // types instead of none.
        QFilter[] qFilters = null;
        if (!CollectionUtils.isEmpty(ids)) {
            QFilter qFilter = new QFilter("id", "in", ids);
            qFilters = new QFilter[]{qFilter};
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_datetype");
        DynamicObject[] dynArr = serviceHelper.query("id,name", qFilters);
        for (DynamicObject dyn : dynArr) {
            long id = dyn.getLong("id");
            String name = dyn.getString("name");
            result.put(id, name);
        }
        return result;
    }

    /**
     * 查询所有日期类型名称
     *
     * @return key为日期类型id，value为日期类型名称
     */
    public static Map<Long, String> queryAllDateTypeName() {
        // An empty set skips the filter above, which makes this read every date type.
        return queryDateAttributeName(Collections.emptySet());
    }

// endregion

}
