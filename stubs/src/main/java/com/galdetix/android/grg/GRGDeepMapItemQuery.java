// Stand-in for the map host's GRG item query (com.galdetix.android.grg.GRGDeepMapItemQuery): finds
// the imported GRG image overlays of the GRG feature layer whose bounds meet a given area.
package com.galdetix.android.grg;

import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.map.layer.feature.k;
import com.galdetix.map.layer.raster.j;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GRGDeepMapItemQuery {
    private final k featureLayer;

    public GRGDeepMapItemQuery(k featureLayer, j rasterLayer) {
        this.featureLayer = featureLayer;
    }

    /** The overlays meeting the bounds; the extra search options are not used here. */
    public List<ImageOverlay> deepFindItems(GeoBounds bounds, Map<String, Object> options) {
        List<ImageOverlay> found = new ArrayList<>();
        for (Object o : featureLayer.getFeatures()) {
            if (o instanceof ImageOverlay && meets(((ImageOverlay) o).getBounds(), bounds))
                found.add((ImageOverlay) o);
        }
        return found;
    }

    private static boolean meets(GeoBounds a, GeoBounds b) {
        if (a == null || b == null)
            return false;
        return a.getSouth() <= b.getNorth() && b.getSouth() <= a.getNorth()
                && spans(a).meets(spans(b));
    }

    /** The longitude range of bounds, as [west, east] with east >= west. */
    private static Range spans(GeoBounds g) {
        double east = g.getEast() < g.getWest() ? g.getEast() + 360 : g.getEast();
        return new Range(g.getWest(), east);
    }

    private static class Range {
        final double west, east;

        Range(double west, double east) {
            this.west = west;
            this.east = east;
        }

        boolean meets(Range o) {
            for (int shift = -360; shift <= 360; shift += 360) {
                if (west + shift <= o.east && o.west <= east + shift)
                    return true;
            }
            return false;
        }
    }
}
