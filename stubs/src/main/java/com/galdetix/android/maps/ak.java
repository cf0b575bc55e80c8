// Stand-in for the host's map group as the capture code sees it (maps ak): a MapGroup with a
// drawing order.
package com.galdetix.android.maps;

public class ak extends MapGroup {

    private final long order;

    ak(MapEventDispatcher dispatcher, long order) {
        super(dispatcher);
        this.order = order;
    }

    /** The group's drawing order among its siblings. */
    public long l() {
        return order;
    }
}
