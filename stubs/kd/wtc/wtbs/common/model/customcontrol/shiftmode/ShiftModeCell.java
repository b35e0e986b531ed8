// Stand-in for the sibling module's cell of a shift-mode grid: its index, its shift and the
// shift's times (seconds from the start of the shift date), and whether it overlaps a neighbour.
package kd.wtc.wtbs.common.model.customcontrol.shiftmode;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ShiftModeCell {
    private long id;
    private int index;
    private String number;
    private String name;
    private String color;
    private String starttime;
    private String endtime;
    private int startTimeSecondsOfDay;
    private int endTimeSecondsOfDay;
    private boolean off;
    private boolean offNoPlan;
    private Boolean shiftTimeOverLap;
    private List<DynamicObject> shiftEntryList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getStartTimeSecondsOfDay() {
        return startTimeSecondsOfDay;
    }

    public void setStartTimeSecondsOfDay(int startTimeSecondsOfDay) {
        this.startTimeSecondsOfDay = startTimeSecondsOfDay;
    }

    public int getEndTimeSecondsOfDay() {
        return endTimeSecondsOfDay;
    }

    public void setEndTimeSecondsOfDay(int endTimeSecondsOfDay) {
        this.endTimeSecondsOfDay = endTimeSecondsOfDay;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public boolean isOffNoPlan() {
        return offNoPlan;
    }

    public void setOffNoPlan(boolean offNoPlan) {
        this.offNoPlan = offNoPlan;
    }

    public Boolean getShiftTimeOverLap() {
        return shiftTimeOverLap;
    }

    public void setShiftTimeOverLap(Boolean shiftTimeOverLap) {
        this.shiftTimeOverLap = shiftTimeOverLap;
    }

    public List<DynamicObject> getShiftEntryList() {
        return shiftEntryList;
    }

    public void setShiftEntryList(List<DynamicObject> shiftEntryList) {
        this.shiftEntryList = shiftEntryList;
    }
}
