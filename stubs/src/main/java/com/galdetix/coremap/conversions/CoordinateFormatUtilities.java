// Stand-in for the host's coordinate formatting (coremap CoordinateFormatUtilities), handing on
// to NGA's mil.nga:mgrs through MGRSPoint.
package com.galdetix.coremap.conversions;

import com.galdetix.coremap.maps.coords.Ellipsoid;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.MGRSPoint;

public class CoordinateFormatUtilities {

    /** The point as text in the format, e.g. "33U XP 04500 12345"; null for a null point. */
    public static String formatToString(GeoPoint p, CoordinateFormat format) {
        if (p == null)
            return null;
        return MGRSPoint.fromLatLng(Ellipsoid.WGS_84, p.getLatitude(), p.getLongitude(), null)
                .toString();
    }
}
