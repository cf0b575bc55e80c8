// Stand-in for the map host's image-capture post-processor base (atak.core.rv). It keeps what a
// capture shows: title, location and date, the scale bar's range, segment and unit, the captured
// width and height in metres, the markers inside the area, and the transform from image pixels
// to geo points (through the four corners of the request). a(Canvas) draws the grid overlay's
// lines and the markers with their titles over a capture image; a(j) reads the capture as a
// bitmap, subsampled for the preview unless render mode 1 (output) is set.
package atak.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Pair;

import com.ekito.simpleKML.model.Coordinates;
import com.ekito.simpleKML.model.GroundOverlay;
import com.ekito.simpleKML.model.Icon;
import com.ekito.simpleKML.model.LatLonQuad;
import com.galdetix.android.gridlines.GridLinesMapComponent;
import com.galdetix.android.importexport.ExportFilters;
import com.galdetix.android.importexport.Exportable;
import com.galdetix.android.imagecapture.PointA;
import com.galdetix.android.imagecapture.TextRect;
import com.galdetix.android.imagecapture.e;
import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;
import com.galdetix.coremap.conversions.Span;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.maps.coords.GeoCalculations;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class rv {

    /** Longest side of a preview bitmap, in pixels */
    private static final int PREVIEW_SIZE = 2048;

    /** Maps image pixels to the canvas being drawn, and holds the image size. */
    public static class Transform {
        /** Image pixels to canvas pixels */
        public final Matrix i = new Matrix();
        /** Height on the canvas of the map part of the image */
        public int h;
        /** Image width and height in pixels */
        public int e, f;
        /** Projected coordinates of the image's top-left corner */
        public double b, c;
    }

    /** A point in projected coordinates: metres right of and below the top-left corner. */
    public static class ProjectedPoint {
        public double x, y;
    }

    /** Projected coordinates to geo points, bilinear between the request's four corners. */
    public class Projection {
        public void a(ProjectedPoint p, GeoPoint out) {
            double u = (p.x - x.b) / I, v = (p.y - x.c) / J;
            GeoPoint[] c = w.a;
            double lat = (1 - u) * (1 - v) * c[0].getLatitude() + u * (1 - v) * c[1].getLatitude()
                    + u * v * c[2].getLatitude() + (1 - u) * v * c[3].getLatitude();
            double lon = (1 - u) * (1 - v) * c[0].getLongitude() + u * (1 - v) * c[1].getLongitude()
                    + u * v * c[2].getLongitude() + (1 - u) * v * c[3].getLongitude();
            out.set(lat, ((lon + 180) % 360 + 360) % 360 - 180);
        }
    }

    /** The canvas being drawn */
    protected Canvas h_2;
    /** Shared paint */
    protected Paint i = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Scratch path */
    protected Path j = new Path();
    /** Base font size, padding and corner radius, label size, label padding, outline width,
     *  line width unit, in canvas pixels */
    protected float k, l, m, n, o, q;
    /** Canvas pixels per display unit */
    protected float f = 1;
    /** Canvas pixels per unit of a text label's position */
    protected float B = 1;
    /** Title, location and date */
    protected String C, D, E;
    /** Scale bar range and segment, in the scale unit */
    protected double F, G;
    /** Captured width in metres */
    protected double H;
    /** Projected width and height of the image */
    protected double I, J;
    /** The grid overlay */
    protected e M;
    /** The markers drawn */
    protected List<am> P;
    protected MapView t;
    protected com.galdetix.android.preference.a u = new com.galdetix.android.preference.a();
    protected rn v;
    protected rt w;
    protected Transform x = new Transform();
    /** Centre of the captured area */
    protected GeoPoint y;
    protected Projection z = new Projection();
    protected ProjectedPoint A = new ProjectedPoint();

    private int renderMode;
    private double heightMetres;

    protected rv(MapView mapView, rn target, rt params) {
        this.t = mapView;
        this.v = target;
        this.w = params;
        this.M = GridLinesMapComponent.a();
        GeoPoint[] c = params.a;
        this.y = GeoCalculations.computeAverage(c);
        this.H = (GeoCalculations.distanceTo(c[0], c[1])
                + GeoCalculations.distanceTo(c[3], c[2])) / 2;
        this.heightMetres = (GeoCalculations.distanceTo(c[0], c[3])
                + GeoCalculations.distanceTo(c[1], c[2])) / 2;
        this.I = H;
        this.J = heightMetres;
        Point size = target.getImageSize(params);
        x.e = size.x;
        x.f = size.y;
        x.h = size.y;
        // A round range of about a quarter of the width, in 4 or 5 segments
        double range = Math.pow(10, Math.floor(Math.log10(H / 4)));
        double lead = H / 4 / range;
        range *= lead >= 5 ? 5 : lead >= 2 ? 2 : 1;
        this.F = range;
        this.G = range / (lead >= 2 && lead < 5 ? 4 : 5);
        this.P = a(p());
    }

    /** Sets the render mode: 0 preview, 1 output at full resolution. */
    public void b(int mode) {
        renderMode = mode;
    }

    /** Reads the capture as a bitmap, subsampled for the preview. */
    public Bitmap a(com.galdetix.android.imagecapture.j capture) {
        x.e = capture.getWidth();
        x.f = capture.getHeight();
        Bitmap full = capture.a(0, 0, x.e, x.f);
        int longest = Math.max(x.e, x.f);
        if (full == null || renderMode == 1 || longest <= PREVIEW_SIZE)
            return full;
        float s = (float) PREVIEW_SIZE / longest;
        Bitmap preview = Bitmap.createScaledBitmap(full, Math.max(1, Math.round(x.e * s)),
                Math.max(1, Math.round(x.f * s)), true);
        full.recycle();
        return preview;
    }

    /** The bitmap to draw a capture on: a mutable copy of the original. */
    public Bitmap a(Bitmap original) {
        return original.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Prepares the paint and the scales for drawing on a canvas of the image's width. */
    protected void b(Canvas c) {
        h_2 = c;
        float scale = (float) c.getWidth() / x.e;
        x.i.setScale(scale, scale);
        x.h = Math.round(x.f * scale);
        float density = t.getResources().getDisplayMetrics().density;
        f = scale * density * Math.max(1, w.e);
        B = f;
        k = a((float) com.galdetix.android.imagecapture.d.a("img_cap_font_size", 10));
        m = a((float) com.galdetix.android.imagecapture.d.a("img_cap_label_size", 10));
        float line = a((float) com.galdetix.android.imagecapture.d.a("img_cap_line_weight", 3));
        l = a(4f);
        n = a(2f);
        o = Math.max(1f, line / 2);
        q = line / 8;
        o();
    }

    /** Resets the shared paint to filled text and lines in the theme's foreground colour. */
    protected void o() {
        i.reset();
        i.setAntiAlias(true);
        i.setStyle(Paint.Style.FILL);
        i.setColor(a(Color.WHITE));
        i.setTextSize(k);
        i.setStrokeWidth(o);
        i.setStrokeJoin(Paint.Join.ROUND);
        i.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Resets the shared paint for drawing bitmaps. */
    protected void f() {
        i.reset();
        i.setAntiAlias(true);
        i.setFilterBitmap(true);
    }

    /** The colour for the theme: the dark theme swaps black and white. */
    public int a(int color) {
        if (!"dark".equals(com.galdetix.android.imagecapture.d.a("img_cap_theme", "light")))
            return color;
        int rgb = color & 0xFFFFFF;
        if (rgb == 0)
            return color | 0xFFFFFF;
        if (rgb == 0xFFFFFF)
            return color & 0xFF000000;
        return color;
    }

    /** A size in display units as canvas pixels. */
    protected float a(float value) {
        return value * f;
    }

    /** Width of the canvas being drawn, in pixels. */
    protected int a() {
        return h_2 != null ? h_2.getWidth() : x.e;
    }

    /** Captured width in metres. */
    protected double z() {
        return H;
    }

    /** Captured height in metres. */
    protected double A() {
        return heightMetres;
    }

    /** The markers of the map inside the captured area. */
    protected Collection<am> p() {
        List<am> found = new ArrayList<>();
        if (t == null)
            return found;
        for (MapItem item : t.getRootGroup().getItems()) {
            if (item instanceof ar && ((ar) item).getPoint() != null) {
                double[] uv = imageFraction(((ar) item).getPoint());
                if (uv[0] >= 0 && uv[0] <= 1 && uv[1] >= 0 && uv[1] <= 1)
                    found.add((am) item);
            }
        }
        return found;
    }

    /** The markers to draw, from the found ones. */
    protected List<am> a(Collection<am> items) {
        return new ArrayList<>(items);
    }

    /**
     * Where a point lies in the image, as fractions (u across, v down) of the width and height:
     * the bilinear map between the corners, inverted by Newton's method.
     */
    private double[] imageFraction(GeoPoint p) {
        GeoPoint[] c = w.a;
        double lon0 = c[0].getLongitude();
        double[][] quad = new double[4][];
        for (int idx = 0; idx < 4; idx++)
            quad[idx] = new double[] {
                    unwrap(c[idx].getLongitude(), lon0), c[idx].getLatitude()
            };
        double tx = unwrap(p.getLongitude(), lon0), ty = p.getLatitude();
        double u = 0.5, v = 0.5;
        for (int it = 0; it < 10; it++) {
            double px = (1 - u) * (1 - v) * quad[0][0] + u * (1 - v) * quad[1][0] + u * v * quad[2][0]
                    + (1 - u) * v * quad[3][0];
            double py = (1 - u) * (1 - v) * quad[0][1] + u * (1 - v) * quad[1][1] + u * v * quad[2][1]
                    + (1 - u) * v * quad[3][1];
            double dux = (1 - v) * (quad[1][0] - quad[0][0]) + v * (quad[2][0] - quad[3][0]);
            double duy = (1 - v) * (quad[1][1] - quad[0][1]) + v * (quad[2][1] - quad[3][1]);
            double dvx = (1 - u) * (quad[3][0] - quad[0][0]) + u * (quad[2][0] - quad[1][0]);
            double dvy = (1 - u) * (quad[3][1] - quad[0][1]) + u * (quad[2][1] - quad[1][1]);
            double det = dux * dvy - dvx * duy;
            if (det == 0)
                break;
            double ex = tx - px, ey = ty - py;
            u += (ex * dvy - dvx * ey) / det;
            v += (dux * ey - ex * duy) / det;
        }
        return new double[] {
                u, v
        };
    }

    private static double unwrap(double lon, double near) {
        while (lon - near > 180)
            lon -= 360;
        while (lon - near < -180)
            lon += 360;
        return lon;
    }

    /** The canvas pixel of a geo point. */
    private PointF forward(GeoPoint p) {
        double[] uv = imageFraction(p);
        float[] pt = {
                (float) (uv[0] * x.e), (float) (uv[1] * x.f)
        };
        x.i.mapPoints(pt);
        return new PointF(pt[0], pt[1]);
    }

    /** Draws the grid overlay's lines and the markers over the capture. */
    public boolean a(Canvas canvas) {
        if (canvas == null || canvas.getWidth() <= 0)
            return false;
        b(canvas);
        if (M != null && M.b() && M.isVisible())
            drawGrid();
        for (am marker : new ArrayList<>(P))
            a(marker);
        return true;
    }

    private void drawGrid() {
        GeoPoint[] g = M.l();
        PointF[] c = new PointF[4];
        for (int idx = 0; idx < 4; idx++)
            c[idx] = forward(g[idx]);
        o();
        i.setStyle(Paint.Style.STROKE);
        i.setColor(a(M.c()));
        i.setStrokeWidth(Math.max(1f, q * 4));
        Path path = new Path();
        int cols = M.i(), rows = M.j();
        for (int col = 0; col <= cols; col++) {
            float s = (float) col / cols;
            path.moveTo(c[0].x + s * (c[1].x - c[0].x), c[0].y + s * (c[1].y - c[0].y));
            path.lineTo(c[3].x + s * (c[2].x - c[3].x), c[3].y + s * (c[2].y - c[3].y));
        }
        for (int row = 0; row <= rows; row++) {
            float s = (float) row / rows;
            path.moveTo(c[0].x + s * (c[3].x - c[0].x), c[0].y + s * (c[3].y - c[0].y));
            path.lineTo(c[1].x + s * (c[2].x - c[1].x), c[1].y + s * (c[2].y - c[1].y));
        }
        h_2.drawPath(path, i);
    }

    /** Draws one marker: its icon, or a dot, and its title below. */
    protected void a(am marker) {
        if (!(marker instanceof ar) || ((ar) marker).getPoint() == null)
            return;
        ar point = (ar) marker;
        PointF p = forward(point.getPoint());
        float size = a((float) com.galdetix.android.imagecapture.d.a("img_cap_icon_size", 24));
        com.galdetix.coremap.maps.assets.Icon icon = point.getIcon();
        Bitmap bmp = point.getIconVisibility() != 2 && icon != null
                ? a(icon.getImageUri(point.getState()))
                : null;
        if (bmp != null) {
            f();
            int tint = icon.getColor(point.getState());
            if (tint != Color.WHITE)
                i.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.MULTIPLY));
            h_2.drawBitmap(bmp, null, new RectF(p.x - size / 2, p.y - size / 2,
                    p.x + size / 2, p.y + size / 2), i);
        } else {
            o();
            i.setColor(icon != null ? icon.getColor(point.getState()) : a(Color.WHITE));
            h_2.drawCircle(p.x, p.y, size / 4, i);
            i.setStyle(Paint.Style.STROKE);
            i.setColor(a(Color.BLACK));
            h_2.drawCircle(p.x, p.y, size / 4, i);
        }
        o();
        if (!FileSystemUtils.isEmpty(marker.getTitle()))
            a(marker.getTitle(), new PointF(p.x / B, (p.y + size / 2) / B), 1 | 16,
                    a(Color.WHITE), false);
    }

    /** Loads an icon: asset://, resource://id, android.resource://package/id or a file. */
    protected Bitmap a(String iconUri) {
        if (FileSystemUtils.isEmpty(iconUri))
            return null;
        try {
            if (iconUri.startsWith("asset://")) {
                try (InputStream in = t.getContext().getAssets()
                        .open(iconUri.substring("asset://".length()))) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            if (iconUri.startsWith("resource://") || iconUri.startsWith("android.resource://")) {
                int id = Integer.parseInt(Uri.parse(iconUri).getLastPathSegment() != null
                        ? Uri.parse(iconUri).getLastPathSegment()
                        : Uri.parse(iconUri).getHost());
                return BitmapFactory.decodeResource(t.getResources(), id);
            }
            return BitmapFactory.decodeFile(iconUri.startsWith("file://")
                    ? Uri.parse(iconUri).getPath()
                    : iconUri);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Draws a text label, its position given in label units (canvas pixels / B), placed by the
     * TextRect flags; a PointA turns the label by its angle. The flag sets bold text.
     */
    public void a(String text, PointF point, int alignFlags, int color, boolean bold) {
        if (h_2 == null || FileSystemUtils.isEmpty(text))
            return;
        Paint p = new Paint(i);
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        p.setTextAlign(Paint.Align.LEFT);
        if (bold)
            p.setTypeface(Typeface.DEFAULT_BOLD);
        TextRect rect = new TextRect(p, n, new String[] {
                text
        });
        PointF anchor = new PointF(point.x * B, point.y * B);
        int save = h_2.save();
        if (point instanceof PointA)
            h_2.rotate(((PointA) point).a, anchor.x, anchor.y);
        rect.a(anchor, alignFlags);
        rect.a(h_2, o, a(Color.BLACK));
        h_2.restoreToCount(save);
    }

    /** Sets the title, location and date. */
    protected void a(String title, String location, String date) {
        C = title;
        D = location;
        E = date;
    }

    /** The date text. */
    public String q() {
        return E;
    }

    /** The location text. */
    public String r() {
        return D;
    }

    /** Scale bar range. */
    public double s() {
        return F;
    }

    /** Scale bar segment. */
    public double t() {
        return G;
    }

    /** Captured width in metres. */
    public double u() {
        return H;
    }

    /** Unit of the scale bar: the one named in "unit_of_measure" ("Meters (m)"), else metres. */
    public Span v() {
        String label = com.galdetix.android.imagecapture.d.a("unit_of_measure", "");
        int open = label.indexOf('('), close = label.indexOf(')');
        Span unit = open >= 0 && close > open
                ? Span.findFromAbbrev(label.substring(open + 1, close))
                : null;
        return unit != null ? unit : Span.METER;
    }

    /** Sets the scale bar range and segment. */
    public void a(double range, double segment) {
        F = range;
        G = segment;
    }

    /**
     * Exports an image with its corners as a KMZ of a ground overlay, named after name, in the
     * image's folder.
     */
    protected boolean a(GeoPoint[] corners, String name, File file) {
        aeq doc = new aeq();
        GroundOverlay overlay = new GroundOverlay();
        overlay.setName(name);
        Icon icon = new Icon();
        icon.setHref(file.getName());
        overlay.setIcon(icon);
        LatLonQuad quad = new LatLonQuad();
        StringBuilder sb = new StringBuilder();
        for (int idx = 3; idx >= 0; idx--)
            sb.append(corners[idx].getLongitude()).append(',')
                    .append(corners[idx].getLatitude()).append(",0 ");
        quad.setCoordinates(new Coordinates(sb.toString()));
        overlay.setLatLonQuad(quad);
        doc.getFeatureList().add(overlay);
        doc.b().add(new Pair<>(file.getAbsolutePath(), file.getName()));
        aep kmz = new aep(t.getContext()) {
        };
        kmz.filename = name + ".kmz";
        try {
            kmz.marshal(new Exportable() {
                @Override
                public boolean isSupported(Class<?> target) {
                    return target == aeq.class;
                }

                @Override
                public Object toObjectOf(Class<?> target, ExportFilters filters) {
                    return doc;
                }
            });
            kmz.finalizeMarshal();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
