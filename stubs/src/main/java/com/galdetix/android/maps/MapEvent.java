// Stand-in for the host's map event (maps MapEvent): an event type such as "item_added" or
// "item_removed" and the item it is about.
package com.galdetix.android.maps;

public class MapEvent {

    private final String type;
    private final MapItem item;

    public MapEvent(String type, MapItem item) {
        this.type = type;
        this.item = item;
    }

    public String getType() {
        return type;
    }

    public MapItem getItem() {
        return item;
    }
}
