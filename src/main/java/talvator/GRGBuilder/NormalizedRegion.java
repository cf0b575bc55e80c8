package talvator.GRGBuilder;

/**
 * A region of an image in fractions of its size, with y measured from the bottom.
 */
public class NormalizedRegion {
    private final double minX, minY, maxX, maxY;

    public NormalizedRegion(double minX, double minY, double maxX, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }
}
