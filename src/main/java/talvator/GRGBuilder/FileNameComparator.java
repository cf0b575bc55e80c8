package talvator.GRGBuilder;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.io.IOCase;

/**
 * Compare two files using the file name.
 */
public class FileNameComparator extends AbstractFileComparator implements Serializable {
    /** Case-sensitive file name comparator instance */
    public static final Comparator<File> CASE_SENSITIVE = new FileNameComparator();

    /** Reverse case-sensitive file name comparator instance */
    public static final Comparator<File> CASE_SENSITIVE_REVERSE = new ReverseFileComparator(CASE_SENSITIVE);

    /** Case-insensitive file name comparator instance */
    public static final Comparator<File> CASE_INSENSITIVE = new FileNameComparator(IOCase.INSENSITIVE);

    /** Reverse case-insensitive file name comparator instance */
    public static final Comparator<File> CASE_INSENSITIVE_REVERSE = new ReverseFileComparator(CASE_INSENSITIVE);

    /** System sensitive file name comparator instance */
    public static final Comparator<File> SYSTEM = new FileNameComparator(IOCase.SYSTEM);

    /** Reverse system sensitive file name comparator instance */
    public static final Comparator<File> SYSTEM_REVERSE = new ReverseFileComparator(SYSTEM);

    /** Whether the comparison is case sensitive. */
    private final IOCase caseSensitivity;

    /**
     * Construct a case sensitive file name comparator.
     */
    public FileNameComparator() {
        this.caseSensitivity = IOCase.SENSITIVE;
    }

    /**
     * Construct a file name comparator instance with the specified case-sensitivity.
     *
     * @param caseSensitivity  how to handle case sensitivity, null means case-sensitive
     */
    public FileNameComparator(final IOCase caseSensitivity) {
        // A null case setting falls back to case-sensitive comparison.
        this.caseSensitivity = caseSensitivity == null ? IOCase.SENSITIVE : caseSensitivity;
    }

    /**
     * Compare the names of two files.
     *
     * @param file1  The first file to compare
     * @param file2  The second file to compare
     * @return a negative value if the first file's name
     * is less than the second, zero if the names are the
     * same and a positive value if the first files name
     * is greater than the second file.
     */
    @Override
    public int compare(final File file1, final File file2) {
        // Only the last name component is compared, so files with the same name in different
        // directories compare as equal. A null file throws NullPointerException.
        return caseSensitivity.checkCompareTo(file1.getName(), file2.getName());
    }

    /**
     * String representation of this file comparator.
     *
     * @return String representation of this file comparator
     */
    @Override
    public String toString() {
        return super.toString() + "[caseSensitivity=" + caseSensitivity + "]";
    }
}
