// Stand-in for the host's in-process broadcast bus (ipc AtakBroadcast). Receivers register with
// an intent filter; a(Intent) hands the intent to each receiver whose filter matches its action,
// at once when sent from the main thread, else posted to the main thread. A receiver may unregister itself or others while an intent is being
// delivered. getInstance()/a(), registerReceiver/b(receiver, filter) and
// unregisterReceiver/b(receiver) are two spellings of the same calls.
package com.galdetix.android.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.galdetix.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class AtakBroadcast {

    /** An intent filter as the host documents it; it matches like any IntentFilter. */
    public static class DocumentedIntentFilter extends IntentFilter {
        public DocumentedIntentFilter() {
        }

        public DocumentedIntentFilter(String action) {
            super(action);
        }
    }

    private static final AtakBroadcast INSTANCE = new AtakBroadcast();

    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    public static AtakBroadcast getInstance() {
        return INSTANCE;
    }

    public static AtakBroadcast a() {
        return INSTANCE;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver,
            DocumentedIntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public void b(BroadcastReceiver receiver, DocumentedIntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    /** Removes every registration of the receiver. */
    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    public void b(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }

    /** Sends the intent to the receivers whose filter matches its action. */
    public void a(final Intent intent) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> a(intent));
            return;
        }
        List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < receivers.size(); i++) {
                if (filters.get(i).matchAction(intent.getAction())
                        && !matched.contains(receivers.get(i)))
                    matched.add(receivers.get(i));
            }
        }
        MapView mapView = MapView.getMapView();
        Context context = mapView == null ? null : mapView.getContext();
        for (BroadcastReceiver r : matched) {
            synchronized (this) {
                // skip a receiver unregistered by an earlier one
                if (!receivers.contains(r))
                    continue;
            }
            r.onReceive(context, intent);
        }
    }
}
