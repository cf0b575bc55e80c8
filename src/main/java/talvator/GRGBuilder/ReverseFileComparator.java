/*
 * Orders files in the opposite way to a wrapped comparator by swapping the arguments of each
 * comparison.
 */
package talvator.GRGBuilder;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Reverses the order of another file comparator.
 */
public class ReverseFileComparator extends AbstractFileComparator implements Serializable {
    private final Comparator<File> delegate;

    public ReverseFileComparator(Comparator<File> delegate) {
        // A null delegate is refused when the comparator is built.
        if (delegate == null) {
            throw new IllegalArgumentException("Delegate comparator is missing");
        }
        this.delegate = delegate;
    }

    @Override
    public int compare(File file1, File file2) {
        // Swapping the arguments, rather than negating the result, avoids overflow when the
        // delegate returns Integer.MIN_VALUE.
        return delegate.compare(file2, file1);
    }

    @Override
    public String toString() {
        return super.toString() + "[" + delegate + "]";
    }
}
