/*
 * Holds a fixed switch for whether holidays are handled, plus a list of handling entries. The list
 * starts empty and is filled by adding to the list that getHolidayHandleEntries returns.
 */
package kd.wtc.wtbd.common.shiftmode;

import java.util.ArrayList;
import java.util.List;

/**
 * 作息制的节假日处理：是否处理，以及各处理方式。
 */
public class HolidayHandleParam {
    private final boolean handleHoliday;
    private final List<HolidayHandleEntry> holidayHandleEntries = new ArrayList<>();

    public HolidayHandleParam(boolean handleHoliday) {
        this.handleHoliday = handleHoliday;
    }

    public boolean isHandleHoliday() {
        return handleHoliday;
    }

    /**
     * Returns the live list, so entries added through it become part of this object.
     */
    public List<HolidayHandleEntry> getHolidayHandleEntries() {
        return holidayHandleEntries;
    }
}
