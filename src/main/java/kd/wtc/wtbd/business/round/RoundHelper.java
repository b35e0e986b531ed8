/*
 * Loads one rounding-rule record by its id from the wtbd_roundrule entity, using the HR base
 * service helper with a single id equality filter.
 */
package kd.wtc.wtbd.business.round;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RoundHelper {

    /**
     * 根据取整规则id查询取整规则数据
     * @param  id - 规则id
     * @return DynamicObject - 规则实体
     */
    public static DynamicObject queryRoundDate(Long id){


        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_roundrule");
        QFilter idFilter = new QFilter("id", "=", id);
        return serviceHelper.loadDynamicObject(new QFilter[]{idFilter});
    }
}
