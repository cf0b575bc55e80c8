package talvator.GRGBuilder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.ConditionalFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * An {@link java.io.FileFilter FileFilter} providing conditional OR logic across a
 * list of file filters.
 * This filter returns {@code true} if any filters in the list return
 * {@code true}. Otherwise, it returns {@code false}.
 */
public class FileFilterList extends AbstractFileFilter implements ConditionalFileFilter, Serializable {

    /** The list of file filters. */
    private final List<IOFileFilter> filters;

    /**
     * Constructs a new empty instance.
     */
    public FileFilterList() {
        this.filters = new ArrayList<>();
    }

    /**
     * Constructs a new instance for a List of filters.
     *
     * @param fileFilters  the list of filters, copied,
     *  may be null (treated as empty list)
     */
    public FileFilterList(final List<IOFileFilter> fileFilters) {
        if (fileFilters == null) {
            this.filters = new ArrayList<>();
        } else {
            // The caller's list is copied, so later changes to it do not affect this filter.
            this.filters = new ArrayList<>(fileFilters);
        }
    }

    /**
     * Constructs a new instance that with two filters.
     *
     * @param first  the first filter
     * @param second  the second filter
     */
    public FileFilterList(final IOFileFilter first, final IOFileFilter second) {
        // Only this constructor rejects nulls; addFileFilter stores whatever it is given.
        if (first == null || second == null) {
            throw new IllegalArgumentException("The filters must not be null");
        }
        this.filters = new ArrayList<>(2);
        addFileFilter(first);
        addFileFilter(second);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addFileFilter(final IOFileFilter ioFileFilter) {
        filters.add(ioFileFilter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IOFileFilter> getFileFilters() {
        // Read-only view of the live list, so it reflects later additions and removals.
        return Collections.unmodifiableList(filters);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFileFilters(final List<IOFileFilter> filters) {
        // Replaces the contents in place. The given list's elements are copied; the list itself is
        // not kept.
        this.filters.clear();
        this.filters.addAll(filters);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeFileFilter(final IOFileFilter ioFileFilter) {
        // Removes only the first equal entry and reports whether one was found.
        return this.filters.remove(ioFileFilter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(final File file) {
        // Stops at the first accepting filter, so later filters may never be called. An empty list
        // accepts nothing.
        for (final IOFileFilter fileFilter : filters) {
            if (fileFilter.accept(file)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(final File file, final String name) {
        for (final IOFileFilter fileFilter : filters) {
            if (fileFilter.accept(file, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Provide a String representation of this file filter.
     *
     * @return a String representation
     */
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append(super.toString());
        buffer.append("(");
        if (filters != null) {
            for (int i = 0; i < filters.size(); i++) {
                if (i > 0) {
                    buffer.append(",");
                }
                final Object filter = filters.get(i);
                // Null entries are printed as "null" rather than failing.
                buffer.append(filter == null ? "null" : filter.toString());
            }
        }
        buffer.append(")");
        return buffer.toString();
    }
}
