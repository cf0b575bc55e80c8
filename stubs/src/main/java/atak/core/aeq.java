// Stand-in for the map host's KML export document (atak.core.aeq): the KML features an exportable
// item turns into, plus the files, as (absolute path, entry name) pairs, that a KMZ holding the
// features must carry.
package atak.core;

import android.util.Pair;

import com.ekito.simpleKML.model.Document;

import java.util.ArrayList;
import java.util.List;

public class aeq extends Document {
    private final List<Pair<String, String>> files = new ArrayList<>();

    /** The files to pack beside doc.kml: (absolute path, entry name). */
    public List<Pair<String, String>> b() {
        return files;
    }
}
