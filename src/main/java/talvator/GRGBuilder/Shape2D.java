/*
 * Provides line-segment geometry as a java.awt.Shape. Static helpers compute the distance from a
 * point to an infinite line or to a segment, a point's side of a directed segment, and whether two
 * segments cross. Instance methods apply them to the segment given by the four abstract coordinate
 * getters. DoubleLine and FloatLine store those coordinates as double or float fields, and
 * LineIterator walks a segment as one move followed by one line. A segment encloses no area, so
 * every contains overload returns false.
 */
package talvator.GRGBuilder;

import java.util.NoSuchElementException;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Classe de base pour les formes de lignes 2D.
 */
public abstract class Shape2D implements Shape, Cloneable {

    protected Shape2D() {}

    /**
     * Divides the cross product of P3-P1 with the direction by the squared length, which gives the
     * squared perpendicular distance. Example: line (0,0)-(2,0) and point (1,3) give dx 2, dy 0,
     * cx -6, and 36/4 = 9, so lineDistance returns 3.
     */
    public static double squaredLineDistance(double x1, double y1, double x2, double y2, double x3, double y3) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double cx = (x3 - x1) * dy - (y3 - y1) * dx;
        return cx * cx / (dx * dx + dy * dy);
    }

    public static double segmentDistance(double x1, double y1, double x2, double y2, double x3, double y3) {
        return Math.sqrt(squaredSegmentDistance(x1, y1, x2, y2, x3, y3));
    }

    /**
     * If P3 lies behind P1 along the direction, the result is the squared distance to P1; if it
     * lies past P2, the squared distance to P2; otherwise the squared perpendicular distance.
     * Example with segment (0,0)-(2,0): point (3,4) is past P2 and gives 1+16 = 17, while point
     * (1,3) gives 9.
     */
    public static double squaredSegmentDistance(double x1, double y1, double x2, double y2, double x3, double y3) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double ux = x3 - x1;
        double uy = y3 - y1;

        double distance;
        if (ux * dx + uy * dy <= 0.0D) {
            distance = ux * ux + uy * uy;
        } else {
            ux = x2 - x3;
            uy = y2 - y3;
            if (ux * dx + uy * dy <= 0.0D) {
                distance = ux * ux + uy * uy;
            } else {
                double cx = ux * dy - uy * dx;
                distance = cx * cx / (dx * dx + dy * dy);
            }
        }

        if (distance < 0.0D) {
            return 0.0D;
        } else {
            return distance;
        }
    }

    /**
     * Returns the sign of the cross product, so for P1 (0,0), P2 (1,0), P3 (0,1) it returns -1.
     * For collinear points it returns -1 behind P1, 0 on the segment (ends included) and 1 past
     * P2. Example with P1 (0,0), P2 (2,0): (-1,0) gives -1, (1,0) gives 0, (3,0) gives 1.
     */
    public static int orientation(double x1, double y1, double x2, double y2, double x3, double y3) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double px = x3 - x1;
        double py = y3 - y1;
        double cx = px * dy - py * dx;

        if (cx == 0.0D) {
            cx = px * dx + py * dy;
            if (cx > 0.0D) {
                cx = (px - dx) * dx + (py - dy) * dy;
                if (cx < 0.0D) {
                    cx = 0.0D;
                }
            }
        }

        if (cx < 0.0D) {
            return -1;
        }
        return cx > 0.0D ? 1 : 0;
    }

    public static boolean segmentsIntersect(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        double ax = x2 - x1;
        double ay = y2 - y1;
        double bx = x3 - x1;
        double by = y3 - y1;
        double cx = x4 - x1;
        double cy = y4 - y1;
        double bz = ax * by - bx * ay;
        double cz = ax * cy - cx * ay;

        // Collinear case: along x, or along y when the first segment is vertical, the segments
        // overlap if P3 and P4 straddle P1, or if both lie in P2's direction and the nearer one is
        // within the segment. A first segment of zero length gives false.
        if (bz == 0.0D && cz == 0.0D) {
            if (ax != 0.0D) {
                return cx * bx <= 0.0D ? true : (bx * ax >= 0.0D ? (ax > 0.0D ? bx <= ax || cx <= ax : bx >= ax || cx >= ax) : false);
            }
            if (ay != 0.0D) {
                return cy * by <= 0.0D ? true : (by * ay >= 0.0D ? (ay > 0.0D ? by <= ay || cy <= ay : by >= ay || cy >= ay) : false);
            }
            return false;
        } else {
            // dx is the side of P1 relative to line P3-P4, and bz + dx - cz the side of P2, so
            // both products are <= 0 exactly when each segment straddles or touches the other's
            // line. Example: (0,0)-(2,2) against (0,2)-(2,0) gives bz 4, cz -4, dx -4, and -4*4 <=
            // 0, so true.
            double dx = bx * cy - cx * by;
            return bz * cz <= 0.0D && dx * (bz + dx - cz) <= 0.0D;
        }
    }

    public static double lineDistance(double x1, double y1, double x2, double y2, double x3, double y3) {
        return Math.sqrt(squaredLineDistance(x1, y1, x2, y2, x3, y3));
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return false;
    }

    public double squaredLineDistanceTo(Point2D point) {
        return squaredLineDistance(getX1(), getY1(), getX2(), getY2(), point.getX(), point.getY());
    }

    public double segmentDistanceTo(double x, double y) {
        return segmentDistance(getX1(), getY1(), getX2(), getY2(), x, y);
    }

    public double segmentDistanceTo(Point2D point) {
        return segmentDistance(getX1(), getY1(), getX2(), getY2(), point.getX(), point.getY());
    }

    public double squaredSegmentDistanceTo(double x, double y) {
        return squaredSegmentDistance(getX1(), getY1(), getX2(), getY2(), x, y);
    }

    public double squaredSegmentDistanceTo(Point2D point) {
        return squaredSegmentDistance(getX1(), getY1(), getX2(), getY2(), point.getX(), point.getY());
    }

    public int orientationTo(double x, double y) {
        return orientation(getX1(), getY1(), getX2(), getY2(), x, y);
    }

    public int orientationTo(Point2D point) {
        return orientation(getX1(), getY1(), getX2(), getY2(), point.getX(), point.getY());
    }

    public void setFromShape(Shape2D shape) {
        setCoordinates(shape.getX1(), shape.getY1(), shape.getX2(), shape.getY2());
    }

    public void setLine(Point2D p1, Point2D p2) {
        setCoordinates(p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    @Override
    public boolean intersects(Rectangle2D rect) {
        // Delegates the test to the rectangle's own intersectsLine.
        return rect.intersectsLine(getX1(), getY1(), getX2(), getY2());
    }

    @Override
    public Object clone() {
        try {
            // Cannot throw, since Shape2D implements Cloneable; the copy is shallow.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    @Override
    public boolean contains(Rectangle2D rect) {
        return false;
    }

    public boolean intersectsSegment(double x1, double y1, double x2, double y2) {
        // The given segment is passed as the first pair and this line as the second.
        return segmentsIntersect(x1, y1, x2, y2, getX1(), getY1(), getX2(), getY2());
    }

    @Override
    public Rectangle getBounds() {
        // Rounds the subclass's getBounds2D out to integer bounds.
        return getBounds2D().getBounds();
    }

    @Override
    public PathIterator getPathIterator(AffineTransform transform) {
        return new talvator.GRGBuilder.Shape2D.LineIterator(this, transform);
    }

    @Override
    public boolean contains(Point2D point) {
        return false;
    }

    @Override
    public boolean contains(double x, double y) {
        return false;
    }

    public boolean intersectsShape(Shape2D shape) {
        return segmentsIntersect(shape.getX1(), shape.getY1(), shape.getX2(), shape.getY2(), getX1(), getY1(), getX2(), getY2());
    }

    @Override
    public PathIterator getPathIterator(AffineTransform transform, double flatness) {
        // Flatness is ignored because a straight segment needs no flattening.
        return new talvator.GRGBuilder.Shape2D.LineIterator(this, transform);
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return intersects(new Rectangle2D.Double(x, y, w, h));
    }

    public double lineDistanceTo(double x, double y) {
        return lineDistance(getX1(), getY1(), getX2(), getY2(), x, y);
    }

    public double lineDistanceTo(Point2D point) {
        return lineDistance(getX1(), getY1(), getX2(), getY2(), point.getX(), point.getY());
    }

    public double squaredLineDistanceTo(double x, double y) {
        return squaredLineDistance(getX1(), getY1(), getX2(), getY2(), x, y);
    }

    public abstract Point2D getP1();

    public abstract void setCoordinates(double x1, double y1, double x2, double y2);

    public abstract Point2D getP2();

    public abstract double getX1();

    public abstract double getX2();

    public abstract double getY1();

    public abstract double getY2();

    /**
     * Classe interne pour itérer sur une ligne.
     */
    class LineIterator implements PathIterator {
        /**
         * 0 means the move to P1, 1 the line to P2, and anything above 1 means done.
         */
        int index;
        double x1;
        double y1;
        double x2;
        double y2;
        AffineTransform transform;

        /**
         * Coordinates are copied at creation, so changing the line afterwards does not affect an
         * iterator in use.
         */
        LineIterator(Shape2D line, AffineTransform t) {
            this.x1 = line.getX1();
            this.y1 = line.getY1();
            this.x2 = line.getX2();
            this.y2 = line.getY2();
            this.transform = t;
        }

        @Override
        public int currentSegment(double[] coords) {
            // Asking for a segment after both have been read throws NoSuchElementException.
            if (isDone()) {
                throw new NoSuchElementException(Messages.getString("awt.4B"));
            } else if (index == 0) {
                coords[0] = x1;
                coords[1] = y1;
                if (transform != null) {
                    // Transforms the single point in place in the caller's array.
                    transform.transform(coords, 0, coords, 0, 1);
                }
                return SEG_MOVETO;
            } else {
                coords[0] = x2;
                coords[1] = y2;
                if (transform != null) {
                    transform.transform(coords, 0, coords, 0, 1);
                }
                return SEG_LINETO;
            }
        }

        @Override
        public int currentSegment(float[] coords) {
            if (isDone()) {
                throw new NoSuchElementException(Messages.getString("awt.4B"));
            } else if (index == 0) {
                coords[0] = (float) x1;
                coords[1] = (float) y1;
                if (transform != null) {
                    transform.transform(coords, 0, coords, 0, 1);
                }
                return SEG_MOVETO;
            } else {
                coords[0] = (float) x2;
                coords[1] = (float) y2;
                if (transform != null) {
                    transform.transform(coords, 0, coords, 0, 1);
                }
                return SEG_LINETO;
            }
        }

        @Override
        public int getWindingRule() {
            return WIND_NON_ZERO;
        }

        @Override
        public boolean isDone() {
            return index > 1;
        }

        @Override
        public void next() {
            ++index;
        }
    }

    /**
     * Ligne basée sur des doubles.
     */
    public static class DoubleLine extends Shape2D {
        /**
         * Public and unchecked: these can be changed directly without going through
         * setCoordinates.
         */
        public double x1;
        public double y1;
        public double x2;
        public double y2;

        public DoubleLine() {
            super();
        }

        public DoubleLine(double x1, double y1, double x2, double y2) {
            super();
            setCoordinates(x1, y1, x2, y2);
        }

        public DoubleLine(Point2D p1, Point2D p2) {
            super();
            setLine(p1, p2);
        }

        @Override
        public Point2D getP1() {
            // A new point is returned on each call, so changing it does not move the line.
            return new Point2D.Double(x1, y1);
        }

        @Override
        public void setCoordinates(double x1, double y1, double x2, double y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        @Override
        public Point2D getP2() {
            return new Point2D.Double(x2, y2);
        }

        @Override
        public double getX1() {
            return x1;
        }

        @Override
        public double getX2() {
            return x2;
        }

        @Override
        public double getY1() {
            return y1;
        }

        @Override
        public double getY2() {
            return y2;
        }

        @Override
        public Rectangle2D getBounds2D() {
            // Orders each axis so width and height are never negative. Example: (3,5)-(1,2) gives
            // a rectangle at (1,2) of size 2x3.
            double minX, minY, width, height;
            if (x1 < x2) {
                minX = x1;
                width = x2 - x1;
            } else {
                minX = x2;
                width = x1 - x2;
            }
            if (y1 < y2) {
                minY = y1;
                height = y2 - y1;
            } else {
                minY = y2;
                height = y1 - y2;
            }
            return new Rectangle2D.Double(minX, minY, width, height);
        }
    }

    /**
     * Ligne basée sur des floats.
     */
    public static class FloatLine extends Shape2D {
        public float x1;
        public float y1;
        public float x2;
        public float y2;

        public FloatLine() {
            super();
        }

        public FloatLine(float x1, float y1, float x2, float y2) {
            super();
            setLineFloat(x1, y1, x2, y2);
        }

        public FloatLine(Point2D p1, Point2D p2) {
            super();
            setLine(p1, p2);
        }

        @Override
        public Point2D getP1() {
            return new Point2D.Float(x1, y1);
        }

        /**
         * Narrows each double to float, so precision beyond float is lost.
         */
        @Override
        public void setCoordinates(double x1, double y1, double x2, double y2) {
            this.x1 = (float) x1;
            this.y1 = (float) y1;
            this.x2 = (float) x2;
            this.y2 = (float) y2;
        }

        @Override
        public Point2D getP2() {
            return new Point2D.Float(x2, y2);
        }

        /**
         * Stores floats as given, with no round trip through double.
         */
        public void setLineFloat(float x1, float y1, float x2, float y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        @Override
        public double getX1() {
            return x1;
        }

        @Override
        public double getX2() {
            return x2;
        }

        @Override
        public double getY1() {
            return y1;
        }

        @Override
        public double getY2() {
            return y2;
        }

        @Override
        public Rectangle2D getBounds2D() {
            float minX, minY, width, height;
            if (x1 < x2) {
                minX = x1;
                width = x2 - x1;
            } else {
                minX = x2;
                width = x1 - x2;
            }
            if (y1 < y2) {
                minY = y1;
                height = y2 - y1;
            } else {
                minY = y2;
                height = y1 - y2;
            }
            return new Rectangle2D.Float(minX, minY, width, height);
        }
    }
}
