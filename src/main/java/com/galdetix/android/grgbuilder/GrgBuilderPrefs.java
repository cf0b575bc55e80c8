/*
 * Defines the preference keys and built-in defaults for a grid-and-map capture tool, plus helpers
 * that read, reset and interpret them. getPref finds a key's entry in the static DEFAULTS table
 * and uses that entry's Java type to pick the typed default it passes on, so a key's default
 * decides how the key is read. applyPageSettings overwrites the whole set for a chosen page
 * layout; it writes height and width first because scaleToBaseHeight and needsMultiPage read them
 * back through getPref. Doubles go through getDoublePref and setDoublePref, which store floats,
 * while getGrgBuilderDir and deleteTileCaches handle files under the tools folder.
 */
package com.galdetix.android.grgbuilder;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.galdetix.android.imagecapture.d;
import com.galdetix.coremap.conversions.Span;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.Ellipsoid;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Preference keys, defaults and helpers for the GRG Builder tool
 */
public class GrgBuilderPrefs extends com.galdetix.android.imagecapture.d {

    public static final String GRID_DATUM_KEY = "com.galdetix.android.grgbuilder.gridDatum";
    public static final String FLATTEN_MAP_ITEMS_KEY = "grg_builder_flatten_map_items";
    public static final String AUTO_IMPORT_KEY = "grg_builder_auto_import";
    public static final String GEOSPATIAL_OPTION_KEY = "grg_builder_geospatial_option";
    public static final String SCALED_MAP_KEY = "grg_builder_scaled_map";
    public static final String APPEND_TO_PDF_OPTION_KEY = "grg_builder_append_to_pdf_option";
    public static final String COMPASS_POS_KEY = "grg_builder_compass_pos";
    public static final String APPEND_TO_PDF_FILE_NAME_KEY =
            "grg_builder_append_to_pdf_file_name";
    public static final int INDEX_ZERO = 0;
    public static final int INDEX_ONE = 1;
    public static final String JPG_EXTENSION = ".jpg";
    public static final String COMPASS_COLOR_KEY = "grg_builder_compass_color";
    public static final String PNG_EXTENSION = ".png";
    public static final String COMPASS_STYLE_KEY = "grg_builder_compass_style";
    public static final String PAGE_SIZE_KEY = "grg_builder_page_size";
    /**
     * These JPEG size keys are kept apart from HEIGHT_KEY and WIDTH_KEY; applyPageSettings never
     * writes them, so a page reset leaves them as they were.
     */
    public static final String JPEG_HEIGHT_KEY = "com.galdetix.android.grgbuilder.jpeg_height";
    public static final String TRUEMAG_STYLE = "truemag";
    public static final String JPEG_WIDTH_KEY = "com.galdetix.android.grgbuilder.jpeg_width";
    public static final String FULL_STYLE = "full";
    public static final int STYLE_INDEX_ZERO = 0;
    public static final String MULTI_JPEG_KEY = "grg_builder_multi_jpeg";
    public static final int STYLE_INDEX_ONE = 1;
    public static final String MULTI_PDF_KEY = "grg_builder_multi_pdf";
    public static final int STYLE_INDEX_TWO = 2;
    /**
     * BASE_HEIGHT 8 and BASE_WIDTH 10 are the reference page: scaleToBaseHeight scales against
     * height 8, and needsMultiPage asks for more than one page once the width passes 10 or the
     * height passes 8.
     */
    private static final int BASE_HEIGHT = 8;
    public static final int STYLE_INDEX_THREE = 3;
    private static final int BASE_WIDTH = 10;
    public static final int STYLE_INDEX_FOUR = 4;
    /**
     * Equal to BASE_WIDTH, and used only as the default for JPEG_WIDTH_KEY.
     */
    private static final int DEFAULT_WIDTH = 10;
    public static final int STYLE_INDEX_FIVE = 5;
    public static final String INFO_STYLE_KEY = "img_cap_info_style";
    public static final String BOX_STYLE = "box";
    public static final String BANNER_STYLE = "banner";
    public static final String TITLE_COLOR_KEY = "img_cap_title_color";
    public static final String LOCATION_COLOR_KEY = "img_cap_location_color";
    public static final String DATE_COLOR_KEY = "img_cap_date_color";
    public static final String CLASSIFICATION_KEY = "img_cap_classification";
    public static final String CLASSIFICATION_COLOR_KEY = "img_cap_classification_color";
    public static final String SHOW_POINT_LIST_KEY = "grg_show_point_list";
    public static final String POINT_LIST_TEXT_COLOR_KEY = "grg_point_list_text_color";
    public static final String POINT_LIST_MAX_SIZE_KEY = "grg_point_list_max_size";
    public static final String POINT_LIST_TALIGN_KEY = "grg_point_list_talign";
    public static final String POINT_LIST_POS_KEY = "grg_builder_point_list_pos";
    public static final int STYLE_INDEX_SIX = 6;
    public static final int STYLE_INDEX_SEVEN = 7;
    public static final int STYLE_INDEX_EIGHT = 8;
    public static final int STYLE_INDEX_NINE = 9;
    public static final String INFO_POS_KEY = "grg_builder_info_pos";
    public static final String SCALE_STYLE_KEY = "grg_builder_scale_style";
    public static final String MAP_RANGE_STYLE = "map_range";
    public static final String CELL_RANGE_STYLE = "cell_range";

    // Grid menu settings
    public static final String UNIT_OF_MEASURE_KEY = "unit_of_measure";
    /**
     * Built from the METER span's singular name followed by its abbreviation in parentheses;
     * applyPageSettings stores this label under UNIT_OF_MEASURE_KEY.
     */
    public static final String UNIT_OF_MEASURE_LABEL = Span.METER.getSingular() +
            " (" + Span.METER.getAbbrev() + ")";
    public static final String SHOW_GRID_KEY = "grg_builder_show_grid";
    public static final String GRID_STYLE_KEY = "grg_builder_grid_style";
    public static final String MGRS_STYLE = "mgrs";
    public static final String ABC123_STYLE = "abc123";
    public static final String BOTH_STYLE = "both";
    public static final String ADDITIONAL_LABELS_KEY = "grg_builder_additional_labels";

    // Center marker
    public static final String SHOW_CROSS_KEY = "grg_builder_show_cross",
            CROSS_COLOR_KEY = "grg_builder_cross_color",
            CROSS_SIZE_KEY = "grg_builder_cross_size";

    /**
     * HEIGHT_KEY and WIDTH_KEY hold the current page size that scaleToBaseHeight, needsMultiPage
     * and getPageSizeSummary read; both default to the base values.
     */
    public static final String HEIGHT_KEY = "com.galdetix.android.grgbuilder.height";

    public static final String SHOW_VERSION_KEY =
            "grg_builder_show_version";

    public static final String WIDTH_KEY = "com.galdetix.android.grgbuilder.width";
    public static final String SAVE_KMZ_KEY = "grg_builder_save_kmz";
    public static final String SPACING_KEY =
            "com.galdetix.android.grgbuilder.spacing";
    public static final String SAVE_PDF_KEY = "grg_builder_save_pdf";
    public static final String LAST_PROGRESS_KEY =
            "com.galdetix.android.grgbuilder.lastProgress";
    public static final String SAVE_JPEG_KEY = "grg_builder_save_jpeg";
    public static final String GRID_UNITS_KEY =
            "com.galdetix.android.grgbuilder.gridUnits";
    public static final String SAVE_SETTINGS_KEY =
            "grg_builder_save_settings";

    /**
     * The runtime class of each default (Integer, Boolean, Float or Double, anything else as a
     * String) picks the branch getPref takes, so changing a default such as 10 to "10" changes how
     * that key is read. A key missing from this table is logged as an error on every read.
     */
    private static final Map<String, Object> DEFAULTS = new HashMap<>();
    static {
        // Shared settings
        DEFAULTS.put(AUTO_IMPORT_KEY, true);
        DEFAULTS.put(SCALED_MAP_KEY, false);
        DEFAULTS.put("img_cap_theme", "light");
        DEFAULTS.put("img_cap_imagery", true);
        DEFAULTS.put("img_cap_format", JPG_EXTENSION);
        DEFAULTS.put("img_cap_font_size", 10);
        DEFAULTS.put("img_cap_label_size", 10);
        DEFAULTS.put("img_cap_line_weight", 3);
        DEFAULTS.put("img_cap_icon_size", 24);
        DEFAULTS.put("img_cap_info_talign", Paint.Align.LEFT.ordinal());
        DEFAULTS.put("img_cap_res", 2);
        DEFAULTS.put("img_cap_quality", 90);

        // Info block settings
        DEFAULTS.put("img_cap_info", true);
        DEFAULTS.put(INFO_POS_KEY, 0);
        DEFAULTS.put(INFO_STYLE_KEY, BOX_STYLE);
        DEFAULTS.put(TITLE_COLOR_KEY, Color.BLACK);
        DEFAULTS.put(LOCATION_COLOR_KEY, Color.BLACK);
        DEFAULTS.put(DATE_COLOR_KEY, Color.BLACK);
        DEFAULTS.put(CLASSIFICATION_COLOR_KEY, Color.BLACK);

        DEFAULTS.put(SHOW_POINT_LIST_KEY, true);
        DEFAULTS.put(POINT_LIST_TEXT_COLOR_KEY, Color.WHITE);
        DEFAULTS.put(POINT_LIST_MAX_SIZE_KEY, 10);
        DEFAULTS.put(POINT_LIST_TALIGN_KEY, Paint.Align.LEFT.ordinal());
        DEFAULTS.put(POINT_LIST_POS_KEY, 0);

        // Arrow settings
        DEFAULTS.put("img_cap_arrows", true);

        // Compass settings
        DEFAULTS.put(COMPASS_POS_KEY, 0);
        DEFAULTS.put(COMPASS_COLOR_KEY, Color.WHITE);
        DEFAULTS.put(COMPASS_STYLE_KEY, TRUEMAG_STYLE);

        // Scale settings
        DEFAULTS.put("img_cap_scale", true);
        DEFAULTS.put(SCALE_STYLE_KEY, CELL_RANGE_STYLE);

        // Grid menu settings
        DEFAULTS.put(UNIT_OF_MEASURE_KEY, "");
        DEFAULTS.put(SHOW_GRID_KEY, true);
        DEFAULTS.put(GRID_STYLE_KEY, ABC123_STYLE);
        // Spacing is a String default, so getPref reads it through the String branch;
        // applyPageSettings likewise writes "500" as a string.
        DEFAULTS.put(SPACING_KEY, "100");
        DEFAULTS.put(LAST_PROGRESS_KEY, 33);
        DEFAULTS.put(GRID_UNITS_KEY, Span.METER.getAbbrev());
        // applyPageSettings does not touch the datum, so a page reset keeps the chosen ellipsoid.
        DEFAULTS.put(GRID_DATUM_KEY, Ellipsoid.WGS_84.getName());
        DEFAULTS.put(ADDITIONAL_LABELS_KEY, false);

        // Center marker
        DEFAULTS.put(SHOW_CROSS_KEY, true);
        DEFAULTS.put(CROSS_COLOR_KEY, Color.RED);
        DEFAULTS.put(CROSS_SIZE_KEY, 32);

        DEFAULTS.put(SHOW_VERSION_KEY, true);
        DEFAULTS.put(SAVE_KMZ_KEY, true);
        DEFAULTS.put(SAVE_PDF_KEY, false);
        DEFAULTS.put(SAVE_JPEG_KEY, false);
        DEFAULTS.put(SAVE_SETTINGS_KEY, false);

        DEFAULTS.put(FLATTEN_MAP_ITEMS_KEY, true);
        DEFAULTS.put(GEOSPATIAL_OPTION_KEY, false);

        // PDF Settings defaults
        DEFAULTS.put(APPEND_TO_PDF_OPTION_KEY, false);
        DEFAULTS.put(APPEND_TO_PDF_FILE_NAME_KEY, "");
        // The page size is only a label used by getPageSizeSummary; the numeric height and width
        // come from HEIGHT_KEY and WIDTH_KEY.
        DEFAULTS.put(PAGE_SIZE_KEY, "8.5 x 11");

        // JPEG defaults
        DEFAULTS.put(JPEG_HEIGHT_KEY, BASE_HEIGHT);
        DEFAULTS.put(JPEG_WIDTH_KEY, DEFAULT_WIDTH);

        // Multi-image output
        DEFAULTS.put(MULTI_JPEG_KEY, false);
        DEFAULTS.put(MULTI_PDF_KEY, false);

        DEFAULTS.put(HEIGHT_KEY, BASE_HEIGHT);
        DEFAULTS.put(WIDTH_KEY, BASE_WIDTH);
    }

    /**
     * Scale a value to the size of the base height ({@link #BASE_HEIGHT})
     * @param val Original value
     * @return New scaled value
     */
    private static int scaleToBaseHeight(int val) {
        // Multiplies by 8 over the stored page height and rounds to the nearest int: at height 16,
        // 10 becomes 5; at height 11, 10 × 8 / 11 = 7.27 rounds to 7; at height 8 values stay the
        // same. The cast expects getPref to return an Integer for HEIGHT_KEY.
        return (int) Math.round(val * (BASE_HEIGHT
                / (double) ((int) getPref(HEIGHT_KEY))));
    }

    /**
     * Get a preference value by key
     * @param key Preference key
     * @return Object value
     */
    public static Object getPref(String key) {
        Object defVal = DEFAULTS.get(key);
        if (defVal == null) {
            // An unknown key is logged with a new Throwable so the log has the current stack, and
            // d.a then gets a null default.
            Log.e(TAG,
                    "Failed to find default for preference: "
                            + key,
                    new Throwable());
            return d.a(key, null);
        } else if (defVal instanceof Integer) {
            int intVal;
            try {
                // String.valueOf of an Integer default always parses, so the fallback to 0 is only
                // a guard; LAST_PROGRESS_KEY, for example, passes 33.
                intVal = Integer.parseInt(String.valueOf(defVal));
            } catch (Exception e) {
                intVal = 0;
            }
            return d.a(key, intVal);
        } else if (defVal instanceof Boolean) {
            boolean boolVal;
            try {
                // Boolean.parseBoolean does not throw: "true" in any case gives true, and every
                // other string gives false.
                boolVal = Boolean.parseBoolean(String.valueOf(defVal));
            } catch (Exception e) {
                boolVal = false;
            }
            return d.a(key, boolVal);
        } else if (defVal instanceof Float || defVal instanceof Double) {
            double doubleVal;
            try {
                // No entry in DEFAULTS is a Float or Double, so this branch runs only for such a
                // default; it reads through getDoublePref rather than d.a.
                doubleVal = Double.parseDouble(String.valueOf(defVal));
            } catch (Exception e) {
                doubleVal = 0;
            }
            return getDoublePref(key, doubleVal);
        } else {
            // All remaining defaults, such as GRID_STYLE_KEY's "abc123" or the ".jpg" format, are
            // passed as String defaults.
            return d.a(key, String.valueOf(defVal));
        }
    }

    /**
     * Get the current image compress format (default is JPEG)
     * @return Compress format enum
     */
    public static Bitmap.CompressFormat getImageCompressFormat() {
        String format = d.a("img_cap_format", JPG_EXTENSION);
        // The comparison is exact and case-sensitive, so ".png", ".jpeg" or ".JPG" all select PNG.
        if (format.equals(JPG_EXTENSION))
            return Bitmap.CompressFormat.JPEG;
        else
            return Bitmap.CompressFormat.PNG;
    }

    /**
     * Get a string summary of the current page size settings
     * @return Size summary
     */
    public static String getPageSizeSummary() {
        // With the table defaults this reads "8.5 x 11:8 x 10"; the height comes before the width.
        return getPref(PAGE_SIZE_KEY) + ":" + getPref(HEIGHT_KEY)
                + " x " + getPref(WIDTH_KEY);
    }

    /**
     * Get the directory for GRG Builder files
     * @return GRG Builder root directory
     */
    public static File getGrgBuilderDir() {
        // Names a grgbuilder folder inside the folder FileSystemUtils.getItem returns for "tools";
        // the folder is not created here.
        return new File(FileSystemUtils.getItem("tools"), "grgbuilder");
    }

    /**
     * Delete all hidden "_tiles.tiff" files in the GRG Builder directory
     */
    static void deleteTileCaches() {
        // Only direct children are checked, not subfolders. A name must both start with a dot and
        // end with _tiles.tiff: ".map_tiles.tiff" is deleted, while "map_tiles.tiff" and
        // ".map_tiles.tif" are kept.
        File[] files = getGrgBuilderDir().listFiles();
        if (FileSystemUtils.isEmpty(files))
            return;
        for (File f : files) {
            if (f.getName().startsWith(".")
                    && f.getName().endsWith("_tiles.tiff"))
                FileSystemUtils.delete(f);
        }
    }

    /**
     * Check if the current job requires multiple page output
     * @return True if multi-page output is required
     */
    public static boolean needsMultiPage() {
        // Parsing through String.valueOf accepts a height and width stored either as numbers or as
        // strings.
        int w = Integer.parseInt(String.valueOf(getPref(WIDTH_KEY))),
                h = Integer.parseInt(String.valueOf(getPref(HEIGHT_KEY)));
        boolean scaled = (boolean) getPref(SCALED_MAP_KEY);
        // Only a scaled map larger than the 10 by 8 base in either direction needs several pages:
        // width 17 and height 11 give true, width 10 and height 8 give false, and an unscaled map
        // always gives false.
        return scaled && (w > BASE_WIDTH || h > BASE_HEIGHT);
    }

    public static double getDoublePref(String key, double defVal) {
        // When a() returns null, the given default is returned without reading anything.
        SharedPreferences prefs = a();
        if (prefs == null)
            return defVal;
        float val;
        try {
            // SharedPreferences.getFloat throws ClassCastException when the key holds another
            // type, so a value saved as a String is parsed here instead; for example, "2.5" gives
            // 2.5.
            val = prefs.getFloat(key, (float) defVal);
        } catch (Exception e) {
            try {
                String sVal = prefs.getString(key, String.valueOf(defVal));
                return Double.parseDouble(sVal);
            } catch (Exception e2) {
                Log.e(TAG, "Failed to get preference float: " + key, e);
                return defVal;
            }
        }
        // The value was read as a float, so precision beyond a float is lost: a stored 0.1 comes
        // back as 0.10000000149011612.
        return val;
    }

    public static void setDoublePref(String key, double val) {
        if (a() != null) {
            // Saved as a float to match getDoublePref. apply() commits asynchronously, and nothing
            // is saved when a() is null.
            a().edit().putFloat(key, (float) val).apply();
        }
    }

    /**
     * Resets every capture, grid and output setting for a page layout. dimensions is
     * "height,width", and an empty string selects 8 by 10. A non-empty string needs two
     * comma-separated integers, or the parse throws.
     */
    public static void applyPageSettings(String title,
            String dimensions) {
        // Height and width are written first because every scaleToBaseHeight call below and
        // needsMultiPage at the end read them through getPref; moving these writes later would
        // scale against the previous layout.
        if (!dimensions.isEmpty()) {
            if (title.equals("Custom")) {
                String[] dimensionsArr = dimensions.split(",");
                int height = Integer.parseInt(dimensionsArr[0]) - 1;
                int width = Integer.parseInt(dimensionsArr[1]) - 1;
                d.b(HEIGHT_KEY, height);
                d.b(WIDTH_KEY, width);
            } else {
                String[] dimensionsArr = dimensions.split(",");
                // Preset sizes are stored as the given numbers, unchanged.
                d.b(HEIGHT_KEY, Integer.parseInt(dimensionsArr[0]));
                d.b(WIDTH_KEY, Integer.parseInt(dimensionsArr[1]));
            }
        } else {
            d.b(HEIGHT_KEY, BASE_HEIGHT);
            d.b(WIDTH_KEY, BASE_WIDTH);
        }
        d.b(PAGE_SIZE_KEY, title);
        // Every layout turns the scaled map on, so the needsMultiPage check at the end depends
        // only on the size.
        d.b(SCALED_MAP_KEY, true);
        d.b("img_cap_theme", "light");
        d.b("img_cap_imagery", true);
        d.b("img_cap_format", JPG_EXTENSION);
        d.b("img_cap_font_size", scaleToBaseHeight(10));
        d.b("img_cap_label_size", scaleToBaseHeight(10));
        d.b("img_cap_line_weight", scaleToBaseHeight(3));
        d.b("img_cap_icon_size", scaleToBaseHeight(24));
        d.b("img_cap_info_talign", Paint.Align.LEFT.ordinal());
        d.b("img_cap_quality", 90);

        // Info block settings
        d.b("img_cap_info", true);
        d.b(INFO_POS_KEY, 0);
        d.b(INFO_STYLE_KEY, BOX_STYLE);
        d.b(TITLE_COLOR_KEY, Color.BLACK);
        d.b(LOCATION_COLOR_KEY, Color.BLACK);
        d.b(DATE_COLOR_KEY, Color.BLACK);
        d.b(CLASSIFICATION_COLOR_KEY, Color.BLACK);

        d.b(SHOW_POINT_LIST_KEY, true);
        d.b(POINT_LIST_TEXT_COLOR_KEY, Color.WHITE);
        d.b(POINT_LIST_MAX_SIZE_KEY, 10);
        d.b(POINT_LIST_TALIGN_KEY, Paint.Align.LEFT.ordinal());
        d.b(POINT_LIST_POS_KEY, 0);

        // Arrow settings
        d.b("img_cap_arrows", true);

        // Compass settings
        d.b(COMPASS_POS_KEY, 0);
        d.b(COMPASS_COLOR_KEY, Color.WHITE);
        d.b(COMPASS_STYLE_KEY, TRUEMAG_STYLE);

        // Scale settings
        d.b("img_cap_scale", true);
        // Unlike the table defaults, a page layout uses the map_range scale, the mgrs grid,
        // spacing 500, PDF output without KMZ, and map items left unflattened.
        d.b(SCALE_STYLE_KEY, MAP_RANGE_STYLE);

        // Grid menu settings
        d.b(UNIT_OF_MEASURE_KEY, UNIT_OF_MEASURE_LABEL);
        d.b(SHOW_GRID_KEY, true);
        d.b(GRID_STYLE_KEY, MGRS_STYLE);
        d.b(SPACING_KEY, "500");
        d.b(LAST_PROGRESS_KEY, 33);
        d.b(GRID_UNITS_KEY, Span.METER.getAbbrev());

        // Center marker
        d.b(SHOW_CROSS_KEY, true);
        d.b(CROSS_COLOR_KEY, Color.RED);
        // The cross size is scaled the same way, so 32 becomes 16 at height 16.
        d.b(CROSS_SIZE_KEY, scaleToBaseHeight(32));

        d.b(SHOW_VERSION_KEY, true);
        d.b(SAVE_KMZ_KEY, false);
        d.b(SAVE_JPEG_KEY, false);
        d.b(SAVE_PDF_KEY, true);
        d.b(SAVE_SETTINGS_KEY, false);
        d.b(FLATTEN_MAP_ITEMS_KEY, false);

        d.b(APPEND_TO_PDF_FILE_NAME_KEY, "");
        d.b(APPEND_TO_PDF_OPTION_KEY, false);
        // MULTI_PDF_KEY is only ever set to true here; when one page is enough, it keeps whatever
        // value it already had.
        if (needsMultiPage())
            d.b(MULTI_PDF_KEY, true);
        d.b("grg_grid_labels", true);
    }

    /**
     * Used as the log tag by getPref and getDoublePref.
     */
    private static final String TAG = "CapturePrefs";
}
