// Stand-in for the sibling module's shift service: the detail rows of a shift are its shiftentry
// rows (period, start and end seconds).
package kd.wtc.wtbs.business.shift;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ShiftService {
    private static final ShiftService INS = new ShiftService();

    public static ShiftService getInstance() {
        return INS;
    }

    public List<DynamicObject> getShiftDetailList(DynamicObject shift) {
        return new ArrayList<>(shift.getDynamicObjectCollection("shiftentry"));
    }
}
