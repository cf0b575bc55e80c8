package talvator.GRGBuilder;

/**
 * A filter of a chain.
 */
public interface ChainFilter {
}
