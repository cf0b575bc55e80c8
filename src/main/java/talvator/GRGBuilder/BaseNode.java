package talvator.GRGBuilder;

import java.util.HashMap;

/**
 * A node of a layout; -1 means the node is in no group yet on that axis.
 */
public class BaseNode {
    public int horizontalGroup = -1;
    public int verticalGroup = -1;

    /**
     * Copies the state of source; map gives the copy of each node of the source layout.
     */
    public void copyFrom(BaseNode source, HashMap<BaseNode, BaseNode> map) {
        horizontalGroup = source.horizontalGroup;
        verticalGroup = source.verticalGroup;
    }
}
