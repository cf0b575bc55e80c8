package talvator.GRGBuilder;

/**
 * An item a map interaction handler attaches to.
 */
public interface InteractionItem {
}
