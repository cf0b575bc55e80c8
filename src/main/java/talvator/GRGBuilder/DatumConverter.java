package talvator.GRGBuilder;

import com.galdetix.android.gridlines.GridLinesMapComponent;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.maps.coords.GeoCalculations;
import com.galdetix.coremap.maps.coords.GeoPoint;

/**
 * Moves the capture grid onto the lines of a datum: afterwards the grid's points have, in that
 * datum, the coordinates they had in WGS 84.
 */
public class DatumConverter {

    private final MapView mapView;

    public DatumConverter(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * @param target Datum whose lines the grid is moved onto
     * @throws IllegalArgumentException when the datum is not defined where the grid lies
     */
    public void convert(Datum target) {
        // Map points are WGS 84 already
        if (target == Datum.DEFAULT)
            return;
        com.galdetix.android.imagecapture.e grid = GridLinesMapComponent.a();
        GeoPoint center = GeoCalculations.computeAverage(grid.l());
        GeoPoint shifted = DatumTransform.convert(center, DatumTransform.PARAMETERS);
        // The shift changes by far less than a centimetre across a grid, so the whole grid
        // moves back by the shift of its centre.
        grid.a(new GeoPoint(2 * center.getLatitude() - shifted.getLatitude(),
                2 * center.getLongitude() - shifted.getLongitude()), grid.i(), grid.j());
        mapView.invalidate();
    }
}
