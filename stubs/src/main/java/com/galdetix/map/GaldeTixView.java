// Stand-in for the map host's map rendering view (com.galdetix.map.GaldeTixView). The plug-in uses
// only its hit-test mode enum, passed to MapView.inverse.
package com.galdetix.map;

public class GaldeTixView {

    /** How a screen point is turned into a geo point: b = on the ellipsoid only. */
    public enum b {
        b
    }
}
