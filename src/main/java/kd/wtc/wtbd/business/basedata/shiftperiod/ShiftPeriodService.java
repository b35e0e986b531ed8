/*
 * Provides shared helpers for shift period records in wtbd_shiftperiod, reached through one static
 * instance. It reads period indexes grouped by their parent shift, and builds period codes and
 * localized names from a parent id or name plus an index. It also guards shift period delete and
 * save operations with a time-limited mutex kept in an app cache, which callers take with
 * requireShiftPeriodOpMutex and hand back with removeMutex.
 */
package kd.wtc.wtbd.business.basedata.shiftperiod;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.cache.IWTCAppCache;

public class ShiftPeriodService {
    private static final Log LOG = LogFactory.getLog(ShiftPeriodService.class);

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtbd_shiftperiod");
    private static final ShiftPeriodService INS = new ShiftPeriodService();

    public static ShiftPeriodService getInstance() {
        return INS;
    }

    /**
     * @param parentIds 班次ID
     * @return 批量查询得到班次相关联的时段索引 key-班次id value-对应班次的时段索引
     */
    public Map<Long, List<Integer>> getIndexesOfPeriodByParentId(Collection<Long> parentIds) {
        LOG.info("getIndexesOfPeriodByParentId.params:{}", parentIds);
        // Rows come back ordered by index, so each parent's list built below is ascending; a
        // parent with no periods gets no map key.
        DynamicObjectCollection periods = HELPER.queryOriginalCollection("index,parent.id", new QFilter("parent", "in", parentIds).toArray(), "index");
        return periods.stream().collect(Collectors.groupingBy(dy -> dy.getLong("parent.id"), Collectors.mapping(dy -> dy.getInt("index"), Collectors.toList())));
    }

    /**
     * 计算班次段编码
     *
     * @return parentId/100_parentId%100(两位)_index(两位)_S 格式的编码
     */
    public String getNumber(long parentId, int index) {
        // Parent 123456 with index 3 gives 1234_56_03_S: the # pattern prints the quotient without
        // grouping, and 00 pads both the remainder and the index to at least two digits.
        return MessageFormat.format("{0,number,#}_{1,number,00}_{2,number,00}_S", parentId / 100, parentId % 100, index);
    }

    /**
     * 计算班次段名称
     */
    public ILocaleString getName(ILocaleString parentName, int index) {
        LocaleString localeString = new LocaleString();
        for (Map.Entry<String, String> entry : parentName.entrySet()) {
            // Each language keeps its own parent text with the index appended, so a value "Day"
            // with index 2 becomes "Day_2".
            localeString.put(entry.getKey(), MessageFormat.format("{0}_{1}", entry.getValue(), index));
        }
        return localeString;
    }

    /**
     * 尝试获取班次删除、保存操作的互斥锁
     */
    public boolean requireShiftPeriodOpMutex(IWTCAppCache appCache) {
        Date date = appCache.get("wtbd_shiftperiodmutexdeletesave", Date.class);
        Calendar instance = Calendar.getInstance();
        Date now = instance.getTime();
        instance.add(Calendar.SECOND, -30);
        // The mutex lapses after 30 seconds. A stamp set at T blocks a call at T+20s, because the
        // cutoff T-10s is not after it, while a call at T+31s sees a cutoff of T+1s, which is
        // after T, and takes the mutex.
        if (date == null || (instance.getTime()).after(date)) {
            appCache.put("wtbd_shiftperiodmutexdeletesave", now);
            return true;
        }
        return false;
    }

    /**
     * 释放互斥锁
     */
    public void removeMutex(IWTCAppCache appCache) {
        appCache.remove("wtbd_shiftperiodmutexdeletesave");
    }

}
