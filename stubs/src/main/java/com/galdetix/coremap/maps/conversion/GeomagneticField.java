// Stand-in for the host's magnetic model (coremap GeomagneticField), handing on to Android's
// android.hardware.GeomagneticField.
package com.galdetix.coremap.maps.conversion;

public class GeomagneticField {

    private final android.hardware.GeomagneticField field;

    public GeomagneticField(float latitude, float longitude, float altitude, long timeMillis) {
        field = new android.hardware.GeomagneticField(latitude, longitude, altitude, timeMillis);
    }

    /** Magnetic declination in degrees, east positive. */
    public float getDeclination() {
        return field.getDeclination();
    }
}
