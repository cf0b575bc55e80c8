// Stand-in for the host's plug-in registry (plugins.impl TalvaTorRegistry): the started plug-ins
// by package id; unloading one stops it.
package com.atak.plugins.impl;

import java.util.HashMap;
import java.util.Map;

public class TalvaTorRegistry {

    private static final TalvaTorRegistry INSTANCE = new TalvaTorRegistry();

    private final Map<String, AbstractPlugin> plugins = new HashMap<>();

    public static TalvaTorRegistry get() {
        return INSTANCE;
    }

    synchronized void register(String id, AbstractPlugin plugin) {
        plugins.put(id, plugin);
    }

    synchronized void unregister(String id) {
        plugins.remove(id);
    }

    /** Whether a plug-in with this id is started. */
    public synchronized boolean isLoaded(String id) {
        return plugins.containsKey(id);
    }

    /** Stops the plug-in with this id; false when none is started. */
    public boolean unloadPlugin(String id) {
        AbstractPlugin plugin;
        synchronized (this) {
            plugin = plugins.get(id);
        }
        if (plugin == null)
            return false;
        plugin.onStop();
        return true;
    }
}
