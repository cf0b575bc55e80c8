package talvator.GRGBuilder;

/**
 * How a path's outline is drawn.
 */
public class StrokeStyle {
}
