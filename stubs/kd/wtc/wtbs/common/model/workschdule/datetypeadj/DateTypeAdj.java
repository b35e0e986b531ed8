// Stand-in for the sibling module's adjustment of a day's date type: the default date type of each
// preset date property (the preset wtbd_datetype rows 11 workday and 12 rest day, which a host's
// data set loads with those ids), and the adjustment of a day by its shift.
package kd.wtc.wtbs.common.model.workschdule.datetypeadj;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.common.enums.DateAttribute;

public interface DateTypeAdj {
    Map<Long, Long> DEFAULT_DATETYPE_OF_DATEPROP_MAP = Map.of(DateAttribute.WORKDAY.getId(), 11L, DateAttribute.OFFDAY.getId(), 12L);

    /** The new (date type id, date property id) of the day, or null to leave it as it is. */
    Tuple<Long, Long> adjustDateType(Date workDate, int weekDay, Long datePropertyId, Long dateTypeId, boolean isOffShift);
}
