/*
 * Writes KML through the inherited marshalling methods, either from the Exportable members of a
 * map item collection or from one image placed on four corner points. exportQuadOverlay builds a
 * GroundOverlay named after the image file, with a LatLonQuad of the corners, and passes it to
 * marshal in a one-off Exportable. Each marshal call made here goes through the override that logs
 * and swallows exceptions, so a failing item yields false and does not abort a batch.
 */
package talvator.GRGBuilder;

import android.content.Context;
import android.util.Pair;

import atak.core.aep;
import atak.core.aeq;

import com.galdetix.android.importexport.ExportFilters;
import com.galdetix.android.importexport.Exportable;
import com.galdetix.android.maps.am;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.ekito.simpleKML.model.Coordinates;
import com.ekito.simpleKML.model.GroundOverlay;
import com.ekito.simpleKML.model.Icon;
import com.ekito.simpleKML.model.LatLonQuad;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GrgKmlExportMarshal extends aep {
    private final File file;
    private static final String TAG = "GRGExportMarshal";

    public GrgKmlExportMarshal(Context context, File file) {
        super(context);
        this.file = file;
        this.filename = file.getName();
    }

    @Override
    protected String a() throws IOException {
        // String.replace matches literally and removes every occurrence of the empty gx namespace
        // attribute, leaving the rest of the text as is.
        return super.a().replace(" xmlns:gx=\"\"", "");
    }

    public void exportQuadOverlay(GeoPoint[] corners, File file) {
        // Corners are written in reverse order of the given array
        String name = file.getName();
        Icon icon = new Icon();
        icon.setHref(name);
        LatLonQuad latLonQuad = new LatLonQuad();
        // Each corner becomes "longitude,latitude,0" and the corners are joined by single spaces,
        // so a corner at 10.5, 20.25 gives "10.5,20.25,0". The array needs at least four entries.
        latLonQuad.setCoordinates(new Coordinates(
                corners[3].getLongitude() + "," + corners[3].getLatitude() + ",0 " +
                                corners[2].getLongitude() + "," + corners[2].getLatitude() + ",0 " +
                                corners[1].getLongitude() + "," + corners[1].getLatitude() + ",0 " +
                                corners[0].getLongitude() + "," + corners[0].getLatitude() + ",0"
        ));
        GroundOverlay groundOverlay = new GroundOverlay();
        groundOverlay.setLatLonQuad(latLonQuad);
        groundOverlay.setName(name);
        groundOverlay.setIcon(icon);
        a("").add(groundOverlay);
        aeq kmlDocument = new aeq();
        kmlDocument.getFeatureList().add(groundOverlay);
        kmlDocument.b().add(new Pair<>(file.getAbsolutePath(), name));
        // Accepts only the aeq class and returns the same prepared document whatever filters are
        // passed.
        marshal(new Exportable() {
            public boolean isSupported(Class<?> cls) {
                return cls.equals(aeq.class);
            }

            public Object toObjectOf(Class<?> cls, ExportFilters filters) {
                return kmlDocument;
            }
        });
    }

    public void marshalAll(Collection<? extends am> collection) {
        List<Exportable> exportables = new ArrayList<>(collection.size());
        for (am item : collection) {
            if (item instanceof Exportable) {
                exportables.add((Exportable) item);
            }
        }
        marshal(exportables);
    }

    @Override
    public void finalizeMarshal() throws IOException {
        super.finalizeMarshal();
    }

    public File getFile() {
        return this.file;
    }

    @Override
    protected boolean marshal(Exportable exportable) {
        try {
            return super.marshal(exportable);
        } catch (Exception e) {
            Log.e(TAG, "Failed to marshal export: " + exportable, e);
            return false;
        }
    }

    public boolean marshal(Collection<Exportable> collection) {
        boolean marshalled = false;
        for (Exportable exportable : collection) {
            // |= does not short-circuit, so every item is attempted; the result is true if any one
            // succeeded and false for an empty collection.
            marshalled |= marshal(exportable);
        }
        return marshalled;
    }
}
