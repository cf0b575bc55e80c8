// Stand-in for the host's export filters (importexport ExportFilters): which content an export
// keeps. This host's exports keep everything.
package com.galdetix.android.importexport;

public class ExportFilters {
}
