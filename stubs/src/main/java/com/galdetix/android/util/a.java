// Stand-in for the host's application info helper (util a): the host application's version.
package com.galdetix.android.util;

import android.content.Context;

import com.galdetix.android.maps.MapView;

public class a {

    /** The host application's version name, "" when it is unknown. */
    public static String f() {
        MapView mapView = MapView.getMapView();
        if (mapView == null)
            return "";
        Context context = mapView.getContext();
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }
}
