// Stand-in for the host's map view (maps MapView). It is a ViewGroup with a plain north-up
// azimuthal equidistant projection about its centre: metres per pixel map screen pixels to points
// and back, with GeographicLib doing the geodesy. It holds the root group of map items, the event
// dispatcher, the self marker and the layers of the overlay render stack. The map itself is drawn
// as a plain land-coloured surface with a dot for each marker; a real map renderer is not rebuilt.
package com.galdetix.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.map.GaldeTixView;
import com.galdetix.map.layer.Layer;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicData;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class MapView extends ViewGroup {

    /** The render stacks: d holds the overlay layers. */
    public enum a {
        d
    }

    /** The result of inverse(): the point under a pixel, NaN when the pixel is off the map. */
    public static class InverseResult {
        private final GeoPoint point;

        InverseResult(GeoPoint point) {
            this.point = point;
        }

        public GeoPoint get() {
            return point;
        }
    }

    /** Helps to lay a bounds that crosses the antimeridian out as one stretch. */
    public class IDLHelper {
        /**
         * The longitude shift (+360, -360 or 0) that makes a bounds crossing the antimeridian
         * contiguous on the side of the map's centre.
         */
        public double getUnwrap(GeoBounds bounds) {
            if (!bounds.crossesIDL())
                return 0;
            return center.getLongitude() >= 0 ? 360 : -360;
        }
    }

    /** Half the Earth's circumference: farther points don't show on the projection. */
    private static final double MAX_DISTANCE = 20000000;

    private static MapView current;

    private final ak rootGroup;
    private final MapEventDispatcher dispatcher = new MapEventDispatcher();
    private final ar selfMarker;
    private final Map<a, List<Layer>> stacks = new EnumMap<>(a.class);
    private final IDLHelper idlHelper = new IDLHelper();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GeoPoint center = new GeoPoint(0, 0);
    private double resolution = 10;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootGroup = new ak(dispatcher, 0);
        selfMarker = new ar("SELF", center);
        for (a stack : a.values())
            stacks.put(stack, new ArrayList<>());
        setWillNotDraw(false);
        current = this;
    }

    /** The host's map view: the one made last. */
    public static MapView getMapView() {
        return current;
    }

    public void setMapCenter(GeoPoint center) {
        this.center = center;
        selfMarker.setPoint(center);
        invalidate();
    }

    public void setMapResolution(double metresPerPixel) {
        this.resolution = metresPerPixel;
        invalidate();
    }

    /** Metres per pixel. */
    public double getMapResolution() {
        return resolution;
    }

    /** Whether the map scrolls on across the antimeridian; this host's map always does. */
    public boolean isContinuousScrollEnabled() {
        return true;
    }

    public IDLHelper getIDLHelper() {
        return idlHelper;
    }

    public ak getRootGroup() {
        return rootGroup;
    }

    public MapEventDispatcher getMapEventDispatcher() {
        return dispatcher;
    }

    /** The marker of this device, at the map's centre. */
    public ar getSelfMarker() {
        return selfMarker;
    }

    /** The layers of a render stack (a live list). */
    public List<Layer> c(a stack) {
        return stacks.get(stack);
    }

    public InverseResult inverse(float x, float y) {
        double dx = (x - getWidth() / 2.0) * resolution;
        double dy = (getHeight() / 2.0 - y) * resolution;
        double distance = Math.hypot(dx, dy);
        if (distance > MAX_DISTANCE)
            return new InverseResult(GeoPoint.createMutable());
        double azimuth = Math.toDegrees(Math.atan2(dx, dy));
        GeodesicData g = Geodesic.WGS84.Direct(center.getLatitude(), center.getLongitude(),
                azimuth, distance);
        return new InverseResult(new GeoPoint(g.lat2, normalise(g.lon2)));
    }

    /** The same as inverse(x, y): this map has no terrain, only the ellipsoid. */
    public InverseResult inverse(float x, float y, GaldeTixView.b mode) {
        return inverse(x, y);
    }

    /** The screen pixel of a point. */
    public PointF forward(GeoPoint p) {
        GeodesicData g = Geodesic.WGS84.Inverse(center.getLatitude(), center.getLongitude(),
                p.getLatitude(), p.getLongitude());
        double angle = Math.toRadians(g.azi1);
        return new PointF((float) (getWidth() / 2.0 + g.s12 * Math.sin(angle) / resolution),
                (float) (getHeight() / 2.0 - g.s12 * Math.cos(angle) / resolution));
    }

    private static double normalise(double lon) {
        return ((lon + 180) % 360 + 360) % 360 - 180;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xD8, 0xE4, 0xC4));
        paint.setColor(Color.rgb(0x20, 0x40, 0xC0));
        for (MapItem item : rootGroup.getItems()) {
            if (item instanceof ar && ((ar) item).getPoint() != null) {
                PointF p = forward(((ar) item).getPoint());
                canvas.drawCircle(p.x, p.y, 8, paint);
            }
        }
    }
}
