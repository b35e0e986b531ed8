// Stand-in for the sibling module's service of attendance-file schedules, read from the host's
// wtp_attfileschedule rows: each row gives a file (attfileid, the file's bo id) a schedule of a
// kind for its validity bsed..bsled. Results are grouped by file bo id in mutable lists.
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;

public class AttFileScheduleServiceImpl implements IAttFileScheduleSrevice {
    private static final AttFileScheduleServiceImpl INS = new AttFileScheduleServiceImpl();
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtp_attfileschedule");

    public static AttFileScheduleServiceImpl getInstance() {
        return INS;
    }

    /** Every schedule row of the kind of the files; onlyCurrent keeps those valid today. */
    @Override
    public Map<Long, List<DynamicObject>> queryAttFileSchedule(List<Long> attFileBoIds, AttFileScheduleEnum type, boolean onlyCurrent) {
        AttFileScheduleQueryParam param = new AttFileScheduleQueryParam();
        param.setqFilter(new QFilter("attfileid", "in", attFileBoIds));
        if (onlyCurrent) {
            param.setStartDate(new Date());
            param.setEndDate(param.getStartDate());
        }
        return queryAttFileSchedule(type, param);
    }

    @Override
    public Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleEnum type, AttFileScheduleQueryParam param) {
        QFilter filter = new QFilter(type.getKey(), "!=", 0L);
        if (param.getqFilter() != null) {
            filter.and(param.getqFilter());
        }
        if (param.getEndDate() != null) {
            filter.and("bsed", "<=", param.getEndDate());
        }
        if (param.getStartDate() != null) {
            filter.and("bsled", ">=", param.getStartDate());
        }
        String properties = param.getProperties() == null ? "id,attfileid.id,bsed,bsled," + type.getKey() + ".id" : param.getProperties();
        if (!properties.replace(" ", "").contains("attfileid.id")) {
            properties = properties + ",attfileid.id";
        }
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>();
        for (DynamicObject row : HELPER.queryOriginalArray(properties, filter.toArray(), "bsed")) {
            result.computeIfAbsent(row.getLong("attfileid.id"), key -> new ArrayList<>()).add(row);
        }
        return result;
    }
}
