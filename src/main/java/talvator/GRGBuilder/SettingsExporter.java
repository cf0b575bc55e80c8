/*
 * Fills a CaptureSettings from the capture processor, the grid component and stored preferences,
 * then writes it as indented JSON. getSettings builds the sections in turn: capture area, grid
 * when present, cross, info box, compass and scale bar. Along the way it turns stored style codes
 * into display text through displayStyle and turns numeric codes for corner, alignment and side
 * into names. writeToFile accepts any CaptureSettings and reports failure by its return value and
 * a log entry, not by throwing.
 */
package talvator.GRGBuilder;

import android.graphics.Paint;
import android.graphics.Point;

import atak.core.rt;

import com.galdetix.android.grgbuilder.GRGCapturePP;
import com.galdetix.android.grgbuilder.GrgBuilderPrefs;
import com.galdetix.android.gridlines.GridLinesMapComponent;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoCalculations;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Collects the settings of a capture from its processor and the preferences, the reverse of
 * GridCaptureController.saveSettings, and writes them to a JSON file.
 */
public class SettingsExporter {

    private static final String TAG = "SettingsExporter";

    // Info positions by preference code (see GridCaptureController.parseCorner)
    private static final String[] CORNERS = {
            "TR", "TL", "BR", "BL", "Top", "Bottom"
    };

    private final GRGCapturePP capturePP;

    public SettingsExporter(GRGCapturePP capturePP) {
        this.capturePP = capturePP;
    }

    /**
     * Convert a stored style to its display form: "light" becomes "Light", "map_range" becomes
     * "Map Range", "truemag" becomes "True + Mag" and "abc123" becomes "ABC123".
     */
    private static String displayStyle(Object stored) {
        // A null or empty code gives null, which leaves that section's style unset.
        String style = (String) stored;
        if (style == null || style.isEmpty())
            return null;
        if (style.equals("truemag"))
            return "True + Mag";
        // These two codes are upper-cased whole, e.g. "mgrs" gives "MGRS", rather than only at
        // word starts.
        if (style.equals("mgrs") || style.equals("abc123"))
            return style.toUpperCase(LocaleUtil.US);
        StringBuilder sb = new StringBuilder();
        // Each underscore-separated word gets a capital first letter, and words are joined by
        // single spaces; empty words from doubled or edge underscores are skipped, so
        // "_map__range" still gives "Map Range".
        for (String word : style.split("_")) {
            if (word.isEmpty())
                continue;
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(word.substring(0, 1).toUpperCase(LocaleUtil.US))
                    .append(word.substring(1));
        }
        return sb.toString();
    }

    private static InfoBoxSettings.Line line(String text, String colorKey) {
        InfoBoxSettings.Line line = new InfoBoxSettings.Line();
        line.text = text;
        // The cast is to Integer, so an unset color preference gives a null color rather than
        // failing on unboxing.
        line.color = (Integer) GrgBuilderPrefs.getPref(colorKey);
        return line;
    }

    /**
     * The grid section is present only while a grid is active.
     */
    public CaptureSettings getSettings() {
        CaptureSettings s = new CaptureSettings();
        s.theme = displayStyle(GrgBuilderPrefs.getPref("img_cap_theme"));

        // Capture area
        rt params = this.capturePP.getCaptureParams();
        s.corners = params.a.clone();
        s.aspectRatio = params.g;
        s.resolution = params.d;

        // Map Grid
        com.galdetix.android.imagecapture.e imageCapture = GridLinesMapComponent.a();
        if (imageCapture.b()) {
            s.grid = new GridSettings();
            s.grid.enabled = (boolean) GrgBuilderPrefs.getPref("grg_builder_show_grid");
            s.grid.center = GeoCalculations.computeAverage(imageCapture.l());
            s.grid.dimensions = new Point(imageCapture.i(), imageCapture.j());
            s.grid.spacing = imageCapture.f();
            s.grid.color = imageCapture.c();
            s.grid.labels = new LabelSettings();
            s.grid.labels.style = displayStyle(
                    GrgBuilderPrefs.getPref("grg_builder_grid_style"));
        }

        // Map Cross
        s.cross = new CrossSettings();
        s.cross.enabled = (boolean) GrgBuilderPrefs.getPref("grg_builder_show_cross");
        s.cross.color = (Integer) GrgBuilderPrefs.getPref("grg_builder_cross_color");
        s.cross.size = (int) GrgBuilderPrefs.getPref("grg_builder_cross_size");

        // Info box
        s.info = new InfoBoxSettings();
        s.info.enabled = (boolean) GrgBuilderPrefs.getPref("img_cap_info");
        s.info.style = displayStyle(GrgBuilderPrefs.getPref("img_cap_info_style"));
        // Codes 0 to 5 index CORNERS, e.g. 2 gives "BR"; any other code leaves the corner unset.
        int corner = (int) GrgBuilderPrefs.getPref("grg_builder_info_pos");
        if (corner >= 0 && corner < CORNERS.length)
            s.info.corner = CORNERS[corner];
        int align = (int) GrgBuilderPrefs.getPref("img_cap_info_talign");
        // The stored value is an ordinal of Paint.Align (LEFT, CENTER, RIGHT) and is written as
        // the constant's name, e.g. 1 gives "CENTER"; an out-of-range value leaves textAlign
        // unset.
        if (align >= 0 && align < Paint.Align.values().length)
            s.info.textAlign = Paint.Align.values()[align].name();
        s.info.title = line(this.capturePP.getTitle(), "img_cap_title_color");
        s.info.location = line(this.capturePP.r(), "img_cap_location_color");
        s.info.date = line(this.capturePP.q(), "img_cap_date_color");
        s.info.classification = line(com.galdetix.android.imagecapture.d.a(
                "img_cap_classification", (String) null),
                "img_cap_classification_color");

        // Compass
        s.compass = new CompassSettings();
        s.compass.enabled = (boolean) GrgBuilderPrefs.getPref("img_cap_arrows");
        s.compass.style = displayStyle(GrgBuilderPrefs.getPref("grg_builder_compass_style"));
        int side = (int) GrgBuilderPrefs.getPref("grg_builder_compass_pos");
        // Any code other than 0 or 1 leaves the side null.
        s.compass.side = side == 0 ? "Left" : side == 1 ? "Right" : null;
        s.compass.color = (Integer) GrgBuilderPrefs.getPref("grg_builder_compass_color");

        // Scale bar
        s.scaleBar = new ScaleBarSettings();
        s.scaleBar.enabled = (boolean) GrgBuilderPrefs.getPref("img_cap_scale");
        s.scaleBar.style = displayStyle(GrgBuilderPrefs.getPref("grg_builder_scale_style"));
        s.scaleBar.minLength = this.capturePP.t();
        s.scaleBar.maxLength = this.capturePP.s();
        return s;
    }

    /**
     * @return false when the settings can't be converted or the file can't be written
     */
    public boolean writeToFile(CaptureSettings settings, File file) {
        // The stream is closed even when toJson throws, but by then the file has already been
        // created, so it is left empty.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // toString(2) indents nested objects by two spaces, and the bytes are UTF-8 whatever
            // the platform's default charset is.
            out.write(settings.toJson().toString(2)
                    .getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | JSONException e) {
            // A failed conversion and a failed write both end here as false, so callers must check
            // the result.
            Log.e(TAG, "Failed to write settings: " + file, e);
            return false;
        }
    }
}
