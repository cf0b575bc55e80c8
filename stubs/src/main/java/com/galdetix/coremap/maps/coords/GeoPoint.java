// Stand-in for the host's geographic point (coremap GeoPoint): latitude and longitude in degrees
// on WGS84; bearings are computed by GeographicLib.
package com.galdetix.coremap.maps.coords;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicMask;

public class GeoPoint {

    private double latitude;
    private double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** A point whose coordinates are not yet known (NaN) and are filled in with set(). */
    public static GeoPoint createMutable() {
        return new GeoPoint(Double.NaN, Double.NaN);
    }

    public GeoPoint set(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Initial geodesic bearing to the other point, in degrees true, in [0, 360). */
    public double bearingTo(GeoPoint other) {
        double azimuth = Geodesic.WGS84.Inverse(latitude, longitude,
                other.latitude, other.longitude, GeodesicMask.AZIMUTH).azi1;
        return (azimuth % 360 + 360) % 360;
    }
}
