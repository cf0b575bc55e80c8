/*
 * Runs each toolbar button of the plugin from a started host whose toolbar is already open, and
 * checks the overlays, dialogs, stored preferences and broadcasts that follow. The buttons are
 * pressed and dialogs answered through the harness, which runs queued main-thread work after each
 * press. Two tests register broadcast receivers to play a host component. Each removes its
 * receiver at the end so it does not outlive the test.
 */
package talvator.GRGBuilder;

import static com.galdetix.android.grgbuilder.PluginHarness.CENTER;
import static com.galdetix.android.grgbuilder.PluginHarness.click;
import static com.galdetix.android.grgbuilder.PluginHarness.dialog;
import static com.galdetix.android.grgbuilder.PluginHarness.dropGrid;
import static com.galdetix.android.grgbuilder.PluginHarness.grid;
import static com.galdetix.android.grgbuilder.PluginHarness.idle;
import static com.galdetix.android.grgbuilder.PluginHarness.press;
import static com.galdetix.android.grgbuilder.PluginHarness.string;
import static com.galdetix.android.grgbuilder.PluginHarness.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.galdetix.android.dropdown.DropDownManager;
import com.galdetix.android.grg.ImageOverlay;
import com.galdetix.android.grgbuilder.GrgBuilderPrefs;
import com.galdetix.android.grgbuilder.PluginHarness;
import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.imagecapture.d;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ar;
import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoCalculations;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.map.layer.g;
import com.galdetix.map.layer.feature.k;
import com.galdetix.map.layer.raster.e;
import com.galdetix.map.layer.raster.j;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class CaptureToolbarTest {

    @Rule
    public final PluginHarness host = new PluginHarness(true);

    @Test
    public void toolButtonOpensToolbarAndCloseHidesItAndRemovesGrid() {
        // A grid and two preferences are set directly so that closing can be shown to undo them:
        // the datum goes back to the default and the append option to false.
        assertTrue(toolbar().isShown());
        grid().a(CENTER, 10, 8);
        d.b(GrgBuilderPrefs.GRID_DATUM_KEY, Datum.ALTERNATE.getName());
        d.b(GrgBuilderPrefs.APPEND_TO_PDF_OPTION_KEY, true);

        click(R.Id.close);

        assertNull(toolbar());
        assertFalse(grid().b());
        assertEquals(Datum.DEFAULT.getName(), GrgBuilderPrefs.getPref(GrgBuilderPrefs.GRID_DATUM_KEY));
        assertEquals(false, GrgBuilderPrefs.getPref(GrgBuilderPrefs.APPEND_TO_PDF_OPTION_KEY));
    }

    @Test
    public void gridDialogDropsGridAndGridButtonRemovesIt() {
        // Held before the drop, so the same button view can be checked for selection after each
        // press.
        View gridButton = toolbar().findViewById(R.Id.drop_grid);
        AlertDialog dialog = dropGrid();

        assertFalse(dialog.isShowing());
        // The dialog's choices of second dimension entry, 1:50,000 and WGS84 give 16 by 10 cells
        // of 500 m. The average of the grid's corner points lies within 1 m of the map centre.
        assertTrue(grid().b() && grid().isVisible());
        assertEquals(16, grid().i());
        assertEquals(10, grid().j());
        assertEquals(500, grid().f(), 0);
        assertEquals(0, GeoCalculations.distanceTo(CENTER,
                GeoCalculations.computeAverage(grid().l())), 1);
        assertTrue(gridButton.isSelected());
        // The spacing is stored as text, not as a number.
        assertEquals("500", GrgBuilderPrefs.getPref(GrgBuilderPrefs.SPACING_KEY));

        // A second press of the same button removes the grid and clears the button's selection.
        click(R.Id.drop_grid);

        assertFalse(grid().b());
        assertFalse(gridButton.isSelected());
    }

    @Test
    public void labelsButtonOpensPointDropDownAndBackPressDeselectsIt() {
        // The host's point drop-down answers the labels button
        final View pointDropDown = new View(host.activity);
        // Stands in for the host's point drop-down: it opens the view only for a location intent
        // that carries an icon palette extra.
        BroadcastReceiver dropDowns = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getSerializableExtra("iconPallet") != null)
                    DropDownManager.a().show(pointDropDown);
            }
        };
        AtakBroadcast.a().b(dropDowns, new AtakBroadcast.DocumentedIntentFilter(
                "com.galdetix.android.user.ENTER_LOCATION_DROP_DOWN"));
        View labels = toolbar().findViewById(R.Id.drop_labels);

        // Each press toggles the drop-down: the view gets a parent when shown and loses it when
        // hidden.
        click(R.Id.drop_labels);
        assertTrue(labels.isSelected());
        assertNotNull(pointDropDown.getParent());
        click(R.Id.drop_labels);
        assertFalse(labels.isSelected());
        assertNull(pointDropDown.getParent());

        click(R.Id.drop_labels);
        // A back-press broadcast while the drop-down is open must clear the labels button's
        // selection.
        AtakBroadcast.a().a(new Intent("com.android.arrowmaker.BACK_PRESS"));
        assertFalse(labels.isSelected());
        // Unregistered so the receiver does not answer in later tests.
        AtakBroadcast.a().b(dropDowns);
    }

    @Test
    public void captureSettingsStoreResolutionAndAutoImport() {
        // High resolution stores 5, against the default of 2 set at load.
        click(R.Id.settings);
        AlertDialog dialog = dialog();
        ((RadioButton) dialog.findViewById(R.Id.res_high)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.Id.auto_import_grg)).setChecked(false);
        press(AlertDialog.BUTTON_POSITIVE);

        assertFalse(dialog.isShowing());
        assertEquals(5, GrgBuilderPrefs.getPref("img_cap_res"));
        assertEquals(false, GrgBuilderPrefs.getPref(GrgBuilderPrefs.AUTO_IMPORT_KEY));
        // Read with a default of true, so a pass shows false was actually stored for the scaled
        // map, not just left unset.
        assertFalse(d.a().getBoolean(GrgBuilderPrefs.SCALED_MAP_KEY, true));
    }

    @Test
    public void scaledMapCustomPageSizeIsCheckedThenApplied() {
        click(R.Id.settings);
        AlertDialog dialog = dialog();
        ((CheckBox) dialog.findViewById(R.Id.scaled_printable_map)).setChecked(true);
        ((Spinner) dialog.findViewById(R.Id.page_size_spinner)).setSelection(4);
        idle();
        EditText height = dialog.findViewById(R.Id.customPageSizeX);
        EditText width = dialog.findViewById(R.Id.customPageSizeY);
        // Each row gives the two entered values and the toast expected; each entry is refused and
        // the dialog stays open. An empty field asks for a value, 100 exceeds the upper limit of
        // 99 and 1 is below the lower limit of 2.
        String[][] refused = {
                {"", "10", string(R.String.page_no_selection)},
                {"100", "10", string(R.String.grid_spacing_value_high, "99")},
                {"12", "1", string(R.String.grid_spacing_value_low, "2")}
        };
        for (String[] r : refused) {
            height.setText(r[0]);
            width.setText(r[1]);
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // Accepted values are stored one less: 12 and 15 become a height of 11 and a width of 14.
        height.setText("12");
        width.setText("15");
        press(AlertDialog.BUTTON_POSITIVE);

        assertFalse(dialog.isShowing());
        assertEquals("Custom", GrgBuilderPrefs.getPref(GrgBuilderPrefs.PAGE_SIZE_KEY));
        assertEquals(11, GrgBuilderPrefs.getPref(GrgBuilderPrefs.HEIGHT_KEY));
        assertEquals(14, GrgBuilderPrefs.getPref(GrgBuilderPrefs.WIDTH_KEY));
        assertEquals(true, GrgBuilderPrefs.getPref(GrgBuilderPrefs.SCALED_MAP_KEY));
        // 14 cells wide is more than one page
        assertEquals(true, GrgBuilderPrefs.getPref(GrgBuilderPrefs.MULTI_PDF_KEY));

        // A preset page is stored as numbers
        click(R.Id.settings);
        ((Spinner) dialog().findViewById(R.Id.page_size_spinner)).setSelection(1);
        idle();
        press(AlertDialog.BUTTON_POSITIVE);
        // The preset "11 x 17" is kept by name and as numbers one less, 10 and 16.
        assertEquals("11 x 17", GrgBuilderPrefs.getPref(GrgBuilderPrefs.PAGE_SIZE_KEY));
        assertEquals(10, d.a().getInt(GrgBuilderPrefs.HEIGHT_KEY, 0));
        assertEquals(16, d.a().getInt(GrgBuilderPrefs.WIDTH_KEY, 0));
    }

    @Test
    public void cleanupTellsNothingToCleanThenYesRemovesUserItems() {
        // With no user items on the map, cleanup only shows a toast and no dialog.
        click(R.Id.cleanup);
        assertEquals(string(R.String.item_cleanup_none), ShadowToast.getTextOfLatestToast());

        // Only the item whose "entry" meta string is "user" counts, so the message reports 1.
        // Confirming removes it from its group and leaves the other item.
        ar dropped = new ar("dropped", CENTER);
        dropped.setMetaString("entry", "user");
        ar other = new ar("other", CENTER);
        host.mapView.getRootGroup().addItem(dropped);
        host.mapView.getRootGroup().addItem(other);
        click(R.Id.cleanup);
        assertEquals(string(R.String.item_cleanup_msg, 1),
                shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);

        assertNull(dropped.getGroup());
        assertNotNull(other.getGroup());
    }

    @Test
    public void existingGrgDialogIgnoresHidesOrRemovesBeforeCapture() throws Exception {
        // Places a GRG on the map before capture: a file in the GRG folder, a raster dataset for
        // it, and an image overlay covering 0.01 degrees around the centre, all in one layer
        // group.
        File file = new File(PluginHarness.grgDir(), "earlier.kmz");
        assertTrue(file.createNewFile());
        e dataset = new e("earlier.kmz", file.getAbsolutePath());
        ImageOverlay overlay = new ImageOverlay(dataset, new GeoBounds(
                new GeoPoint(CENTER.getLatitude() - 0.01, CENTER.getLongitude() - 0.01),
                new GeoPoint(CENTER.getLatitude() + 0.01, CENTER.getLongitude() + 0.01)));
        j rasters = new j("GRG rasters", dataset);
        host.mapView.c(MapView.a.d).add(new g("GRG", rasters, new k("GRG features", overlay)));
        List<Intent> sent = new ArrayList<>();
        // Records every DELETE_DATA broadcast, to show that only the remove answer deletes
        // anything.
        BroadcastReceiver recorder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        };
        AtakBroadcast.a().b(recorder, new AtakBroadcast.DocumentedIntentFilter(
                "com.galdetix.android.importexport.DELETE_DATA"));

        // With a GRG present, capture first asks what to do. The positive answer leaves the
        // overlay and raster visible and deletes nothing.
        click(R.Id.img_capture);
        assertEquals(string(R.String.grgs_detected_msg), shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(overlay.getVisible() && rasters.d("earlier.kmz"));
        assertTrue(sent.isEmpty());

        // The neutral answer hides both the overlay and the raster, still without deleting.
        click(R.Id.img_capture);
        press(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(overlay.getVisible());
        assertFalse(rasters.d("earlier.kmz"));
        assertTrue(sent.isEmpty());

        // The raster is shown again so the next capture finds the GRG once more. The negative
        // answer then sends one delete naming the file's path and the "External GRG Data" content
        // type.
        rasters.a("earlier.kmz", true);
        click(R.Id.img_capture);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, sent.size());
        assertEquals(file.getAbsolutePath(), sent.get(0).getStringExtra("uri"));
        assertEquals("External GRG Data", sent.get(0).getStringExtra("contentType"));
        AtakBroadcast.a().b(recorder);
    }
}
