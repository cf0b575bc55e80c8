package com.galdetix.android.grgbuilder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.atak.plugins.impl.AbstractPlugin;
import com.galdetix.android.gridlines.GridLinesMapComponent;
import com.galdetix.android.grgbuilder.plugin.GRGBuilderLifecycle;
import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.imagecapture.e;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ar;
import com.galdetix.android.tools.ActionBarReceiver;
import com.galdetix.android.tools.ActionBarView;
import com.galdetix.app.MapActivity;
import com.galdetix.coremap.maps.assets.Icon;
import com.galdetix.coremap.maps.coords.GeoPoint;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;

/**
 * Starts the plugin as the host does: the host window with its MapView, GRGBuilderLifecycle
 * loaded through the framework stand-in. Then it plays the host's and the user's part: pressing
 * the tool button, toolbar buttons and dialog buttons. Each start gets its own host data folder.
 * As a test rule it closes the host window after each test.
 */
public class PluginHarness extends ExternalResource {

    /** Washington, DC: inside the area of both datums */
    public static final double LATITUDE = 38.8895, LONGITUDE = -77.0353;
    public static final GeoPoint CENTER = new GeoPoint(LATITUDE, LONGITUDE);

    /** Metres per pixel; a 10 x 8 grid at 1:50,000 fits the default window */
    public static final double RESOLUTION = 20;

    public ActivityController<MapActivity> controller;
    public MapActivity activity;
    public MapView mapView;
    public AbstractPlugin plugin;
    private final boolean openToolbar;

    /** With openToolbar, each test begins with the plugin started and its toolbar open */
    public PluginHarness(boolean openToolbar) {
        this.openToolbar = openToolbar;
    }

    @Override
    protected void before() {
        if (openToolbar)
            start().pressTool();
    }

    /** Closes the host window, which stops the plugin */
    @Override
    protected void after() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    public PluginHarness start() {
        return start(LATITUDE, LONGITUDE, RESOLUTION);
    }

    /** Opens the host window centred on a place and loads the plugin */
    public PluginHarness start(double latitude, double longitude, double resolution) {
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
        controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        idle();
        activity = controller.get();
        mapView = activity.getMapView();
        plugin = activity.loadPlugin(GRGBuilderLifecycle.class);
        idle();
        return this;
    }

    /** Runs what is queued on the main thread, layout included */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, while background work goes on */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    public static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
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

    /** Drops a 16 x 10 grid of 500 m cells through the grid dialog; returns the dialog */
    public static AlertDialog dropGrid() {
        click(R.Id.drop_grid);
        AlertDialog dialog = dialog();
        ((Spinner) dialog.findViewById(R.Id.grid_dimension_spinner)).setSelection(1);
        ((RadioButton) dialog.findViewById(R.Id.grid_scale_50k)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.Id.grid_wgs84_datum)).setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        return dialog;
    }

    /** The preview of the capture dialog shown, or null */
    public static GRGView preview() {
        AlertDialog d = dialog();
        return d == null || !d.isShowing() ? null : d.findViewById(R.Id.image_dlg_bitmap);
    }

    public static Bitmap bitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap()
                : null;
    }

    /** Waits for the capture dialog with a drawn preview other than the old one; returns it */
    public static AlertDialog awaitCapture(GRGView old) {
        await(() -> preview() != null && preview() != old && bitmap(preview()) != null);
        return dialog();
    }

    /** The pixels of the bitmap that pass the test */
    public static int count(Bitmap b, IntPredicate test) {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return (int) IntStream.of(pixels).filter(test).count();
    }

    /** Places a titled marker north of the centre */
    public ar marker(String title, double north) {
        ar m = new ar(title, new GeoPoint(LATITUDE + north, LONGITUDE));
        m.setTitle(title);
        m.setIcon(new Icon("", 0, 0, Color.WHITE));
        mapView.getRootGroup().addItem(m);
        return m;
    }

    /** The GRG Builder folder of this start */
    public static File grgDir() {
        File dir = GrgBuilderPrefs.getGrgBuilderDir();
        dir.mkdirs();
        return dir;
    }

    /** The hidden tile caches of captures in the GRG Builder folder */
    public static File[] tileCaches() {
        return grgDir().listFiles((dir, name) -> name.startsWith(".")
                && name.endsWith("_tiles.tiff"));
    }
}
