/*
 * Handles broadcast intents that open a capture toolbar, clear its label selection on back press,
 * or offer to remove tracked map items, and listens for map item add and remove events. While the
 * toolbar exists and reports itself active, items added with an "entry" meta string of "user" are
 * recorded by UID, and removed items are dropped again. The cleanup dialog reads these records,
 * counts distinct UIDs and, on confirmation, removes every recorded item from its group and
 * empties the map. The toolbar is created on the first builder intent and reused after that.
 */
package talvator.GRGBuilder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.galdetix.android.dropdown.DropDownReceiver;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapEvent;
import com.galdetix.android.maps.MapEventDispatcher;
import com.galdetix.android.maps.MapGroup;
import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.coremap.locale.LocaleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GrgBuilderReceiver extends DropDownReceiver
        implements MapEventDispatcher.MapEventDispatchListener {

    private static final String TAG = "GRGBuilderReceiver";

    public static final String GRG_BUILDER_ACTION = "com.galdetix.android.grg.GRG_BUILDER";
    public static final String ITEM_CLEANUP_ACTION = "com.galdetix.android.grg.ITEM_CLEANUP";

    private final MapView mapView;
    private final Context context;

    /**
     * Items recorded while the toolbar is active, keyed by UID, so adding the same UID again
     * replaces the earlier entry; the cleanup dialog reads and clears it.
     */
    private final Map<String, MapItem> items = new HashMap<>();

    /**
     * Stays null until the first builder intent; every other use checks for null first.
     */
    private CaptureToolbar builderTool;

    private final boolean disposed = false;

    public GrgBuilderReceiver(final MapView mapView,
            final Context context) {
        super(mapView);
        this.mapView = mapView;
        this.context = context;

        // Only the back-press action is registered here; disposeImpl unregisters this receiver.
        AtakBroadcast.getInstance().registerReceiver(this,
                new AtakBroadcast.DocumentedIntentFilter("com.android.arrowmaker.BACK_PRESS"));

        // Both event types go to onMapEvent, which tells them apart by the type string.
        mapView.getMapEventDispatcher().addMapEventListener("item_added", this);
        mapView.getMapEventDispatcher().addMapEventListener("item_removed", this);
    }

    /**
     * When auto is true, an empty result returns without a toast; only a user request reports that
     * nothing was found.
     */
    private void showItemCleanupDialog(boolean auto) {
        Set<String> markerUids = new HashSet<>();
        for (MapItem item : items.values()) {
            if (item != null) {
                MapGroup group = item.getGroup();
                if (group != null) {
                    // Only items that still belong to a group are counted, and the UID is taken
                    // from the item this call returns; the set collapses duplicates, so the count
                    // can be lower than the map size.
                    MapItem mapItem = com.galdetix.android.util.b.c(item);
                    markerUids.add(mapItem.getUID());
                }
            }
        }
        if (markerUids.isEmpty()) {
            if (!auto) {
                Toast.makeText(mapView.getContext(), context
                        .getString(R.String.item_cleanup_none),
                        Toast.LENGTH_LONG).show();
            }
            return;
        }

        AlertDialog.Builder b = new AlertDialog.Builder(mapView.getContext());
        b.setTitle(context.getString(R.String.item_cleanup));
        // The message shows the distinct UID count, e.g. three recorded items of which two resolve
        // to the same UID show 2.
        b.setMessage(String.format(LocaleUtil.getCurrent(), context
                .getString(R.String.item_cleanup_msg), markerUids.size()));
        b.setPositiveButton(context.getString(R.String.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Iterates over a copy so that changes to the map during removal, such as
                        // an item_removed event reaching onMapEvent, cannot disturb the loop.
                        for (MapItem item : new ArrayList<>(items.values())) {
                            if (item != null)
                                item.removeFromGroup();
                        }
                        // The map is emptied afterwards, so the next cleanup starts empty even for
                        // items whose removal sent no event.
                        items.clear();
                    }
                });
        // A null listener makes the negative button just close the dialog and keep the items.
        b.setNegativeButton(context.getString(R.String.no), null);
        b.show();
    }

    @Override
    public void disposeImpl() {
        // Undoes the two listener registrations and the receiver registration made in the
        // constructor.
        mapView.getMapEventDispatcher().removeMapEventListener("item_added", this);
        mapView.getMapEventDispatcher().removeMapEventListener("item_removed", this);
        AtakBroadcast.getInstance().unregisterReceiver(this);
    }

    @Override
    public void onMapEvent(MapEvent event) {
        // Events are ignored unless the toolbar exists and is active, so removals while it is
        // inactive leave their entries in the map.
        if (builderTool != null && builderTool.isActive()) {
            MapItem item = event.getItem();
            if (item != null) {
                String uid = item.getUID();
                if (event.getType().equals("item_added")) {
                    // getMetaString falls back to an empty string, so items with no entry value
                    // are not recorded; a recorded add returns before the removal check.
                    if (item.getMetaString("entry", "").equals("user")) {
                        items.put(uid, item);
                        return;
                    }
                }
                if (event.getType().equals("item_removed")) {
                    items.remove(uid);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(GRG_BUILDER_ACTION)) {
                if (builderTool == null) {
                    builderTool = new talvator.GRGBuilder.CaptureToolbar(mapView, this.context);
                }
                builderTool.show();
            } else if (action.equals(ITEM_CLEANUP_ACTION)) {
                // The extra defaults to true, so an intent without it runs silently when nothing
                // is tracked.
                showItemCleanupDialog(intent
                        .getBooleanExtra("automatic", true));
            } else if (action.equals("com.android.arrowmaker.BACK_PRESS")) {
                if (builderTool != null) {
                    builderTool.deselectLabels();
                }
            }
        }
    }

}
