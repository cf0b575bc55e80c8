/*
 * Extends ElementVisitor with one visit method that takes an Element.
 */
package talvator.GRGBuilder;

public interface PathVisitor extends ElementVisitor {
    void visit(Element element);
}
