// Stand-in for the host's "Tools preferences" screen (app.preferences ToolsPreferenceFragment):
// the entries that plug-ins add, by key, each naming the preference fragment it opens.
package com.galdetix.app.preferences;

import android.graphics.drawable.Drawable;
import android.preference.PreferenceFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public class ToolsPreferenceFragment {

    /** An entry: title, key and the fragment it opens (this host shows no summary or icon). */
    public static class a {
        public final String title;
        public final String key;
        public final PreferenceFragment fragment;

        public a(String title, String summary, String key, Drawable icon,
                PreferenceFragment fragment) {
            this.title = title;
            this.key = key;
            this.fragment = fragment;
        }
    }

    private static final Map<String, a> ENTRIES = new LinkedHashMap<>();

    /** Adds an entry, replacing one with the same key. */
    public static synchronized void b(a entry) {
        ENTRIES.put(entry.key, entry);
    }

    /** Removes the entry with this key. */
    public static synchronized void a(String key) {
        ENTRIES.remove(key);
    }

    /** The entry with this key, or null. */
    public static synchronized a getEntry(String key) {
        return ENTRIES.get(key);
    }
}
