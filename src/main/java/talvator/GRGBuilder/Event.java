package talvator.GRGBuilder;

/**
 * An event an ActionCallback accepts.
 */
public class Event {
}
