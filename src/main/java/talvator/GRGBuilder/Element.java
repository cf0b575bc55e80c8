package talvator.GRGBuilder;

/**
 * An element that visitors receive.
 */
public interface Element {
}
