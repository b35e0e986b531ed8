// Stand-in for the sibling module's saving of time-history versions. A new version of a bo (its
// boid, effective from bsed) is stored as a history row (iscurrentversion false) numbered
// "V<n>"; the earlier versions that are still open at bsed end the day before, and when the new
// version is already effective, the bo's current row takes its values.
package kd.wtc.wtbs.business.history.service;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WTCCommonHisService {
    private WTCCommonHisService() {
    }

    /** Saves the new versions; the event id and the flag are not used by this stand-in. */
    public static HisResponse<VersionChangeRespData> saveTimeHisModelData(DynamicObject[] data, String entityNumber, long eventId, boolean flag) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        for (DynamicObject version : data) {
            Date bsed = version.getDate("bsed");
            DynamicObject[] rows = helper.loadDynamicObjectArray(new QFilter("boid", "=", version.getLong("boid")).toArray());
            int versions = 0;
            for (DynamicObject row : rows) {
                if (row.getBoolean("iscurrentversion")) {
                    if (!bsed.after(new Date())) {
                        HRDynamicObjectUtils.copy(version, row, Set.of("id", "iscurrentversion", "hisversion"));
                        helper.saveOne(row);
                    }
                    continue;
                }
                versions++;
                if (WTCHisServiceHelper.notEndedBefore(row, bsed)) {
                    row.set("bsled", WTCDateUtils.addDays(bsed, -1));
                    helper.saveOne(row);
                }
            }
            version.set("iscurrentversion", false);
            version.set("hisversion", "V" + (versions + 1));
            helper.saveOne(version);
        }
        return new HisResponse<>("200");
    }
}
