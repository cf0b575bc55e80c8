// Stand-in for the map host's image-capture drawing helpers (com.galdetix.android.imagecapture.a):
// outlined rectangles and paths, angle normalisation, points at a bearing and arrow paths.
// Angles are bearings in degrees: 0 is up and they grow clockwise (screen y grows downward).
package com.galdetix.android.imagecapture;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

public class a {

    /** Fills the rectangle (corners rounded by the outline width) with p and outlines it. */
    public static void a(Canvas c, Paint p, float outlineWidth, RectF r, int outlineColor) {
        Paint.Style style = p.getStyle();
        p.setStyle(Paint.Style.FILL);
        c.drawRoundRect(r, outlineWidth, outlineWidth, p);
        p.setStyle(style);
        Paint outline = new Paint(p);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(outlineWidth);
        outline.setColor(outlineColor);
        outline.setColorFilter(null);
        c.drawRoundRect(r, outlineWidth, outlineWidth, outline);
    }

    /** Draws the path wider in the outline colour, then with p on top. */
    public static void a(Canvas c, Path path, float outlineWidth, Paint p, int outlineColor) {
        Paint outline = new Paint(p);
        outline.setColor(outlineColor);
        outline.setColorFilter(null);
        outline.setStyle(p.getStyle() == Paint.Style.STROKE ? Paint.Style.STROKE
                : Paint.Style.FILL_AND_STROKE);
        outline.setStrokeWidth(p.getStrokeWidth() + 2 * outlineWidth);
        c.drawPath(path, outline);
        c.drawPath(path, p);
    }

    /** The angle in [0, 360). */
    public static double c(double deg) {
        double r = deg % 360.0;
        return r < 0 ? r + 360.0 : r;
    }

    /** The point at the given bearing and distance from the centre. */
    public static PointF a(PointF centre, double angleDeg, float radius) {
        PointF p = a(angleDeg, radius);
        p.offset(centre.x, centre.y);
        return p;
    }

    /** The point at the given bearing and distance from (0, 0). */
    public static PointF a(double angleDeg, float radius) {
        double rad = Math.toRadians(angleDeg);
        return new PointF((float) (radius * Math.sin(rad)),
                (float) (-radius * Math.cos(rad)));
    }

    /** Adds an arrow from one point to another, its head made of two lines at headAngle. */
    public static void a(Path path, PointF from, PointF to, float headSize, float headAngle) {
        a(path, from, to);
        double bearing = Math.toDegrees(Math.atan2(to.x - from.x, -(to.y - from.y)));
        PointF left = a(to, bearing + headAngle, headSize);
        PointF right = a(to, bearing - headAngle, headSize);
        path.moveTo(left.x, left.y);
        path.lineTo(to.x, to.y);
        path.lineTo(right.x, right.y);
    }

    /** Adds a line from the centre out to the given bearing and length. */
    public static void a(Path path, PointF centre, float angleDeg, float radius) {
        a(path, centre, a(centre, angleDeg, radius));
    }

    /** Adds a line segment. */
    public static void a(Path path, PointF from, PointF to) {
        path.moveTo(from.x, from.y);
        path.lineTo(to.x, to.y);
    }
}
