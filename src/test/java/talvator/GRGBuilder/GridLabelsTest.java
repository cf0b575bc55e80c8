/*
 * Checks the letter labels of grid cells, which count in bijective base 24 with no zero digit.
 * Also checks the lettering of entries in overlay groups, where nested lists take no letter of
 * their own.
 */
package talvator.GRGBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GridLabelsTest {

    @Test
    public void labelsCountInBijectiveBase24OverSymbolFontGreek() {
        assertEquals("", GridLabels.getLabel(0));
        assertEquals("a", GridLabels.getLabel(1));
        // 17 is rho, 18 skips the final sigma to sigma, 24 is omega
        assertEquals("r", GridLabels.getLabel(17));
        assertEquals("s", GridLabels.getLabel(18));
        assertEquals("w", GridLabels.getLabel(24));
        // 25 is one full round of 24 plus 1, so it has two digits of 1: "aa".
        assertEquals("aa", GridLabels.getLabel(25));
        assertEquals("ab", GridLabels.getLabel(26));
        // Two-letter labels run out at 24 + 24*24 = 600, so 601 is the first three-letter label.
        assertEquals("ww", GridLabels.getLabel(24 + 576));
        assertEquals("aaa", GridLabels.getLabel(24 + 576 + 1));
        // 48 = 1*24 + 24 gives the digits 1 and 24, upper-cased.
        assertEquals("AW", GridLabels.getUppercaseLabel(48));
        assertEquals("S", GridLabels.encodeLabel(18, false));
    }

    @Test
    public void overlayGroupNumbersEntriesPastNestedGroups() {
        GrgOverlayGroup group = new GrgOverlayGroup();
        ListEntry first = new ListEntry(), second = new ListEntry(), third = new ListEntry();
        group.add(first);
        group.add(second);
        // The nested list takes no letter, so the entry added after it is lettered third.
        group.add(new ItemList(true));
        group.add(third);
        // A plain element is refused and not added, so the group holds four items.
        assertFalse(group.add(new ListElement() { }));
        assertEquals("A. ", first.getLabel().getText());
        assertEquals("B. ", second.getLabel().getText());
        // Gamma is G in the Symbol font
        assertEquals("G. ", third.getLabel().getText());
        assertEquals(4, group.getItems().size());

        GrgOverlayGroup lower = new GrgOverlayGroup(true, 10);
        ItemList nested = new ItemList(true, 5);
        lower.add(nested);
        ListEntry entry = new ListEntry();
        lower.add(entry);
        assertEquals("a. ", entry.getLabel().getText());
        // The nested list's own indent of 5 adds to the group's 10.
        assertEquals(15f, nested.getIndent(), 0f);
        ItemList copy = group.copy();
        ListEntry next = new ListEntry();
        // The copy keeps counting after the three lettered entries, and adding to it leaves the
        // original at four items.
        copy.add(next);
        assertEquals("D. ", next.getLabel().getText());
        assertEquals(4, group.getItems().size());
    }
}
