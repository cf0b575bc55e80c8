package talvator.GRGBuilder;

import java.util.Arrays;
import java.util.List;

/**
 * A path operator: 1 move, 2 line, 3 cubic, 4 quad, 5 arc, 6 close, 7 rect, with its coordinates.
 */
public class PathOp {
    private final int type;
    private final List<Float> coordinates;

    public PathOp(int type, Float... coordinates) {
        this.type = type;
        this.coordinates = Arrays.asList(coordinates);
    }

    public int getType() {
        return type;
    }

    public List<Float> getCoordinates() {
        return coordinates;
    }
}
