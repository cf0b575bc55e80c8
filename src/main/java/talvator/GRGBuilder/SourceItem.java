package talvator.GRGBuilder;

/**
 * The item a style was taken from.
 */
public class SourceItem {
}
