/*
 * Comparators of files, whose readable name is the simple name of the concrete subclass.
 */
package talvator.GRGBuilder;

import java.io.File;
import java.util.Comparator;

/**
 * Base of the file comparators.
 */
public abstract class AbstractFileComparator implements Comparator<File> {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
