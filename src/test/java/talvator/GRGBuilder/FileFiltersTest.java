/*
 * Checks the file filter list, which accepts a file when any of its filters does. Also checks the
 * file name comparators with their case rules and reversed forms, and the toString text each one
 * produces.
 */
package talvator.GRGBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.PrefixFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.junit.Test;

public class FileFiltersTest {

    @Test
    public void filterListAcceptsWhenAnyFilterDoes() {
        List<IOFileFilter> given = new ArrayList<>();
        // An empty list accepts nothing.
        assertFalse(new FileFilterList(given).accept(new File("a.txt")));
        given.add(new SuffixFileFilter(".txt"));
        FileFilterList filters = new FileFilterList(given);
        // Clearing the caller's list afterwards leaves the filters intact, so the constructor
        // keeps its own copy.
        given.clear();
        filters.addFileFilter(new PrefixFileFilter("grg"));
        File dir = new File("out");
        assertTrue(filters.accept(new File("notes.txt")));
        // The two-argument form judges the name alone: grg.pdf passes by its prefix even though it
        // fails the suffix.
        assertTrue(filters.accept(dir, "grg.pdf"));
        assertFalse(filters.accept(new File("map.pdf")));
        assertEquals("FileFilterList(SuffixFileFilter(.txt),PrefixFileFilter(grg))", filters.toString());
    }

    @Test
    public void nameComparatorsFollowTheirCaseRule() {
        File lower = new File("x/grid.pdf"), upper = new File("y/GRID.pdf"), b = new File("b.pdf");
        // Only the names are compared, not the x/ and y/ folders, and 'G' sorts before 'g' in the
        // case-sensitive order.
        assertTrue(FileNameComparator.CASE_SENSITIVE.compare(upper, lower) < 0);
        assertEquals(0, FileNameComparator.CASE_INSENSITIVE.compare(upper, lower));
        assertTrue(FileNameComparator.CASE_INSENSITIVE.compare(b, upper) < 0);
        assertTrue(FileNameComparator.CASE_INSENSITIVE_REVERSE.compare(b, upper) > 0);
        List<File> files = new ArrayList<>(Arrays.asList(lower, b, upper));
        // Case-sensitive order is GRID.pdf, b.pdf, grid.pdf because 'G' < 'b' < 'g'; the reverse
        // comparator flips it to grid.pdf, b.pdf, GRID.pdf.
        files.sort(FileNameComparator.CASE_SENSITIVE_REVERSE);
        assertEquals(Arrays.asList(lower, b, upper), files);
        assertEquals("FileNameComparator[caseSensitivity=Insensitive]",
                FileNameComparator.CASE_INSENSITIVE.toString());
        assertEquals("ReverseFileComparator[FileNameComparator[caseSensitivity=Sensitive]]",
                FileNameComparator.CASE_SENSITIVE_REVERSE.toString());
    }
}
