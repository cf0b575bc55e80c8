// Stand-in for the host's map component base (dropdown DropDownMapComponent). The host creates
// a plug-in's component with onCreate and ends it with onDestroy; receivers registered through
// registerReceiver are unregistered from AtakBroadcast in onDestroyImpl.
package com.galdetix.android.dropdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public abstract class DropDownMapComponent {

    private final List<BroadcastReceiver> registered = new ArrayList<>();

    public void onCreate(Context context, Intent intent, MapView view) {
    }

    /** Registers a receiver for the filter's actions until the component is destroyed. */
    public void registerReceiver(Context context, BroadcastReceiver receiver,
            AtakBroadcast.DocumentedIntentFilter filter) {
        AtakBroadcast.getInstance().registerReceiver(receiver, filter);
        registered.add(receiver);
    }

    /** Ends the component. */
    public void onDestroy(Context context, MapView view) {
        onDestroyImpl(context, view);
    }

    protected void onDestroyImpl(Context context, MapView view) {
        for (BroadcastReceiver r : registered)
            AtakBroadcast.getInstance().unregisterReceiver(r);
        registered.clear();
    }
}
