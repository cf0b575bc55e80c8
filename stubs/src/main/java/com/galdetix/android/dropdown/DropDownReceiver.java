// Stand-in for the host's drop-down receiver base (dropdown DropDownReceiver): a broadcast
// receiver for a map view whose resources are released by disposeImpl().
package com.galdetix.android.dropdown;

import android.content.BroadcastReceiver;

import com.galdetix.android.maps.MapView;

public abstract class DropDownReceiver extends BroadcastReceiver {

    protected DropDownReceiver(MapView mapView) {
    }

    /** Releases what the receiver holds. */
    public abstract void disposeImpl();
}
