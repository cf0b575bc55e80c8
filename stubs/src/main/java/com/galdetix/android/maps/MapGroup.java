// Stand-in for the host's map group (maps MapGroup): a store of map items. Adding and removing an
// item fires "item_added" / "item_removed" through the map's MapEventDispatcher.
package com.galdetix.android.maps;

import java.util.ArrayList;
import java.util.List;

public class MapGroup {

    private final MapEventDispatcher dispatcher;
    private final List<MapItem> items = new ArrayList<>();

    MapGroup(MapEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void addItem(MapItem item) {
        if (item.getGroup() != null)
            item.getGroup().removeItem(item);
        items.add(item);
        item.setGroup(this);
        dispatcher.dispatch(new MapEvent("item_added", item));
    }

    public boolean removeItem(MapItem item) {
        if (!items.remove(item))
            return false;
        item.setGroup(null);
        dispatcher.dispatch(new MapEvent("item_removed", item));
        return true;
    }

    public List<MapItem> getItems() {
        return new ArrayList<>(items);
    }

    /** The item with this UID in this group, or null. */
    public MapItem deepFindUID(String uid) {
        for (MapItem m : items)
            if (m.getUID().equals(uid))
                return m;
        return null;
    }
}
