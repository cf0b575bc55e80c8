// Stand-in for the host's geodesy helpers (coremap GeoCalculations), handing on to GeographicLib
// on the WGS84 ellipsoid.
package com.galdetix.coremap.maps.coords;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicData;
import net.sf.geographiclib.GeodesicMask;

public class GeoCalculations {

    /** Geodesic distance in metres. */
    public static double distanceTo(GeoPoint a, GeoPoint b) {
        return Geodesic.WGS84.Inverse(a.getLatitude(), a.getLongitude(),
                b.getLatitude(), b.getLongitude(), GeodesicMask.DISTANCE).s12;
    }

    /** The point halfway along the geodesic from a to b. */
    public static GeoPoint midPointWGS84(GeoPoint a, GeoPoint b) {
        GeodesicData g = Geodesic.WGS84.Inverse(a.getLatitude(), a.getLongitude(),
                b.getLatitude(), b.getLongitude());
        GeodesicData m = Geodesic.WGS84.Direct(a.getLatitude(), a.getLongitude(), g.azi1,
                g.s12 / 2);
        return new GeoPoint(m.lat2, m.lon2);
    }

    /** The mean of the points, taken as unit vectors so that it holds across the antimeridian. */
    public static GeoPoint computeAverage(GeoPoint[] points) {
        double x = 0, y = 0, z = 0;
        for (GeoPoint p : points) {
            double lat = Math.toRadians(p.getLatitude());
            double lon = Math.toRadians(p.getLongitude());
            x += Math.cos(lat) * Math.cos(lon);
            y += Math.cos(lat) * Math.sin(lon);
            z += Math.sin(lat);
        }
        return new GeoPoint(Math.toDegrees(Math.atan2(z, Math.hypot(x, y))),
                Math.toDegrees(Math.atan2(y, x)));
    }
}
