// Stand-in for the map host's capture target (atak.core.rn): made for an area of the map that can
// be captured, it gives the tile size of the capture image and the size in pixels that a capture
// request (rt) gives.
package atak.core;

import android.graphics.Point;

import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoCalculations;
import com.galdetix.coremap.maps.coords.GeoPoint;

public class rn {

    /** Tile size of capture images, in pixels */
    private static final int TILE_SIZE = 512;
    /** Largest side of a capture image, in pixels */
    private static final int MAX_SIZE = 8192;

    private rn() {
    }

    /** The target for the bounds, or null when they enclose no area. */
    public static rn a(GeoBounds bounds) {
        if (bounds == null)
            return null;
        double south = bounds.getSouth(), north = bounds.getNorth();
        double west = bounds.getWest(), east = bounds.getEast();
        if (Double.isNaN(south) || Double.isNaN(north) || Double.isNaN(west)
                || Double.isNaN(east) || north <= south || west == east)
            return null;
        return new rn();
    }

    /** Tile width in pixels. */
    public int c() {
        return TILE_SIZE;
    }

    /** Tile height in pixels. */
    public int d() {
        return TILE_SIZE;
    }

    /**
     * The length in pixels of the shorter side of a grid capture: the grid fills the shorter side
     * of the screen, times the resolution multiplier.
     */
    public int a(GeoPoint[] corners, int minScreenPx, int resolution) {
        return Math.max(1, minScreenPx * Math.max(1, resolution));
    }

    /**
     * The size in pixels of the image a request captures. A grid capture (request.c set) has
     * request.c pixels on its shorter side; otherwise the width is the area's width at the map
     * resolution (request.d metres per pixel) times the resolution multiplier (request.e). The
     * height follows from the aspect ratio (request.g), or the area's own.
     */
    public Point getImageSize(rt request) {
        GeoPoint[] c = request.a;
        double widthM = (GeoCalculations.distanceTo(c[0], c[1])
                + GeoCalculations.distanceTo(c[3], c[2])) / 2;
        double heightM = (GeoCalculations.distanceTo(c[0], c[3])
                + GeoCalculations.distanceTo(c[1], c[2])) / 2;
        double aspect = request.g > 0 && !Double.isInfinite(request.g) ? request.g
                : widthM / heightM;
        double w, h;
        if (request.c > 0) {
            w = aspect >= 1 ? request.c * aspect : request.c;
            h = aspect >= 1 ? request.c : request.c / aspect;
        } else {
            double resolution = request.d > 0 ? request.d : widthM / 1024;
            w = widthM / resolution * Math.max(1, request.e);
            h = w / aspect;
        }
        double scale = Math.min(1, MAX_SIZE / Math.max(w, h));
        return new Point((int) Math.max(1, Math.round(w * scale)),
                (int) Math.max(1, Math.round(h * scale)));
    }
}
