// Stand-in for the host's map group (maps MapGroup): a named store of map items and child
// groups. Adding and removing an item fires "item_added" / "item_removed" through the map's
// MapEventDispatcher.
package com.galdetix.android.maps;

import java.util.ArrayList;
import java.util.List;

public class MapGroup {

    private final String name;
    private final MapEventDispatcher dispatcher;
    private final List<MapItem> items = new ArrayList<>();
    private final List<ak> groups = new ArrayList<>();

    MapGroup(String name, MapEventDispatcher dispatcher) {
        this.name = name;
        this.dispatcher = dispatcher;
    }

    public String getName() {
        return name;
    }

    /** Adds a child group, ordered after the groups already there. */
    public ak addGroup(String name) {
        ak g = new ak(name, dispatcher, groups.size());
        groups.add(g);
        return g;
    }

    public List<ak> getChildGroups() {
        return new ArrayList<>(groups);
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

    /** The items of this group and of all groups below it. */
    public List<MapItem> deepItems() {
        List<MapItem> all = getItems();
        for (ak g : groups)
            all.addAll(g.deepItems());
        return all;
    }

    /** The item with this UID in this group or below, or null. */
    public MapItem deepFindUID(String uid) {
        for (MapItem m : deepItems())
            if (m.getUID().equals(uid))
                return m;
        return null;
    }
}
