/*
 * Checks Shape2D's line shapes through the values they give: distances, orientation and
 * intersection for the segment (0,0)-(2,0), then bounds, cloning and the transformed path of a
 * FloatLine.
 */
package talvator.GRGBuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.NoSuchElementException;

import org.junit.Test;

public class Shape2DTest {

    @Test
    public void distancesAndSidesOfALine() {
        Shape2D line = new Shape2D.DoubleLine(0, 0, 2, 0);
        // Distance to the infinite line: (5,3) lies past the end, yet the result is still its
        // height, 3.
        assertEquals(3, line.lineDistanceTo(1, 3), 1e-9);
        assertEquals(3, line.lineDistanceTo(5, 3), 1e-9);
        // The nearest point of the segment is its end (2,0): 1² + 4² = 17.
        assertEquals(17, line.squaredSegmentDistanceTo(3, 4), 1e-9);
        assertEquals(5, line.segmentDistanceTo(new Point2D.Double(-3, 4)), 1e-9);
        assertEquals(-1, line.orientationTo(1, 1));
        assertEquals(1, line.orientationTo(1, -1));
        // (3,0) is collinear but past the end and is expected to give 1, unlike (1,0) on the
        // segment.
        assertEquals(1, line.orientationTo(3, 0));
        assertEquals(0, line.orientationTo(1, 0));
        assertTrue(line.intersectsSegment(1, -1, 1, 1));
        assertTrue(line.intersectsSegment(2, 0, 3, 5));
        assertFalse(line.intersectsSegment(3, -1, 3, 1));
        assertTrue(line.intersectsShape(new Shape2D.FloatLine(1, 0, 4, 0)));
        assertFalse(line.intersectsShape(new Shape2D.FloatLine(2.5f, 0, 4, 0)));
        // This rectangle spans y -1 to 1 and crosses y = 0; the next spans y 1 to 2 and misses.
        assertTrue(line.intersects(1, -1, 0.5, 2));
        assertFalse(line.intersects(new Rectangle2D.Double(0, 1, 2, 1)));
        // A line encloses no area, so even a point on it is not contained.
        assertFalse(line.contains(1, 0));
    }

    @Test
    public void boundsCloneAndPathOfALine() {
        Shape2D.FloatLine line = new Shape2D.FloatLine(4, 3, 1.5f, 7);
        assertEquals(new Rectangle2D.Float(1.5f, 3, 2.5f, 4), line.getBounds2D());
        // Integer bounds round outwards: x 1.5 to 4 becomes 1 to 4.
        assertEquals(new Rectangle(1, 3, 3, 4), line.getBounds());
        Shape2D.FloatLine copy = (Shape2D.FloatLine) line.clone();
        assertNotSame(line, copy);
        copy.setCoordinates(0, 0, 1, 1);
        // Changing the clone leaves the original's first point at (4,3).
        assertEquals(4, line.getX1(), 0);

        // The translation moves (4,3) to (14,23) and (1.5,7) to (11.5,27).
        PathIterator path = line.getPathIterator(AffineTransform.getTranslateInstance(10, 20));
        double[] coords = new double[6];
        assertEquals(PathIterator.SEG_MOVETO, path.currentSegment(coords));
        assertArrayEquals(new double[]{14, 23}, new double[]{coords[0], coords[1]}, 1e-9);
        path.next();
        assertEquals(PathIterator.SEG_LINETO, path.currentSegment(coords));
        assertArrayEquals(new double[]{11.5, 27}, new double[]{coords[0], coords[1]}, 1e-9);
        path.next();
        assertTrue(path.isDone());
        try {
            path.currentSegment(new float[6]);
            fail();
        } catch (NoSuchElementException e) {
            assertEquals("Iterator out of bounds", e.getMessage());
        }
    }
}
