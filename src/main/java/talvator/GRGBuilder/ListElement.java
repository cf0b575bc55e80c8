package talvator.GRGBuilder;

/**
 * An element a list can hold: an entry or a nested list.
 */
public interface ListElement {
}
