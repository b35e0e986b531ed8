/*
 * Static helpers for time sections. complateCf reports whether any two sections in a list overlap,
 * using legalIf as the pairwise test. getCompareSection cuts one section into pieces around a
 * sorted list of breaks. Both methods change their arguments: complateCf removes elements from the
 * caller's list, and getCompareSection moves the start of the section it is given. Bounds are
 * compared through doubleValue in legalIf and through compareTo in getCompareSection.
 */
package kd.wtc.wtbd.business.shift;

import java.util.ArrayList;
import java.util.List;

public class SectionUtils {

    /**
     * Takes the head off the list, tests it against every remaining section, then recurses on the
     * shortened list. Example: [8,12],[11,14] gives true; [8,12],[12,14] gives false because they
     * only touch. Recursion depth grows with the list size.
     */
    public static boolean complateCf(List<Section> list) {
        // Empty and one-element lists give false; the list is left with at most one element
        // whenever false is returned.
        if (list.size() > 1) {
            Section tempInternal = list.get(0);
            // Removes from the caller's list, so callers needing the list afterwards must pass a
            // copy.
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
     * Overlap test on open intervals: the later start must be strictly below the earlier end.
     * Example: [8,12] and [11,14] give 11 < 12, true.
     */
    public static boolean legalIf(Section section1, Section section2) {
        double start = Math.max(section1.getStart().doubleValue(), section2.getStart().doubleValue());
        double end = Math.min(section1.getEnd().doubleValue(), section2.getEnd().doubleValue());
        return start < end;
    }

    /**
     * Splits section around the breaks in breaklist, which must be sorted and lie inside section.
     * Example: section=[8,18], breaks [12,13] give [8,12], [12,13], [13,18]. section itself is
     * mutated and returned as the last piece.
     */
    public static List<Section> getCompareSection(Section section, List<Section> breaklist) {
        List<Section> resultlist = new ArrayList<>();
        for (Section breakSection : breaklist) {
            Section beforeBreak = new Section();
            beforeBreak.setOutworktype(section.getOutworktype());
            beforeBreak.setStart(section.getStart());
            beforeBreak.setEnd(breakSection.getStart());
            beforeBreak.setBreaktimeid(section.getBreaktimeid());
            beforeBreak.setRefstartday(section.getRefstartday());
            beforeBreak.setShiftstartdate(section.getShiftstartdate());
            beforeBreak.setRefendday(breakSection.getRefstartday());
            beforeBreak.setShiftenddate(breakSection.getShiftstartdate());
            beforeBreak.setIsworktimestart(section.getIsworktimestart());
            beforeBreak.setIsworktimeend(breakSection.getIsworktimestart());
            // Drops an empty piece when a break starts exactly at the current start, e.g. section
            // [12,18] with break [12,13]; the break itself is still added.
            if (beforeBreak.getStart().compareTo(beforeBreak.getEnd()) != 0) {
                resultlist.add(beforeBreak);
            }
            resultlist.add(breakSection);
            // The remainder of section begins where this break ends, taking over the break's
            // end-boundary attributes.
            section.setStart(breakSection.getEnd());
            section.setRefstartday(breakSection.getRefendday());
            section.setShiftstartdate(breakSection.getShiftenddate());
            section.setIsworktimestart(breakSection.getIsworktimeend());
        }
        // The remainder is always added, even if empty; a break ending at 18 in section [8,18]
        // leaves a final piece [18,18].
        resultlist.add(section);
        return resultlist;
    }
}
