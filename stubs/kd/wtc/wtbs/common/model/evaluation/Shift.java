// Stand-in for the sibling module's shift model: what a shift-mode cell shows of its shift; times
// are seconds of the day.
package kd.wtc.wtbs.common.model.evaluation;

public class Shift {
    private final String number;
    private final String name;
    private final String shiftColor;
    private final int lastShiftStartDate;
    private final int lastShiftEndDate;
    private final String lastRefEndDay;
    private final boolean off;
    private final boolean offNonPlan;

    public Shift(String number, String name, String shiftColor, int lastShiftStartDate, int lastShiftEndDate, String lastRefEndDay,
                 boolean off, boolean offNonPlan) {
        this.number = number;
        this.name = name;
        this.shiftColor = shiftColor;
        this.lastShiftStartDate = lastShiftStartDate;
        this.lastShiftEndDate = lastShiftEndDate;
        this.lastRefEndDay = lastRefEndDay;
        this.off = off;
        this.offNonPlan = offNonPlan;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getShiftColor() {
        return shiftColor;
    }

    public int getLastShiftStartDate() {
        return lastShiftStartDate;
    }

    public int getLastShiftEndDate() {
        return lastShiftEndDate;
    }

    public String getLastRefEndDay() {
        return lastRefEndDay;
    }

    public boolean isOff() {
        return off;
    }

    public boolean getOffNonPlan() {
        return offNonPlan;
    }
}
