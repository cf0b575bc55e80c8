package com.galdetix.android.grgbuilder;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.atak.plugins.impl.AbstractPlugin;
import com.galdetix.android.gridlines.GridLinesMapComponent;
import com.galdetix.android.grgbuilder.plugin.GRGBuilderLifecycle;
import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.imagecapture.e;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.tools.ActionBarReceiver;
import com.galdetix.android.tools.ActionBarView;
import com.galdetix.app.MapActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Starts the plugin as the host does: the host window with its MapView, GRGBuilderLifecycle
 * loaded through the framework stand-in. Then it plays the host's and the user's part: pressing
 * the tool button, toolbar buttons and dialog buttons. Each start gets its own host data folder.
 */
public class PluginHarness {

    /** Washington, DC: inside the area of both datums */
    public static final double LATITUDE = 38.8895, LONGITUDE = -77.0353;

    /** Metres per pixel; a 10 x 8 grid at 1:50,000 fits the default window */
    public static final double RESOLUTION = 20;

    public final ActivityController<MapActivity> controller;
    public final MapActivity activity;
    public final MapView mapView;
    public final AbstractPlugin plugin;

    private PluginHarness(ActivityController<MapActivity> controller, AbstractPlugin plugin) {
        this.controller = controller;
        this.activity = controller.get();
        this.mapView = activity.getMapView();
        this.plugin = plugin;
    }

    public static PluginHarness start() {
        return start(LATITUDE, LONGITUDE, RESOLUTION);
    }

    /** Opens the host window centred on a place and loads the plugin */
    public static PluginHarness start(double latitude, double longitude, double resolution) {
        try {
            System.setProperty("host.root",
                    Files.createTempDirectory("host-root").toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude)
                .putExtra("resolution", resolution);
        ActivityController<MapActivity> controller = Robolectric
                .buildActivity(MapActivity.class, intent).setup();
        idle();
        AbstractPlugin plugin = controller.get().loadPlugin(GRGBuilderLifecycle.class);
        idle();
        return new PluginHarness(controller, plugin);
    }

    /** Runs what is queued on the main thread, layout included */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The plugin's button on the host's tool strip, or null */
    public View toolButton() {
        String name = activity.getString(R.String.app_name);
        for (int i = 0; i < activity.getToolStrip().getChildCount(); i++) {
            View v = activity.getToolStrip().getChildAt(i);
            if (v instanceof TextView && name.contentEquals(((TextView) v).getText()))
                return v;
        }
        return null;
    }

    public void pressTool() {
        toolButton().performClick();
        idle();
    }

    /** The toolbar the host shows, or null */
    public static ActionBarView toolbar() {
        return ActionBarReceiver.a().b();
    }

    /** Presses a button of the toolbar shown */
    public static void click(int id) {
        toolbar().findViewById(id).performClick();
        idle();
    }

    /** The dialog shown last */
    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button (AlertDialog.BUTTON_...) of the dialog shown last */
    public static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** The grid overlay the toolbar drops */
    public static e grid() {
        return GridLinesMapComponent.a();
    }

    /** The GRG Builder folder of this start */
    public static File grgDir() {
        File dir = GrgBuilderPrefs.getGrgBuilderDir();
        dir.mkdirs();
        return dir;
    }

    /** Closes the host window, which stops the plugin */
    public void close() {
        controller.pause().stop().destroy();
    }
}
