// Stand-in for the map host's grid overlay (com.galdetix.android.imagecapture.e): a north-up grid of
// square cells placed on the map around a centre, with its corners, cell spacing, colour, labels
// and visibility, and a marker item on the map while it is placed. Listeners hear of each change
// on the main thread.
package com.galdetix.android.imagecapture;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ar;
import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoPoint;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class e {

    /** Told after the grid changes. */
    public interface a {
        void a(e grid);
    }

    private final MapView mapView;
    private final List<a> listeners = new CopyOnWriteArrayList<>();
    private GeoPoint centre;
    private int columns;
    private int rows;
    private double spacing = 100;
    private int color = Color.WHITE;
    private boolean labels = true;
    private boolean visible = true;
    private GeoPoint[] corners;
    private ar item;

    public e(MapView mapView) {
        this.mapView = mapView;
    }

    /** Whether a grid is placed. */
    public boolean b() {
        return corners != null;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            changed();
        }
    }

    /** Removes the grid. */
    public void a() {
        if (corners == null)
            return;
        corners = null;
        if (item != null)
            item.removeFromGroup();
        item = null;
        changed();
    }

    /** Sets the colour (ARGB). */
    public void a(int argb) {
        color = argb;
        changed();
    }

    /** Sets the cell spacing in metres, keeping the grid's centre and cell counts. */
    public void a(double spacingMetres) {
        if (!(spacingMetres > 0))
            return;
        spacing = spacingMetres;
        if (corners != null)
            layout();
        changed();
    }

    /** Shows or hides the cell labels. */
    public void a(boolean showLabels) {
        labels = showLabels;
        changed();
    }

    /** Places a grid of width x height cells centred on the point. */
    public void a(GeoPoint centre, int width, int height) {
        this.centre = centre;
        columns = Math.max(1, width);
        rows = Math.max(1, height);
        visible = true;
        layout();
        if (item == null) {
            item = new ar("grid-lines", centre);
            if (mapView != null)
                mapView.getRootGroup().addItem(item);
        }
        item.setPoint(centre);
        changed();
    }

    private void layout() {
        double halfWidth = columns * spacing / 2, halfHeight = rows * spacing / 2;
        GeodesicData top = Geodesic.WGS84.Direct(centre.getLatitude(),
                centre.getLongitude(), 0, halfHeight);
        GeodesicData bottom = Geodesic.WGS84.Direct(centre.getLatitude(),
                centre.getLongitude(), 180, halfHeight);
        corners = new GeoPoint[] {
                offset(top, 270, halfWidth), offset(top, 90, halfWidth),
                offset(bottom, 90, halfWidth), offset(bottom, 270, halfWidth)
        };
    }

    private static GeoPoint offset(GeodesicData from, double azimuth, double distance) {
        GeodesicData g = Geodesic.WGS84.Direct(from.lat2, from.lon2, azimuth, distance);
        return new GeoPoint(g.lat2, g.lon2);
    }

    public void a(a listener) {
        listeners.add(listener);
    }

    private void changed() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (a listener : listeners)
                listener.a(this);
        } else {
            new Handler(Looper.getMainLooper()).post(this::changed);
        }
    }

    /** Colour (ARGB). */
    public int c() {
        return color;
    }

    /** Whether cell labels are shown. */
    public boolean e() {
        return labels;
    }

    /** Cell spacing in metres. */
    public double f() {
        return spacing;
    }

    /** Number of cells across. */
    public int i() {
        return columns;
    }

    /** Number of cells down. */
    public int j() {
        return rows;
    }

    public GeoBounds k() {
        return corners == null ? null : GeoBounds.createFromPoints(corners, true);
    }

    /** The corners: upper-left, upper-right, lower-right, lower-left (unknown without a grid). */
    public GeoPoint[] l() {
        if (corners == null)
            return new GeoPoint[] {
                    GeoPoint.createMutable(), GeoPoint.createMutable(),
                    GeoPoint.createMutable(), GeoPoint.createMutable()
            };
        return corners.clone();
    }

    /** The grid's marker on the map, null without a grid. */
    public ar n() {
        return item;
    }

    /** Digits of an MGRS grid label (1 to 5) that resolve one cell. */
    public int p() {
        int digits = 5 - (int) Math.floor(Math.log10(spacing));
        return Math.max(1, Math.min(5, digits));
    }

    /** Rounds a value to a multiple: mode 0 down, 1 to the nearest, 2 up. */
    public static double a(double value, double multiple, int mode) {
        if (!(multiple > 0))
            return value;
        double q = value / multiple;
        q = mode == 0 ? Math.floor(q) : mode == 2 ? Math.ceil(q) : Math.round(q);
        return q * multiple;
    }
}
