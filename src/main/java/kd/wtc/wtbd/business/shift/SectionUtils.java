package kd.wtc.wtbd.business.shift;

import java.util.ArrayList;
import java.util.List;

public class SectionUtils {

    /**
     * Reports whether any two sections overlap by taking the head and testing it against the rest,
     * then recursing on the remainder. It empties the caller's list down to one element, so pass a
     * copy if the list is still needed.
     */
    public static boolean complateCf(List<Section> list) {
        if (list.size() > 1) {
            Section tempInternal = list.get(0);
            list.remove(0);
            for (int i = 0; i < list.size(); i++) {
                if (legalIf(tempInternal, list.get(i))) {
                    return true;
                }
            }
            return complateCf(list);
        }
        return false;
    }


    /**
     * Overlap means the intersection is non-empty: [1,3] and [3,5] share only the point 3 and give
     * false, while [1,4] and [3,5] give true.
     */
    public static boolean legalIf(Section section1, Section section2) {
        double start = Math.max(section1.getStart().doubleValue(), section2.getStart().doubleValue());
        double end = Math.min(section1.getEnd().doubleValue(), section2.getEnd().doubleValue());
        return start < end;
    }

    /**
     * Splits aa around the breaks in breaklist, which must be sorted and lie inside aa. Example:
     * aa=[8,18], breaks [12,13] give [8,12], [12,13], [13,18]. aa itself is mutated and returned
     * as the last piece.
     */
    public static List<Section> getCompareSection(Section aa, List<Section> breaklist) {
        List<Section> resultlist = new ArrayList<>();
        for (Section bb : breaklist) {
            Section ccsection = new Section();
            ccsection.setOutworktype(aa.getOutworktype());
            ccsection.setStart(aa.getStart());
            ccsection.setEnd(bb.getStart());
            ccsection.setBreaktimeid(aa.getBreaktimeid());
            ccsection.setRefstartday(aa.getRefstartday());
            ccsection.setShiftstartdate(aa.getShiftstartdate());
            ccsection.setRefendday(bb.getRefstartday());
            ccsection.setShiftenddate(bb.getShiftstartdate());
            ccsection.setIsworktimestart(aa.getIsworktimestart());
            ccsection.setIsworktimeend(bb.getIsworktimestart());
            // A zero-length piece, when a break starts exactly where the current piece starts, is
            // dropped.
            if (ccsection.getStart().compareTo(ccsection.getEnd()) != 0) {
                resultlist.add(ccsection);
            }
            resultlist.add(bb);
            // The remainder of aa begins where this break ends, taking over the break's
            // end-boundary attributes.
            aa.setStart(bb.getEnd());
            aa.setRefstartday(bb.getRefendday());
            aa.setShiftstartdate(bb.getShiftenddate());
            aa.setIsworktimestart(bb.getIsworktimeend());
        }
        resultlist.add(aa);
        return resultlist;
    }
}
