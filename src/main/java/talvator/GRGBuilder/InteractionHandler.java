package talvator.GRGBuilder;

/**
 * A handler of user interaction with the map.
 */
public interface InteractionHandler {
}
