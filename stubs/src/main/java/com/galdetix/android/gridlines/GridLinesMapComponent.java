// Stand-in for the map host's grid lines map component (com.galdetix.android.gridlines): it owns the
// grid overlay (imagecapture.e) of the host's map view.
package com.galdetix.android.gridlines;

import com.galdetix.android.imagecapture.e;
import com.galdetix.android.maps.MapView;

import java.util.Map;
import java.util.WeakHashMap;

public class GridLinesMapComponent {

    private static final Map<MapView, e> GRIDS = new WeakHashMap<>();

    /** The grid overlay of the host's map view, or null while there is no map view. */
    public static synchronized e a() {
        MapView mapView = MapView.getMapView();
        if (mapView == null)
            return null;
        e grid = GRIDS.get(mapView);
        if (grid == null) {
            grid = new e(mapView);
            GRIDS.put(mapView, grid);
        }
        return grid;
    }
}
