// Stand-in for the host's preference wrapper (preference a): reads the same store as
// imagecapture.d.
package com.galdetix.android.preference;

public class a {

    public String a(String key, String fallback) {
        return com.galdetix.android.imagecapture.d.a(key, fallback);
    }
}
