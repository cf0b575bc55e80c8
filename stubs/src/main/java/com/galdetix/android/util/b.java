// Stand-in for the host's map-item helpers (util b): display names and owning items. An item
// made as part of another (a shape's marker, say) names its owner's UID in its "shapeUID"
// metadata.
package com.galdetix.android.util;

import com.galdetix.android.maps.MapGroup;
import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;

public class b {

    /** The name the item is shown under: its title, else its UID. */
    public static String a(am item) {
        String title = item.getTitle();
        return title == null || title.isEmpty() ? item.getUID() : title;
    }

    /** The item that owns this one on the map, or the item itself when it has no owner. */
    public static MapItem c(MapItem item) {
        String owner = item.getMetaString("shapeUID", null);
        MapView mapView = MapView.getMapView();
        if (owner == null || mapView == null)
            return item;
        MapGroup root = mapView.getRootGroup();
        MapItem found = root.deepFindUID(owner);
        return found != null ? found : item;
    }
}
