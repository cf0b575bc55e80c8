package talvator.GRGBuilder;

import java.util.ArrayList;

/**
 * A group of nodes that depend on each other along one axis (0 horizontal, 1 vertical).
 */
public class NodeVisitor {
    private static int count;

    public final int id = count++;
    public final ArrayList<BaseNode> nodes = new ArrayList<>();

    // A node is held once; returns whether it was added.
    public boolean add(BaseNode node) {
        if (nodes.contains(node)) {
            return false;
        }
        return nodes.add(node);
    }
}
