// Stand-in for the host's image-capture preferences (imagecapture d): typed reads and writes of
// the application's default SharedPreferences, the same store as preference.a. Reads are
// tolerant: an int or boolean key holding a String ("8", "false") is parsed.
package com.galdetix.android.imagecapture;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.galdetix.android.maps.MapView;

public class d {

    public d() {
    }

    /** The backing preferences, or null while the host has no map view. */
    public static SharedPreferences a() {
        MapView mapView = MapView.getMapView();
        return mapView == null ? null
                : PreferenceManager.getDefaultSharedPreferences(mapView.getContext());
    }

    private static Object get(String key) {
        SharedPreferences prefs = a();
        return prefs == null ? null : prefs.getAll().get(key);
    }

    public static int a(String key, int fallback) {
        Object v = get(key);
        if (v instanceof Number)
            return ((Number) v).intValue();
        if (v instanceof String) {
            try {
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    public static boolean a(String key, boolean fallback) {
        Object v = get(key);
        if (v instanceof Boolean)
            return (Boolean) v;
        if ("true".equalsIgnoreCase(String.valueOf(v)))
            return true;
        if ("false".equalsIgnoreCase(String.valueOf(v)))
            return false;
        return fallback;
    }

    public static String a(String key, String fallback) {
        Object v = get(key);
        return v == null ? fallback : String.valueOf(v);
    }

    public static void b(String key, int value) {
        SharedPreferences prefs = a();
        if (prefs != null)
            prefs.edit().putInt(key, value).apply();
    }

    public static void b(String key, boolean value) {
        SharedPreferences prefs = a();
        if (prefs != null)
            prefs.edit().putBoolean(key, value).apply();
    }

    public static void b(String key, String value) {
        SharedPreferences prefs = a();
        if (prefs != null)
            prefs.edit().putString(key, value).apply();
    }

    /** True when the host's screen is in landscape, so pages lie across. */
    public static boolean b() {
        MapView mapView = MapView.getMapView();
        return mapView != null && mapView.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
