/*
 * Wires the GRG Builder plugin into the map. onCreate builds the builder receiver, importer,
 * import source and export controller, sets image capture defaults, starts GRGPermissionsActivity
 * and registers a preferences entry keyed grg_prefs. If that activity reports the permissions
 * error action, permissionsReceiver unloads the whole plugin. onDestroyImpl works largely in
 * reverse order, disposing the receiver and export controller, stopping the PDF writer service and
 * calling the superclass last.
 */
package com.galdetix.android.grgbuilder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talvator.GRGBuilder.PreferenceChangeListener;
import talvator.GRGBuilder.ExportController;
import talvator.GRGBuilder.ImporterHandler;
import talvator.GRGBuilder.ImportSourceHandler;
import talvator.GRGBuilder.GrgBuilderReceiver;

import com.atak.plugins.impl.TalvaTorRegistry;
import com.galdetix.android.dropdown.DropDownMapComponent;
import com.galdetix.android.imagecapture.d;
import com.galdetix.android.importexport.ImportExportMapComponent;
import com.galdetix.android.importexport.u;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.app.preferences.ToolsPreferenceFragment;
import com.galdetix.coremap.log.Log;

public class GRGBuilderMapComponent extends DropDownMapComponent {

    public static final boolean ENABLED = true;
    public static final String LOG_TAG = "GRGBuilderMapComponent";
    private static final String PREFERENCES_KEY = "grg_prefs";
    /**
     * Matched by permissionsReceiver; an intent with this action makes the plugin unload itself.
     */
    public final static String PERMISSIONS_ERROR_ACTION = "com.galdetix.android.grgbuilder.GRGPermissionsActivity.ERROR";

    private GrgBuilderReceiver builderReceiver;
    private ImportSourceHandler importSource;
    private ImporterHandler importer;
    private ExportController pdfController;

    BroadcastReceiver permissionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The null test comes first because getAction can return null.
            if (action != null && action.equals(PERMISSIONS_ERROR_ACTION)) {
                Log.d(LOG_TAG, "user has decided not to provide the appropriate permissions");
                // Unloads by the plugin package name, the same one onDestroyImpl uses to address
                // the PDF writer service.
                TalvaTorRegistry.get().unloadPlugin("com.galdetix.android.grgbuilder.plugin");
            }
        }
    };


    @Override
    public void onCreate(Context context, Intent intent, MapView view) {
        super.onCreate(context, intent, view);
        // Applies the plugin's theme to the context before it is handed to the receivers and
        // handlers created below.
        context.setTheme(R.Style.AppTheme);

        // initialize our resources
        builderReceiver = new GrgBuilderReceiver(view, context);

        // register our broadcasts
        AtakBroadcast.DocumentedIntentFilter grgBuilderFilter = new AtakBroadcast.DocumentedIntentFilter();

        grgBuilderFilter.addAction(GrgBuilderReceiver.GRG_BUILDER_ACTION);
        grgBuilderFilter.addAction(GrgBuilderReceiver.ITEM_CLEANUP_ACTION);
        // registerReceiver comes from DropDownMapComponent; both actions go to the one
        // GrgBuilderReceiver.
        registerReceiver(context, builderReceiver, grgBuilderFilter);

        importer = new ImporterHandler(context);
        ImportExportMapComponent.getInstance().a(importer);

        // initialize our import source
        importSource = new ImportSourceHandler(view, context);
        u.a(importSource);

        pdfController = new ExportController(view, context);

        // set the defaults for image capture
        d.b("img_cap_res", (Integer)GrgBuilderPrefs.getPref("img_cap_res") <= 4 ? 2 : 5);
        d.b("img_cap_format", GrgBuilderPrefs.JPG_EXTENSION);
        d.b("img_cap_quality", 100);

        // register receiver for permissions activity
        AtakBroadcast.DocumentedIntentFilter docFilter = new AtakBroadcast.DocumentedIntentFilter(PERMISSIONS_ERROR_ACTION);
        // Set up before the activity starts, so an error the activity reports is not missed.
        AtakBroadcast.getInstance().b(permissionsReceiver, docFilter);
        Intent permissionsIntent = new Intent(context, GRGPermissionsActivity.class);
        view.getContext().startActivity(permissionsIntent);

        // register our preference listener
        PreferenceChangeListener prefChange = new PreferenceChangeListener(context);
        // PREFERENCES_KEY given here is the key passed again in onDestroyImpl; prefChange travels
        // with the entry.
        ToolsPreferenceFragment.b(new ToolsPreferenceFragment.a(
                "GRG Builder Preferences",
                "Adjust the GRG Builder Preferences",
                PREFERENCES_KEY,
                context.getResources().getDrawable(R.Drawable.ic_launcher_atak),
                prefChange
         ));
    }

    @Override
    protected void onDestroyImpl(Context context, MapView view) {
        ToolsPreferenceFragment.a(PREFERENCES_KEY);

        GrgBuilderPrefs.deleteTileCaches();
        AtakBroadcast.getInstance().b(permissionsReceiver);
        u.b(importSource);
        ImportExportMapComponent.getInstance().b(importer);

        builderReceiver.disposeImpl();
        pdfController.dispose();
        // Android rejects implicit intents for service calls, so setPackage makes this one
        // explicit to the plugin package.
        view.getContext().stopService(new Intent("com.galdetix.android.grgbuilder.PDFWriterService").
                setPackage("com.galdetix.android.grgbuilder.plugin"));

        super.onDestroyImpl(context, view);
    }
}
