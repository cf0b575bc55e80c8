/*
 * Drives a map capture. Optional CaptureSettings given through setSettings are written to
 * preferences and applied to the image capture component's grid. startCapture then builds an rt
 * request from preferences, the map view and one of three corner sources. It rejects NaN corners,
 * unwraps longitudes when the area crosses the antimeridian, and derives an rn area from the
 * bounds. It then links a GRGCapturePP processor to a GRGCaptureDialog as its listener, applies
 * metadata, and runs a GRGExportTask. setSettings must be called before startCapture for settings
 * to count; without it, only stored preferences and map state are used.
 */
package talvator.GRGBuilder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.widget.Toast;

import atak.core.rn;
import atak.core.rt;

import com.galdetix.android.grgbuilder.GRGCaptureDialog;
import com.galdetix.android.grgbuilder.GRGCapturePP;
import com.galdetix.android.grgbuilder.GrgBuilderPrefs;
import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.gridlines.GridLinesMapComponent;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoCalculations;
import com.galdetix.coremap.maps.coords.GeoPoint;

/**
 * Grid capture controller
 * The controller class is responsible for storing capture settings as preferences
 * and managing the capture operation
 */
public class GridCaptureController {

    private final MapView mapView;
    private final Context appContext;
    private final Context pluginContext;
    /**
     * Taken once in the constructor. Every grid setting and capture-area query below goes through
     * this object.
     */
    private final com.galdetix.android.imagecapture.e imageCapture;
    /**
     * Stays null until setSettings is called. startCapture checks for null before saving, applying
     * or reading it.
     */
    private CaptureSettings settings;

    public GridCaptureController(MapView mapView, Context pluginContext) {
        this.mapView = mapView;
        this.appContext = mapView.getContext();
        this.pluginContext = pluginContext;
        imageCapture = GridLinesMapComponent.a();
    }

    /**
     * Maps a compass side label to its stored index: "Left" gives 0 and "Right" gives 1. The
     * switch is case-sensitive, so null, "left" or any other text gives null, which
     * putIntIfPresent skips.
     */
    private static Integer parseSide(String side) {
        if (side == null)
            return null;

        switch (side) {
            case "Left":
                return 0;
            case "Right":
                return 1;
            default:
                return null;
        }
    }

    /**
     * Maps position labels to stored indices: TL 1, TR 0, BL 3, BR 2, Top 4, Bottom 5. Null or
     * unknown text gives null, so nothing is stored.
     */
    private static Integer parseCorner(String corner) {
        if (corner == null)
            return null;

        switch (corner) {
            case "TL":
                return 1;
            case "TR":
                return 0;
            case "BL":
                return 3;
            case "BR":
                return 2;
            case "Top":
                return 4;
            case "Bottom":
                return 5;
            default:
                return null;
        }
    }

    /**
     * Returns the Paint.Align ordinal for a case-insensitive name; for example, "center" becomes
     * CENTER, ordinal 1. A null name or an unknown one throws inside the try, is logged, and
     * yields null.
     */
    private static Integer parseTextAlign(String align) {
        try {
            Paint.Align alignObj = Paint.Align.valueOf(align.toUpperCase(LocaleUtil.US));
            return alignObj.ordinal();
        } catch (Exception e) {
            Log.e("CapturePrefs", "Failed to parse text align: " + align);
        }
        return null;
    }

    /**
     * A line that is present but has null text still falls back to def, so the processor's current
     * value is kept.
     */
    private static String stringOrDefault(InfoBoxSettings.Line line,
            String def) {
        if (line != null && line.text != null)
            return line.text;
        return def;
    }

    /**
     * Apply grid settings from the settings object and refresh the preview area
     * in the image capture component
     */
    private void applyGridSettings() {
        CaptureSettings s = this.settings;
        // Without a grid section nothing is applied, including the datum conversion below.
        if (s.grid == null)
            return;

        // Center
        final GeoPoint center;
        // The center falls back to the average of the supplied corners. With neither, the method
        // returns before imageCapture is touched.
        if (s.grid.center != null)
            center = s.grid.center;
        else if (s.corners != null)
            center = GeoCalculations.computeAverage(s.corners);
        else
            return;

        // Dimensions
        Point dims;
        if (s.grid.dimensions != null)
            dims = s.grid.dimensions;
        else {
            // Both preferences are cast to Integer and unboxed, so an absent or non-Integer value
            // throws here.
            int width = (Integer) GrgBuilderPrefs
                    .getPref("com.galdetix.android.grgbuilder.width");
            int height = (Integer) GrgBuilderPrefs
                    .getPref("com.galdetix.android.grgbuilder.height");
            dims = new Point(width, height);
        }

        // Cell size (spacing)
        double cellSize = s.grid.spacing;
        // NaN is the field's unset default, so the stored grg_grid_spacing is used, or 100 when
        // that preference is absent.
        if (Double.isNaN(cellSize))
            cellSize = GrgBuilderPrefs.getDoublePref("grg_grid_spacing", 100);

        // Apply settings
        imageCapture.a(s.grid.color != null ? s.grid.color : Color.WHITE);
        // The color defaults to white when none is supplied. The color, cell size, and then center
        // with dimensions go to the three a overloads in that order.
        imageCapture.a(cellSize);
        imageCapture.a(center, dims.x, dims.y);

        // Convert to the alternate datum when that is the grid's datum
        if (GrgBuilderPrefs.getPref("com.galdetix.android.grgbuilder.gridDatum")
                .equals(Datum.ALTERNATE.getName())) {
            try {
                new DatumConverter(mapView).convert(Datum.ALTERNATE);
            } catch (IllegalArgumentException ex) {
                Log.e("CapturePrefs", ex.toString());
            }
        }
    }

    /**
     * NaN marks an unset value, so the stored preference is left unchanged.
     */
    private static void putDoubleIfValid(String key, double val) {
        if (!Double.isNaN(val))
            GrgBuilderPrefs.setDoublePref(key, val);
    }

    /**
     * Stores only the line's color; a null line or a null color leaves the key as it was.
     */
    private static void putColorIfPresent(String key, InfoBoxSettings.Line line) {
        if (line != null)
            putIntIfPresent(key, line.color);
    }

    /**
     * This helper and the string and boolean helpers write through imagecapture.d.b, while
     * putDoubleIfValid writes through GrgBuilderPrefs.
     */
    private static void putIntIfPresent(String key, Integer val) {
        if (val != null)
            com.galdetix.android.imagecapture.d.b(key, val.intValue());
    }

    private static void putStringIfPresent(String key, String str) {
        if (str != null)
            com.galdetix.android.imagecapture.d.b(key, str);
    }

    private static void putBoolean(String key, boolean val) {
        com.galdetix.android.imagecapture.d.b(key, val);
    }

    /**
     * Convert a string preference to database format, then store it
     *
     * @param key Preference key
     * @param style String to convert
     */
    private static void putStyle(String key, String style) {
        // "True + Mag" is special-cased to "truemag". Other text has spaces turned into
        // underscores and is lowercased with the US locale, so "Light Gray" becomes "light_gray"
        // on any device locale. Null stores nothing.
        if (style != null) {
            if (style.equals("True + Mag"))
                style = "truemag";
            putStringIfPresent(key,
                    style.replace(" ", "_").toLowerCase(LocaleUtil.US));
        }
    }

    /**
     * Set capture metadata (title, classification, etc.)
     *
     * @param capturePP   Processor
     */
    private void applyMetadata(GRGCapturePP capturePP) {
        // Title, location, date and classification each keep the processor's current value unless
        // the settings line supplies text. Classification falls back to the img_cap_classification
        // preference instead.
        InfoBoxSettings meta = this.settings.info;
        if (meta != null) {
            capturePP.setMetadata(
                    stringOrDefault(meta.title, capturePP.getTitle()),
                    stringOrDefault(meta.location, capturePP.r()),
                    stringOrDefault(meta.date, capturePP.q()),
                    stringOrDefault(
                            meta.classification,
                            (String) GrgBuilderPrefs.getPref("img_cap_classification")));
        }
        ScaleBarSettings scale = this.settings.scaleBar;
        // Both lengths must be set. The call passes the maximum before the minimum.
        if (scale != null && !Double.isNaN(scale.minLength)
                && !Double.isNaN(scale.maxLength))
            capturePP.a(scale.maxLength, scale.minLength);
    }

    /**
     * A null section leaves all its keys untouched. A present section always writes its enabled
     * flag, even when false; other values are written only when supplied and valid.
     */
    private void saveSettings() {
        // General
        putStyle("img_cap_theme", this.settings.theme);

        // Map Grid
        SettingsSection section = this.settings.grid;
        if (section != null) {
            putBoolean("grg_builder_show_grid", this.settings.grid.enabled);
            putIntIfPresent("grg_grid_color", this.settings.grid.color);
            putDoubleIfValid("grg_grid_spacing", this.settings.grid.spacing);
            LabelSettings labels = this.settings.grid.labels;
            if (labels != null) {
                putStyle("grg_builder_grid_style", labels.style);
            }
        }

        // Map Cross
        section = this.settings.cross;
        if (section != null) {
            putBoolean("grg_builder_show_cross", this.settings.cross.enabled);
            putIntIfPresent("grg_builder_cross_color", this.settings.cross.color);
            putDoubleIfValid("grg_builder_cross_size", this.settings.cross.size);
        }

        // Info box
        section = this.settings.info;
        if (section != null) {
            putBoolean("img_cap_info", this.settings.info.enabled);
            putStyle("img_cap_info_style", this.settings.info.style);
            // Unrecognized corner, side or alignment text parses to null and is skipped rather
            // than stored.
            putIntIfPresent("grg_builder_info_pos",
                    parseCorner(this.settings.info.corner));
            putIntIfPresent("img_cap_info_talign",
                    parseTextAlign(this.settings.info.textAlign));
            putColorIfPresent("img_cap_title_color",
                    this.settings.info.title);
            putColorIfPresent("img_cap_location_color",
                    this.settings.info.location);
            putColorIfPresent("img_cap_date_color",
                    this.settings.info.date);
            putColorIfPresent("img_cap_classification_color",
                    this.settings.info.classification);
        }

        // Compass
        section = this.settings.compass;
        if (section != null) {
            putBoolean("img_cap_arrows", this.settings.compass.enabled);
            putStyle("grg_builder_compass_style", this.settings.compass.style);
            putIntIfPresent("grg_builder_compass_pos",
                    parseSide(this.settings.compass.side));
            putIntIfPresent("grg_builder_compass_color", this.settings.compass.color);
        }

        // Scale bar
        section = this.settings.scaleBar;
        if (section != null) {
            putBoolean("img_cap_scale", this.settings.scaleBar.enabled);
            putStyle("grg_builder_scale_style", this.settings.scaleBar.style);
        }
    }

    public void setSettings(CaptureSettings settings) {
        this.settings = settings;
    }

    /**
     * Export the contents of the current screen to an image file
     */
    public void startCapture() {
        // Settings (preferences)
        if (this.settings != null) {
            // Preferences are written before the grid is applied. Without settings, both steps are
            // skipped and existing preferences drive the capture.
            saveSettings();
            applyGridSettings();
        }

        // Copy map parameters into request
        rt request = new rt();
        // d starts as the map resolution and may be replaced by a supplied resolution below. The
        // img_cap_res preference is unboxed into e, so it must hold an Integer.
        request.i = GrgBuilderPrefs.getGrgBuilderDir();
        request.f = true;
        request.b = true;
        request.d = this.mapView.getMapResolution();
        request.e = (Integer) GrgBuilderPrefs.getPref("img_cap_res");

        // Bounds, quad, and GSD
        if (this.imageCapture.b()) {
            // Corner sources, in priority order: imageCapture when b() is true, then exactly four
            // supplied corners, then the four screen corners. A corners array of any other length
            // is ignored.
            request.a = this.imageCapture.l();
            request.g = (double) this.imageCapture.i()
                    / this.imageCapture.j();
        } else if (this.settings != null && this.settings.corners != null
                && this.settings.corners.length == 4) {
            request.a = this.settings.corners;
            request.g = this.settings.aspectRatio;
            if (Double.isNaN(request.g)) {
                // Without a supplied aspect ratio, it is the mean of sides 0-1 and 2-3 over the
                // mean of sides 0-3 and 1-2. For example, sides of 200 m and 100 m give
                // (200+200)/2 ÷ (100+100)/2 = 2.0.
                request.g = ((GeoCalculations.distanceTo(
                        request.a[0],
                                request.a[1])
                        + GeoCalculations.distanceTo(
                                request.a[2],
                                request.a[3])) / 2)
                        / ((GeoCalculations.distanceTo(
                                request.a[0],
                                request.a[3])
                                + GeoCalculations.distanceTo(
                                        request.a[1],
                                        request.a[2]))
                        / 2);
            }
            // A NaN resolution keeps the map resolution already stored in d.
            if (!Double.isNaN(this.settings.resolution)) {
                request.d = this.settings.resolution;
            }
        } else {
            // Screen corners go clockwise from the top-left pixel, and g is width over height. For
            // example, 1080 by 1920 gives 0.5625.
            request.a = new GeoPoint[4];
            request.a[0] = this.mapView.inverse(0, 0).get();
            request.a[1] = this.mapView.inverse(mapView.getWidth(), 0).get();
            request.a[2] = this.mapView
                    .inverse(mapView.getWidth(), mapView.getHeight())
                    .get();
            request.a[3] = this.mapView.inverse(0, mapView.getHeight()).get();
            request.g = mapView.getWidth() / (double) mapView.getHeight();
        }
        // Any NaN latitude or longitude aborts the capture with a toast before bounds are built.
        for (GeoPoint geoPoint : request.a) {
            if (Double.isNaN(geoPoint.getLatitude())
                    || Double.isNaN(geoPoint.getLongitude())) {
                Toast.makeText(this.appContext,
                        this.pluginContext.getString(R.String.invalid_capture_area),
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        GeoBounds mapBounds = GeoBounds.createFromPoints(request.a,
                this.mapView.isContinuousScrollEnabled());

        // Handle 180/-180 when the capture area crosses the IDL
        if (mapBounds.crossesIDL()) {
            // Each corner whose longitude sign is opposite to the unwrap offset is shifted by that
            // offset. For example, with 360, -170 becomes 190 while 170 stays; a longitude of
            // exactly 0 is never shifted.
            double unwrapped = this.mapView.getIDLHelper()
                    .getUnwrap(mapBounds);
            for (int i = 0; i < request.a.length; i++) {
                double lng = request.a[i].getLongitude();
                if ((lng > 0 && unwrapped < 0)
                        || (lng < 0 && unwrapped > 0))
                    lng = lng + unwrapped;
                // When the corners came from settings, request.a is that same array, so these
                // replacements also change settings.corners.
                request.a[i] = new GeoPoint(request.a[i].getLatitude(),
                        lng);
            }
        }

        // AOI
        rn gridArea = rn.a(mapBounds);
        // A null area ends the capture silently, with no toast and no dialog.
        if (gridArea == null)
            return;

        // Grid settings
        request.h = Math.min(gridArea.c(), gridArea.d())
                * request.e;
        // c is filled only when imageCapture.b() is true.
        if (this.imageCapture.b()) {
            DisplayMetrics dm = this.appContext.getResources()
                    .getDisplayMetrics();
            // The shorter screen side in pixels is used; for example, 1080 on a 1080x1920 display.
            int minSize = Math.min(dm.widthPixels, dm.heightPixels);
            request.c = gridArea.a(request.a, minSize, request.e);
        }

        // Create capture processor
        GRGCapturePP capturePP = new GRGCapturePP(this.mapView, this.pluginContext,
                gridArea, request);

        // Create capture dialog
        GRGCaptureDialog captureDialog = new GRGCaptureDialog(this.mapView,
                this.pluginContext, capturePP);
        // The dialog is attached as listener before metadata is applied and before the task
        // executes. Metadata needs the processor to exist because its current title, r() and q()
        // values serve as defaults.
        capturePP.setListener(captureDialog);

        // Set capture metadata (preferences)
        if (this.settings != null)
            applyMetadata(capturePP);

        // Now start the capture
        new GRGExportTask(this.mapView, this.pluginContext, gridArea, request,
                captureDialog).execute();
    }
}
