package talvator.GRGBuilder;

import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.MGRSPoint;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;
import mil.nga.mgrs.utm.UTM;

/**
 * MGRS of a datum-converted point, kept in the grid zone of the point it came from, so a shift
 * across a zone edge doesn't change the zone the grid labels count in.
 */
public final class MgrsConverter {

    private MgrsConverter() {
    }

    /**
     * @param converted Point in the alternate datum
     * @param original The same place before conversion; gives the zone and hemisphere
     * @return MGRS point of the converted point
     */
    public static MGRSPoint toMgrs(GeoPoint converted, GeoPoint original) {
        MGRS reference = MGRS.from(original.getLongitude(), original.getLatitude());
        UTM utm = UTM.from(Point.point(converted.getLongitude(), converted.getLatitude()),
                reference.getZone(), reference.getHemisphere());
        // Easting and northing within the 100 km square, in whole metres
        return new MGRSPoint(MGRS.create(utm.getZone(), reference.getBand(),
                MGRS.getColumnLetter(utm), MGRS.getRowLetter(utm),
                (long) utm.getEasting() % 100000, (long) utm.getNorthing() % 100000));
    }
}
