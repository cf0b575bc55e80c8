// Stand-in for the host's MGRS point (coremap MGRSPoint), handing on to NGA's mil.nga:mgrs.
package com.galdetix.coremap.maps.coords;

import mil.nga.mgrs.MGRS;

import java.util.Locale;

public class MGRSPoint {

    private final MGRS mgrs;

    public MGRSPoint(MGRS mgrs) {
        this.mgrs = mgrs;
    }

    /** The MGRS point of a WGS84 latitude and longitude; reuse is not needed here. */
    public static MGRSPoint fromLatLng(Ellipsoid ellipsoid, double latitude, double longitude,
            MGRSPoint reuse) {
        return new MGRSPoint(MGRS.from(longitude, latitude));
    }

    /** The easting in the 100 km square, 5 digits (metres). */
    public String getEastingDescriptor() {
        return String.format(Locale.US, "%05d", mgrs.getEasting());
    }

    /** The northing in the 100 km square, 5 digits (metres). */
    public String getNorthingDescriptor() {
        return String.format(Locale.US, "%05d", mgrs.getNorthing());
    }

    /** The text form: zone and band, square, easting, northing, e.g. "33U XP 04500 12345". */
    @Override
    public String toString() {
        return String.format(Locale.US, "%d%c %c%c %s %s", mgrs.getZone(), mgrs.getBand(),
                mgrs.getColumn(), mgrs.getRow(), getEastingDescriptor(),
                getNorthingDescriptor());
    }
}
