/*
 * Tests SectionUtils on numeric time sections: finding overlaps within a list or between two
 * sections, and splitting a work section around breaks into pieces that carry the breaks' boundary
 * settings.
 */
package kd.wtc.wtbd.business.shift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SectionUtilsTest {
    @Test
    void findsAnOverlapAmongSectionsButNotATouchingPoint() {
        // 13-18 and 17-20 overlap by one unit.
        assertTrue(SectionUtils.complateCf(new ArrayList<>(Arrays.asList(s(8, 12), s(13, 18), s(17, 20)))));
        // These sections only touch at 12 and at 13, which does not count as an overlap.
        assertFalse(SectionUtils.complateCf(new ArrayList<>(Arrays.asList(s(8, 12), s(12, 13), s(13, 18)))));
        // legalIf is false for sections that touch and true for 1-4 and 3-5, which overlap.
        assertFalse(SectionUtils.legalIf(s(1, 3), s(3, 5)));
        assertTrue(SectionUtils.legalIf(s(1, 4), s(3, 5)));
    }

    @Test
    void splitsAroundBreaksCarryingBoundariesAndDropsEmptyPieces() {
        Section work = s(8, 18);
        work.setRefstartday("0");
        Section lunch = s(12, 13);
        lunch.setRefendday("1");
        lunch.setIsworktimeend(Boolean.TRUE);
        List<Section> pieces = SectionUtils.getCompareSection(work, Arrays.asList(lunch));
        // The break is kept as a piece of its own between the two work pieces.
        assertEquals("8-12,12-13,13-18", text(pieces));
        // The first piece keeps the work section's refstartday.
        assertEquals("0", pieces.get(0).getRefstartday());
        // The piece after the break takes the break's refendday as its refstartday, and the
        // break's work-end flag as its work-start flag.
        assertEquals("1", pieces.get(2).getRefstartday());
        assertTrue(pieces.get(2).getIsworktimestart());

        // A break at the very start leaves no empty 8-8 piece.
        assertEquals("8-10,10-18", text(SectionUtils.getCompareSection(s(8, 18), Arrays.asList(s(8, 10)))));
    }

    private static String text(List<Section> sections) {
        return sections.stream().map(x -> x.getStart() + "-" + x.getEnd()).collect(Collectors.joining(","));
    }

    private static Section s(int start, int end) {
        // Sections are built from whole numbers turned into BigDecimal.
        return new Section(BigDecimal.valueOf(start), BigDecimal.valueOf(end));
    }
}
