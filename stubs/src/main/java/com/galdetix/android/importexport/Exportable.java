// Stand-in for the host's exportable map content (importexport Exportable): content that can be
// turned into an object of an export format, such as a KML element.
package com.galdetix.android.importexport;

public interface Exportable {

    boolean isSupported(Class<?> target);

    Object toObjectOf(Class<?> target, ExportFilters filters);
}
