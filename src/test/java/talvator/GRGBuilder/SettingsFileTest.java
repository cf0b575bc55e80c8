/*
 * Checks saving and importing GRG settings files in the hosted plugin. A grid is dropped and an
 * image capture is saved as JPEG plus JSON; the JSON is then read back and compared with the grid
 * and the decoration settings. Importing that file through the import broadcast redraws the grid
 * and starts the capture again. Further tests cover the refusal of bad grid dimensions on import,
 * and the delete broadcast, which removes only files inside the GRG folder.
 */
package talvator.GRGBuilder;

import static com.galdetix.android.grgbuilder.PluginHarness.await;
import static com.galdetix.android.grgbuilder.PluginHarness.awaitCapture;
import static com.galdetix.android.grgbuilder.PluginHarness.click;
import static com.galdetix.android.grgbuilder.PluginHarness.dialog;
import static com.galdetix.android.grgbuilder.PluginHarness.dropGrid;
import static com.galdetix.android.grgbuilder.PluginHarness.grgDir;
import static com.galdetix.android.grgbuilder.PluginHarness.grid;
import static com.galdetix.android.grgbuilder.PluginHarness.idle;
import static com.galdetix.android.grgbuilder.PluginHarness.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.CheckBox;

import com.galdetix.android.grgbuilder.GrgBuilderPrefs;
import com.galdetix.android.grgbuilder.PluginHarness;
import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.imagecapture.d;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.coremap.conversions.CoordinateFormat;
import com.galdetix.coremap.conversions.CoordinateFormatUtilities;
import com.galdetix.coremap.maps.coords.GeoCalculations;
import com.galdetix.coremap.maps.coords.GeoPoint;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class SettingsFileTest {

    /**
     * Broadcast action for the import, which is sent with the file's path as its "filepath" extra.
     */
    private static final String IMPORT_ACTION =
            "com.galdetix.android.importfiles.USER_HANDLE_IMPORT_FILE_ACTION";

    @Rule
    public final PluginHarness host = new PluginHarness(true);

    /** Saves the capture as JPEG and settings; returns a copy of the settings file */
    private static File saveSettings(AlertDialog capture) throws Exception {
        // OK on the capture dialog opens the save dialog, whose checkboxes select JPEG and JSON
        // but no KMZ.
        capture.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((CheckBox) dialog().findViewById(R.Id.save_kmz)).setChecked(false);
        ((CheckBox) dialog().findViewById(R.Id.save_jpeg)).setChecked(true);
        ((CheckBox) dialog().findViewById(R.Id.save_json)).setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        File[] saved = new File[1];
        // Polls until the GRG folder holds exactly one non-empty JSON file.
        await(() -> {
            File[] files = grgDir().listFiles((dir, name) -> name.endsWith(".json"));
            saved[0] = files != null && files.length == 1 ? files[0] : null;
            return saved[0] != null && saved[0].length() > 0;
        });
        // A non-empty file may still be in the middle of being written, so the move waits briefly.
        Thread.sleep(200);
        // Moving the file to the parent folder keeps the GRG folder free of JSON files, so the
        // next save again finds exactly one.
        File copy = new File(grgDir().getParentFile(), saved[0].getName());
        Files.move(saved[0].toPath(), copy.toPath());
        return copy;
    }

    private static JSONObject read(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8));
    }

    private static void importFile(File file) {
        // idle lets the broadcast's handlers, and any dialog they start, run before the caller
        // checks anything.
        AtakBroadcast.a().a(new Intent(IMPORT_ACTION).putExtra("filepath", file.getPath()));
        idle();
    }

    @Test
    public void saveSettingsWritesGridAndDecorationsToTitledJson() throws Exception {
        // The title set here names the saved file and fills the info box title.
        d.b("img_cap_title", "Range 7");
        d.b("img_cap_theme", "dark");
        d.b("grg_builder_info_pos", 3);
        d.b("grg_builder_compass_pos", 1);
        d.b("grg_builder_cross_color", Color.BLUE);
        dropGrid();
        click(R.Id.img_capture);

        File file = saveSettings(awaitCapture(null));

        // The name is the title and an underscore, then a date and time written as 8 digits, 'T'
        // and 6 digits.
        assertTrue(file.getName(), file.getName().matches("Range 7_\\d{8}T\\d{6}\\.json"));
        JSONObject json = read(file);
        JSONObject grid = json.getJSONObject("Grid");
        assertEquals(CoordinateFormatUtilities.formatToString(
                GeoCalculations.computeAverage(grid().l()), CoordinateFormat.MGRS),
                grid.getString("Center"));
        assertEquals("16x10", grid.getString("Dimensions"));
        assertEquals(500, grid.getDouble("Spacing"), 0);
        // Colours are written as # followed by eight hex digits of the ARGB int, so Color.BLUE
        // gives #FF0000FF.
        assertEquals(String.format("#%08X", grid().c()), grid.getString("Color"));
        assertEquals("ABC123", grid.getJSONObject("Labels").getString("Style"));
        assertEquals("Dark", json.getString("Theme"));
        assertEquals(4, json.getJSONArray("Corners").length());
        JSONObject info = json.getJSONObject("InfoBox");
        assertEquals("Box", info.getString("Style"));
        // Info box position 3 is written as BL, compass position 1 as Right, and the theme "dark"
        // as Dark.
        assertEquals("BL", info.getString("Corner"));
        assertEquals("Range 7", info.getJSONObject("Title").getString("Text"));
        assertEquals("Right", json.getJSONObject("Compass").getString("Side"));
        assertEquals("True + Mag", json.getJSONObject("Compass").getString("Style"));
        assertEquals("#FF0000FF", json.getJSONObject("Cross").getString("Color"));
        assertEquals("Cell Range", json.getJSONObject("ScaleBar").getString("Style"));
    }

    @Test
    public void importedSettingsRepeatTheCaptureAndExportAgainUnchanged() throws Exception {
        d.b("img_cap_theme", "dark");
        d.b("grg_builder_info_pos", 3);
        d.b("grg_builder_compass_pos", 1);
        d.b("grg_builder_cross_size", 20);
        dropGrid();
        GeoPoint center = GeoCalculations.computeAverage(grid().l());
        click(R.Id.img_capture);
        File exported = saveSettings(awaitCapture(null));
        // The settings are changed after the export and the grid button is clicked again, so the
        // checks below show what the import restores.
        d.b("img_cap_theme", "light");
        d.b("grg_builder_compass_pos", 0);
        d.b("grg_builder_cross_size", 32);
        click(R.Id.drop_grid);
        assertFalse(grid().b());

        importFile(exported);
        // The import starts a new capture dialog, which is reused for the second export.
        AlertDialog capture = awaitCapture(null);

        assertTrue(grid().b());
        assertEquals(16, grid().i());
        assertEquals(10, grid().j());
        assertEquals(500, grid().f(), 0);
        assertEquals(0, GeoCalculations.distanceTo(center,
                GeoCalculations.computeAverage(grid().l())), 1);
        assertEquals("dark", GrgBuilderPrefs.getPref("img_cap_theme"));
        assertEquals(1, GrgBuilderPrefs.getPref("grg_builder_compass_pos"));
        assertEquals(20, GrgBuilderPrefs.getPref("grg_builder_cross_size"));
        // The grid is placed again on the centre of its MGRS metre, so only its corners move
        JSONObject before = read(exported), after = read(saveSettings(capture));
        before.remove("Corners");
        after.remove("Corners");
        // Apart from the corners, the second export matches the first one text for text.
        assertEquals(before.toString(2), after.toString(2));
    }

    @Test
    public void malformedDimensionsAreRefusedAndNoCaptureStarts() throws Exception {
        String[][] cases = {
                {"1920x", "Invalid dimensions syntax: 1920x"},
                {"0x5", "Invalid dimensions: 0x5"}
        };
        for (String[] c : cases) {
            File file = new File(grgDir().getParentFile(), "bad.json");
            // Each file has only a Dimensions field: the first value fails on syntax, and the
            // second parses but has zero columns.
            Files.write(file.toPath(), ("{\"Grid\": {\"Dimensions\": \"" + c[0] + "\"}}").getBytes(StandardCharsets.UTF_8));
            // Clearing the log makes get(0) the refusal from this import and not from the previous
            // one.
            ShadowLog.clear();

            importFile(file);

            // The import handler logs the JSONException under its tag instead of letting the
            // broadcast throw.
            Throwable refused = ShadowLog.getLogsForTag("ImportSourceHandler").get(0).throwable;
            assertTrue(refused instanceof JSONException);
            assertEquals(c[1], refused.getMessage());
        }
        assertFalse(grid().b());
        // Neither import opened a capture dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void removingAnEarlierGrgDeletesItsFileFromTheGrgFolderOnly() throws Exception {
        File earlier = new File(grgDir(), "earlier.kmz");
        File elsewhere = new File(grgDir().getParentFile(), "elsewhere.kmz");
        assertTrue(earlier.createNewFile() && elsewhere.createNewFile());

        // Both files are named in a delete broadcast for external GRG data, but only the one
        // inside the GRG folder gets deleted.
        for (File file : new File[] {earlier, elsewhere})
            AtakBroadcast.a().a(new Intent("com.galdetix.android.importexport.DELETE_DATA")
                    .putExtra("contentType", "External GRG Data")
                    .putExtra("mimeType", "application/octet-stream")
                    .putExtra("uri", file.getPath()));
        idle();

        assertFalse(earlier.exists());
        assertTrue(elsewhere.exists());
    }
}
