package talvator.GRGBuilder;

import java.util.ArrayList;

/**
 * Collects the nodes that depend on each other into groups along one axis.
 */
public class NodeTraversal {

    /**
     * Puts node into group (a new one when null), marks it with the group's id on the axis, and
     * goes on into its children. A node already in a group on that axis is left alone. Each group
     * used is registered once in groups; the group is returned.
     */
    public static NodeVisitor collect(BaseNode node, int orientation, ArrayList<NodeVisitor> groups,
            NodeVisitor group) {
        if ((orientation == 0 ? node.horizontalGroup : node.verticalGroup) != -1) {
            return group;
        }
        if (group == null) {
            group = new NodeVisitor();
        }
        if (!groups.contains(group)) {
            groups.add(group);
        }
        group.add(node);
        if (orientation == 0) {
            node.horizontalGroup = group.id;
        } else {
            node.verticalGroup = group.id;
        }
        if (node instanceof ChildCollection) {
            ((ChildCollection) node).traverse(groups, orientation, group);
        }
        return group;
    }
}
