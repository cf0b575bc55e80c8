// Stand-in for the host's map item (maps MapItem): a UID, metadata and the group that holds it
// while it is on the map.
package com.galdetix.android.maps;

import java.util.HashMap;
import java.util.Map;

public class MapItem {

    private final String uid;
    private final Map<String, Object> meta = new HashMap<>();
    private MapGroup group;

    public MapItem(String uid) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }

    /** The group holding the item, null when it is not on the map. */
    public MapGroup getGroup() {
        return group;
    }

    void setGroup(MapGroup group) {
        this.group = group;
    }

    /** Takes the item off the map. */
    public boolean removeFromGroup() {
        return group != null && group.removeItem(this);
    }

    public void setMetaString(String key, String value) {
        meta.put(key, value);
    }

    public String getMetaString(String key, String fallback) {
        Object v = meta.get(key);
        return v instanceof String ? (String) v : fallback;
    }

    public boolean getMetaBoolean(String key, boolean fallback) {
        Object v = meta.get(key);
        return v instanceof Boolean ? (Boolean) v : fallback;
    }
}
