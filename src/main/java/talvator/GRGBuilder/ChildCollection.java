package talvator.GRGBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ChildCollection extends BaseNode implements ActionCallback {

    /**
     * Only the first childCount slots are live. clear() nulls them but keeps the capacity.
     */
    public BaseNode[] children;
    public int childCount;

    public ChildCollection() {
        children = new BaseNode[4];
        childCount = 0;
    }

    @Override
    public void clear() {
        childCount = 0;
        Arrays.fill(children, null);
    }

    @Override
    public void accept(Event event) {

    }

    // Adds a child, ignoring null and this node; the array grows as needed
    @Override
    public void add(BaseNode node) {
        if (node != this && node != null) {
            if (childCount + 1 > children.length) {
                children = Arrays.copyOf(children, children.length * 2);
            }
            children[childCount] = node;
            childCount++;
        }
    }

    /**
     * copies maps source nodes to their copies. A child with no entry maps to null and is dropped
     * by add, so the copy may hold fewer children than the source.
     */
    @Override
    public void copyFrom(BaseNode other, HashMap<BaseNode, BaseNode> copies) {
        super.copyFrom(other, copies);

        ChildCollection source = (ChildCollection) other;
        childCount = 0;
        int count = source.childCount;
        for (int i = 0; i < count; i++) {
            add(copies.get(source.children[i]));
        }
    }

    public void traverse(ArrayList<NodeVisitor> groups, int orientation, NodeVisitor group) {
        // Add all children to the visitor first, then traverse each of them
        for (int loop = 0; loop < childCount; ++loop) {
            group.add(children[loop]);
        }
        for (int loop = 0; loop < childCount; ++loop) {
            NodeTraversal.collect(children[loop], orientation, groups, group);
        }
    }

    /**
     * orientation selects the axis: 0 for horizontal, 1 for vertical. The method returns the first
     * child group that is not -1, and -1 if there is none or orientation is anything else.
     */
    public int getFirstGroup(final int orientation) {
        for (int loop = 0; loop < childCount; ++loop) {
            BaseNode node = children[loop];
            if (orientation == 0 && node.horizontalGroup != -1) {
                return node.horizontalGroup;
            }
            if (orientation == 1 && node.verticalGroup != -1) {
                return node.verticalGroup;
            }
        }
        return -1;
    }
}
