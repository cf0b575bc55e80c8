package talvator.GRGBuilder;

/**
 * A visitor of elements.
 */
public interface ElementVisitor {
}
