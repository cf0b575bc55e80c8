/*
 * Checks how ChildCollection stores, copies and clears its children, and how NodeTraversal.collect
 * groups a nested tree on one axis.
 */
package talvator.GRGBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class ChildCollectionTest {

    @Test
    public void copyKeepsOnlyMappedChildrenAndGrows() {
        ChildCollection source = new ChildCollection();
        // Adding null and adding the collection to itself are both ignored: only the five nodes
        // are counted.
        source.add(null);
        source.add(source);
        BaseNode[] nodes = new BaseNode[5];
        HashMap<BaseNode, BaseNode> map = new HashMap<>();
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new BaseNode();
            source.add(nodes[i]);
            if (i != 2) {
                map.put(nodes[i], new BaseNode());
            }
        }
        assertEquals(5, source.childCount);
        ChildCollection copy = new ChildCollection();
        // The copy takes the mapped counterpart of each child and drops the unmapped nodes[2], so
        // it holds 4. nodes[3]'s counterpart moves down to slot 2.
        copy.copyFrom(source, map);
        assertEquals(4, copy.childCount);
        assertSame(map.get(nodes[3]), copy.children[2]);
        copy.clear();
        assertEquals(0, copy.childCount);
        // Clearing empties the slots as well as resetting the count.
        assertNull(copy.children[0]);
    }

    @Test
    public void traversalGroupsNestedChildrenOnOneAxis() {
        ChildCollection outer = new ChildCollection(), inner = new ChildCollection();
        BaseNode a = new BaseNode(), b = new BaseNode();
        outer.add(a);
        outer.add(inner);
        inner.add(b);
        // No group is set on any axis until a traversal has run.
        assertEquals(-1, outer.getFirstGroup(0));
        ArrayList<NodeVisitor> groups = new ArrayList<>();
        // Collecting on axis 0 yields one group. It holds four nodes, so it takes in more than the
        // two leaves, and its id is set as b's horizontal group and as the outer collection's
        // first group on axis 0. Axes 1 and 2 stay -1.
        NodeVisitor group = NodeTraversal.collect(outer, 0, groups, null);
        assertEquals(1, groups.size());
        assertEquals(4, group.nodes.size());
        assertEquals(group.id, b.horizontalGroup);
        assertEquals(group.id, outer.getFirstGroup(0));
        assertEquals(-1, outer.getFirstGroup(1));
        assertEquals(-1, outer.getFirstGroup(2));
    }
}
