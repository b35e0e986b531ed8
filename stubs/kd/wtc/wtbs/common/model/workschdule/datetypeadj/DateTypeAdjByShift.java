// Stand-in for the sibling module's adjustment of date types by shift: an off shift on a workday
// makes it a rest day, a working shift on a rest day makes it a workday, each with the property's
// default date type. Holidays and days that already match their shift stay as they are.
package kd.wtc.wtbs.common.model.workschdule.datetypeadj;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.common.enums.DateAttribute;

public class DateTypeAdjByShift implements DateTypeAdj {
    @Override
    public Tuple<Long, Long> adjustDateType(Date workDate, int weekDay, Long datePropertyId, Long dateTypeId, boolean isOffShift) {
        long target = isOffShift ? DateAttribute.OFFDAY.getId() : DateAttribute.WORKDAY.getId();
        long other = isOffShift ? DateAttribute.WORKDAY.getId() : DateAttribute.OFFDAY.getId();
        if (datePropertyId == null || datePropertyId != other) {
            return null;
        }
        return Tuple.create(DEFAULT_DATETYPE_OF_DATEPROP_MAP.get(target), target);
    }
}
