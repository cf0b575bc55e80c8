// Stand-in for the host's map event dispatcher (maps MapEventDispatcher): listeners by event
// type; the map groups dispatch "item_added" and "item_removed" through it.
package com.galdetix.android.maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapEventDispatcher {

    public interface MapEventDispatchListener {
        void onMapEvent(MapEvent event);
    }

    private final Map<String, List<MapEventDispatchListener>> listeners = new HashMap<>();

    public synchronized void addMapEventListener(String type, MapEventDispatchListener l) {
        List<MapEventDispatchListener> list = listeners.get(type);
        if (list == null)
            listeners.put(type, list = new ArrayList<>());
        if (!list.contains(l))
            list.add(l);
    }

    public synchronized void removeMapEventListener(String type, MapEventDispatchListener l) {
        List<MapEventDispatchListener> list = listeners.get(type);
        if (list != null)
            list.remove(l);
    }

    /** Hands the event to each listener of its type; listeners may come and go meanwhile. */
    public void dispatch(MapEvent event) {
        List<MapEventDispatchListener> copy;
        synchronized (this) {
            List<MapEventDispatchListener> list = listeners.get(event.getType());
            if (list == null)
                return;
            copy = new ArrayList<>(list);
        }
        for (MapEventDispatchListener l : copy)
            l.onMapEvent(event);
    }
}
