// Stand-in for the sibling module's grid of a shift mode: cell indexes from start to end, the mode
// ("d" by day, "w" by week), the cells with a shift and the number of rows of seven.
package kd.wtc.wtbs.common.model.customcontrol.shiftmode;

import java.util.Collection;
import java.util.LinkedHashSet;

public class ShiftModeTable {
    private int startindex;
    private int endindex;
    private String mode;
    private Collection<ShiftModeCell> cells = new LinkedHashSet<>();
    private int rows;

    public int getStartindex() {
        return startindex;
    }

    public void setStartindex(int startindex) {
        this.startindex = startindex;
    }

    public int getEndindex() {
        return endindex;
    }

    public void setEndindex(int endindex) {
        this.endindex = endindex;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Collection<ShiftModeCell> getCells() {
        return cells;
    }

    public void setCells(Collection<ShiftModeCell> cells) {
        this.cells = cells;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }
}
