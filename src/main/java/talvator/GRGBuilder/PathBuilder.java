package talvator.GRGBuilder;

import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * A path built from content-stream operators.
 */
public class PathBuilder extends Path2D.Float {

    public PathBuilder() {
    }

    public PathBuilder(Shape shape) {
        super(shape);
    }

    public PathBuilder copy() {
        return new PathBuilder(this);
    }

    // A cubic curve whose second control point is its end point.
    public void arcTo(float x1, float y1, float x3, float y3) {
        curveTo(x1, y1, x3, y3, x3, y3);
    }

    // A closed rectangle from (x, y), width by height.
    public void rectTo(float x, float y, float width, float height) {
        moveTo(x, y);
        lineTo(x + width, y);
        lineTo(x + width, y + height);
        lineTo(x, y + height);
        closePath();
    }
}
