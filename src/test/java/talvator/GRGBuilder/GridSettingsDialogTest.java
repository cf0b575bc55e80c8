/*
 * Drives the plugin's grid dialog inside a hosted test app. The harness starts the plugin at a
 * place, the drop-grid button opens the dialog, and pressing OK either accepts the settings or
 * shows a toast and keeps the dialog open. The tests cover the limits on cell counts and scales,
 * the spacing stored between uses, and the alternate datum with its area check. Stored preferences
 * and the toolbar notice are read back through the harness after each press.
 */
package talvator.GRGBuilder;

import static com.galdetix.android.grgbuilder.PluginHarness.click;
import static com.galdetix.android.grgbuilder.PluginHarness.dialog;
import static com.galdetix.android.grgbuilder.PluginHarness.grid;
import static com.galdetix.android.grgbuilder.PluginHarness.press;
import static com.galdetix.android.grgbuilder.PluginHarness.string;
import static com.galdetix.android.grgbuilder.PluginHarness.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdetix.android.grgbuilder.GrgBuilderPrefs;
import com.galdetix.android.grgbuilder.PluginHarness;
import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.coremap.maps.coords.GeoCalculations;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class GridSettingsDialogTest {

    @Rule
    public final PluginHarness host = new PluginHarness(false);

    /** Opens the grid dialog from the toolbar of the plugin started at a place */
    private AlertDialog open(double latitude, double longitude) {
        host.start(latitude, longitude, PluginHarness.RESOLUTION).pressTool();
        click(R.Id.drop_grid);
        return dialog();
    }

    @Test
    public void refusesCellsOutsideLimitsAndGridsThatDontShowWell() {
        AlertDialog dialog = open(PluginHarness.LATITUDE, PluginHarness.LONGITUDE);
        Spinner dimensions = dialog.findViewById(R.Id.grid_dimension_spinner);
        // The last dimension entry shows the custom column and row fields.
        dimensions.setSelection(dimensions.getCount() - 1);
        PluginHarness.idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.Id.customGrid).getVisibility());
        EditText columns = dialog.findViewById(R.Id.customGridX);
        EditText rows = dialog.findViewById(R.Id.customGridY);
        // columns, rows, scale button, slider position, message
        Object[][] refused = {
                {"", "8", R.Id.grid_scale_50k, 0, string(R.String.grid_no_selection)},
                {"100", "8", R.Id.grid_scale_50k, 0, string(R.String.grid_spacing_value_high, "99")},
                {"10", "1", R.Id.grid_scale_50k, 0, string(R.String.grid_spacing_value_low, "2")},
                {"20", "4", R.Id.grid_scale_50k, 0, string(R.String.grid_too_thin)},
                {"10", "8", R.Id.grid_scale_variable, 0, string(R.String.grid_too_small)},
                {"10", "8", R.Id.grid_scale_250k, 0, string(R.String.grid_too_large)},
        };
        // An empty column field gives the no-selection message. 100 columns is over the limit of
        // 99, and 1 row is under the minimum of 2. The other rows pass the counts but are refused
        // for how the grid would look at the chosen scale. For each row the toast must match and
        // the dialog must stay open.
        for (Object[] r : refused) {
            columns.setText((String) r[0]);
            rows.setText((String) r[1]);
            ((RadioButton) dialog.findViewById((int) r[2])).setChecked(true);
            ((SeekBar) dialog.findViewById(R.Id.spacing_seekbar)).setProgress((int) r[3]);
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(r[4], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            assertFalse(grid().b());
        }
    }

    @Test
    public void opensWithStoredSpacingAndKeepsSliderSpacing() {
        AlertDialog dialog = open(PluginHarness.LATITUDE, PluginHarness.LONGITUDE);
        // The default spacing of 100 m is no map scale, so the slider shows it
        assertTrue(((RadioButton) dialog.findViewById(R.Id.grid_scale_variable)).isChecked());
        assertEquals("100", ((TextView) dialog.findViewById(R.Id.spacing_text)).getText().toString());
        ((SeekBar) dialog.findViewById(R.Id.spacing_seekbar)).setProgress(66);
        // Slider position 66 gives a spacing of 1000, stored as the string "1000" together with
        // the position itself.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1000, grid().f(), 0);
        assertEquals("1000", GrgBuilderPrefs.getPref(GrgBuilderPrefs.SPACING_KEY));
        assertEquals(66, GrgBuilderPrefs.getPref(GrgBuilderPrefs.LAST_PROGRESS_KEY));

        // A scaled printable map stores 500 m, which is the 1:50,000 scale
        click(R.Id.drop_grid);
        // With page settings applied between the two clicks, the dialog opened by the second click
        // selects the 1:50,000 button instead of the slider.
        GrgBuilderPrefs.applyPageSettings("8.5 x 11", "8,10");
        click(R.Id.drop_grid);
        assertTrue(((RadioButton) dialog().findViewById(R.Id.grid_scale_50k)).isChecked());
    }

    @Test
    public void nad83GridMovesOntoItsDatumAndShowsTheNotice() {
        AlertDialog dialog = open(PluginHarness.LATITUDE, PluginHarness.LONGITUDE);
        ((RadioButton) dialog.findViewById(R.Id.grid_scale_50k)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.Id.grid_nad83_datum)).setChecked(true);
        // With the alternate datum, the centre of the grid's corners ends up between 0.3 and 3
        // from the starting point. The datum's name is stored, and the toolbar shows the datum
        // notice.
        press(AlertDialog.BUTTON_POSITIVE);

        assertTrue(grid().b());
        double moved = GeoCalculations.distanceTo(
                PluginHarness.CENTER, GeoCalculations.computeAverage(grid().l()));
        assertTrue("moved " + moved, moved > 0.3 && moved < 3);
        assertEquals(Datum.ALTERNATE.getName(),
                GrgBuilderPrefs.getPref(GrgBuilderPrefs.GRID_DATUM_KEY));
        assertEquals(View.VISIBLE, toolbar().findViewById(R.Id.datum_notification).getVisibility());
    }

    @Test
    public void nad83OutsideItsAreaIsRefused() {
        // A place outside the alternate datum's area.
        AlertDialog dialog = open(48.8584, 2.2945);
        ((RadioButton) dialog.findViewById(R.Id.grid_scale_50k)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.Id.grid_nad83_datum)).setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);

        // The refusal keeps the dialog open and leaves the stored datum at the default.
        assertEquals(string(R.String.invalid_datum), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(grid().b());
        assertEquals(Datum.DEFAULT.getName(),
                GrgBuilderPrefs.getPref(GrgBuilderPrefs.GRID_DATUM_KEY));
    }
}
