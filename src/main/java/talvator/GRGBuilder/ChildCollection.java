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
    public void reject(BaseNode node) {
        if (node != this && node != null) {
            if (childCount + 1 > children.length) {
                children = Arrays.copyOf(children, children.length * 2);
            }
            children[childCount] = node;
            childCount++;
        }
    }

    /**
     * n maps source nodes to their copies. A child with no entry maps to null and is dropped by
     * reject, so the copy may hold fewer children than the source.
     */
    @Override
    public void copyFrom(BaseNode u, HashMap<BaseNode, BaseNode> n) {
        super.copyFrom(u, n);

        ChildCollection source = (ChildCollection) u;
        childCount = 0;
        int count = source.childCount;
        for (int i = 0; i < count; i++) {
            reject(n.get(source.children[i]));
        }
    }

    public void traverse(ArrayList<NodeVisitor> n, int i, NodeVisitor m) {
        // Add all children to the visitor first, then traverse each of them
        for (int loop = 0; loop < childCount; ++loop) {
            m.add(children[loop]);
        }
        for (int loop = 0; loop < childCount; ++loop) {
            NodeTraversal.collect(children[loop], i, n, m);
        }
    }

    /**
     * n selects the axis: 0 for horizontal, 1 for vertical. The method returns the first child
     * group that is not -1, and -1 if there is none or n is anything else.
     */
    public int getFirstCoord(final int n) {
        for (int loop = 0; loop < childCount; ++loop) {
            BaseNode node = children[loop];
            if (n == 0 && node.horizontalGroup != -1) {
                return node.horizontalGroup;
            }
            if (n == 1 && node.verticalGroup != -1) {
                return node.verticalGroup;
            }
        }
        return -1;
    }
}
