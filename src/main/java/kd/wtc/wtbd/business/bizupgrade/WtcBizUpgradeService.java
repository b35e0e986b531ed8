/*
 * Saves a new upstream event into wtbd_bizupgrade, refusing a null input or one whose number
 * already belongs to a stored record; the boolean result tells the caller whether the save was
 * made.
 */
package kd.wtc.wtbd.business.bizupgrade;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准上游事件服务类
 */
public class WtcBizUpgradeService {


    /**
     * 新增一个上游事件
     *
     * @return true-添加事件成功。 false-添加事件失败。
     */
    public boolean saveNewEvent(DynamicObject upgradeDy) {
        if (upgradeDy == null) {
            return false;
        }
        // 检查该事件是否已存在，如果存在，则返回false
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_bizupgrade");
        DynamicObject record = serviceHelper.queryOne("id", new QFilter[]{new QFilter("number", "=", upgradeDy.getString("number"))});
        if (record != null) {
            return false;
        }
        serviceHelper.save(new DynamicObject[]{upgradeDy});
        return true;
    }

}
