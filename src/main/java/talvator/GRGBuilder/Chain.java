package talvator.GRGBuilder;

/**
 * A named chain of filters.
 */
public interface Chain {
    String getName();
}
