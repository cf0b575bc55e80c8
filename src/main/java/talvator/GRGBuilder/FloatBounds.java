/*
 * Holds a mutable float rectangle by its four edges and derives its midpoint on each axis.
 */
package talvator.GRGBuilder;

public class FloatBounds {
    public float left;
    public float top;
    public float right;
    public float bottom;

    /**
     * Each center is the mean of two opposite edges. For example, left 2 and right 10 give centerX
     * 6.
     */
    public final float centerX() {
        return (this.left + this.right) * 0.5f;
    }

    public final float centerY() {
        return (this.top + this.bottom) * 0.5f;
    }
}
