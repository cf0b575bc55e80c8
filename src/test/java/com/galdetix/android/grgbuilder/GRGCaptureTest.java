/*
 * Robolectric tests that drive the GRG Builder capture flow the way a user would. Each test starts
 * a capture with the capture button and waits for the capture dialog and its preview. It then
 * changes options in that dialog or in the editors it opens, and checks stored preferences,
 * toasts, tile-cache files and preview pixels. The helpers share the captureDialog and preview
 * fields, which awaitPreview refreshes, so capture() must run before any helper that reads them.
 * Redraws finish asynchronously, so tests poll with redrawn before comparing bitmaps. The last two
 * tests call the export task and copyCapture directly.
 */
package com.galdetix.android.grgbuilder;

import static com.galdetix.android.grgbuilder.PluginHarness.CENTER;
import static com.galdetix.android.grgbuilder.PluginHarness.await;
import static com.galdetix.android.grgbuilder.PluginHarness.awaitCapture;
import static com.galdetix.android.grgbuilder.PluginHarness.bitmap;
import static com.galdetix.android.grgbuilder.PluginHarness.click;
import static com.galdetix.android.grgbuilder.PluginHarness.count;
import static com.galdetix.android.grgbuilder.PluginHarness.dialog;
import static com.galdetix.android.grgbuilder.PluginHarness.grid;
import static com.galdetix.android.grgbuilder.PluginHarness.idle;
import static com.galdetix.android.grgbuilder.PluginHarness.press;
import static com.galdetix.android.grgbuilder.PluginHarness.preview;
import static com.galdetix.android.grgbuilder.PluginHarness.string;
import static com.galdetix.android.grgbuilder.PluginHarness.tileCaches;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import atak.core.rn;
import atak.core.rt;
import atak.core.ru;

import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.imagecapture.d;
import com.galdetix.android.imagecapture.j;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;
import com.galdetix.coremap.maps.coords.GeoPoint;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talvator.GRGBuilder.GRGExportTask;

/**
 * The fixed 800 by 600 dp screen gives the map view and preview stable sizes for the aspect-ratio
 * and pixel-position checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class GRGCaptureTest {

    /**
     * JUnit builds a new instance of this class for every test, so each test gets a fresh harness
     * rule.
     */
    @Rule
    public final PluginHarness host = new PluginHarness(true);
    /**
     * Null until the first capture in a test; awaitPreview replaces it after every capture.
     */
    private AlertDialog captureDialog;
    /**
     * Holds the previous preview until awaitPreview swaps in the current one.
     */
    private GRGView preview;

    /** Waits for the capture dialog with its preview after a capture is started */
    private void awaitPreview() {
        // The old preview, null on a test's first capture, goes to awaitCapture before the field
        // is overwritten, so these two lines must stay in this order.
        captureDialog = awaitCapture(preview);
        preview = preview();
    }

    private void capture() {
        // Starts a capture through the same button a user presses, then blocks until its dialog
        // and preview exist.
        click(R.Id.img_capture);
        awaitPreview();
    }

    /** Waits until the preview shows a new bitmap and no other redraw follows */
    private Bitmap redrawn(Bitmap before) {
        // Compares references, so a redraw counts only when the preview holds a different Bitmap
        // object; changing pixels in place would not end this wait.
        await(() -> bitmap(preview) != before);
        Bitmap last;
        // Samples every 200 ms while draining the main looper, and returns only after a full round
        // in which the bitmap stayed the same object. Redraws queued behind the first one
        // therefore finish before the asserts run.
        do {
            last = bitmap(preview);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // Rethrows the interrupt unchecked so the helper needs no throws clause.
                throw new IllegalStateException(e);
            }
            idle();
        } while (bitmap(preview) != last);
        return last;
    }

    private GRGCapturePP presenter() {
        // The preview's touch handler is expected to be the capture presenter; any other handler
        // fails here with a ClassCastException.
        return (GRGCapturePP) preview.touchHandler;
    }

    private void clickInCapture(int id) {
        // Clicks inside the capture dialog and drains the looper, so the editor that opens becomes
        // what dialog() returns.
        captureDialog.findViewById(id).performClick();
        idle();
    }

    /** Picks a colour from the list a ColorButton opens */
    private static void chooseColor(View colorButton, String name) {
        // Opening the button shows a list dialog of colour names. Every entry equal to name is
        // clicked, and if none matches nothing is chosen.
        colorButton.performClick();
        idle();
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i)))
                shadowOf(list).performItemClick(i);
        idle();
    }


    @Test
    public void captureWithGridRendersTheGridArea() {
        // Sets up a 10 by 8 grid at the map centre in blue; the ratio and blue-pixel checks below
        // rely on these values.
        grid().a(CENTER, 10, 8);
        grid().a(Color.BLUE);
        capture();

        // A capture leaves exactly one tile cache file.
        assertEquals(1, tileCaches().length);
        // With a grid, c of the capture params must be positive; the gridless test below expects
        // exactly 0.
        assertTrue(presenter().getCaptureParams().c > 0);
        Bitmap b = bitmap(preview);
        // The preview keeps the 10 by 8 proportion: 10 / 8 = 1.25, and the 0.02 tolerance accepts
        // ratios from 1.23 to 1.27.
        assertEquals(10 / 8f, b.getWidth() / (float) b.getHeight(), 0.02);
        // More than 100 strongly blue, low-red pixels show that the grid lines were drawn.
        assertTrue(count(b, p -> Color.blue(p) > 200 && Color.red(p) < 60) > 100);
    }

    @Test
    public void captureWithoutGridTakesTheScreenAndRefusesCornersOffTheMap() {
        capture();
        assertEquals(0, presenter().getCaptureParams().c);
        Bitmap b = bitmap(preview);
        // Without a grid, the whole map view is captured, so the bitmap has the view's aspect
        // ratio within 0.02.
        assertEquals(host.mapView.getWidth() / (float) host.mapView.getHeight(),
                b.getWidth() / (float) b.getHeight(), 0.02);
        // Closes the capture and clears the caches, so the zero count below can only hold if the
        // refused click writes nothing.
        captureDialog.dismiss();
        GrgBuilderPrefs.deleteTileCaches();

        // At resolution 60000 the capture corners fall off the map, so the button must be refused
        // with a toast and no tile cache.
        host.mapView.setMapResolution(60000);
        // A plain click rather than capture(), because no capture dialog may appear.
        click(R.Id.img_capture);
        assertEquals(string(R.String.invalid_capture_area), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tileCaches().length);
    }


    @Test
    public void previewOptionsAreStoredAndRedrawn() {
        capture();
        // The baseline that redrawn compares identity against.
        Bitmap before = bitmap(preview);
        ((CheckBox) captureDialog.findViewById(R.Id.show_imagery)).setChecked(false);
        // Unticking imagery must install a new preview bitmap.
        Bitmap after = redrawn(before);
        // The imagery choice is stored as false, and the format key reads .png.
        assertEquals(false, GrgBuilderPrefs.getPref("img_cap_imagery"));
        assertEquals(".png", GrgBuilderPrefs.getPref("img_cap_format"));
        // With imagery every pixel is opaque; without it, more than half of the pixels become
        // fully transparent.
        assertEquals(0, count(before, p -> Color.alpha(p) == 0));
        assertTrue(count(after, p -> Color.alpha(p) == 0) > count(after, p -> true) / 2);

        CheckBox pointList = captureDialog.findViewById(R.Id.show_point_list);
        // Asking for a point list with no markers shows the empty-list toast and unticks the box
        // again.
        pointList.setChecked(true);
        idle();
        assertEquals(string(R.String.point_list_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(pointList.isChecked());

        ((RadioButton) captureDialog.findViewById(R.Id.compass_right)).setChecked(true);
        ((RadioButton) captureDialog.findViewById(R.Id.theme_dark)).setChecked(true);
        // The right compass position is stored as 1, and the dark theme as the string dark.
        assertEquals(1, GrgBuilderPrefs.getPref("grg_builder_compass_pos"));
        assertEquals("dark", GrgBuilderPrefs.getPref("img_cap_theme"));

        EditText fontSize = captureDialog.findViewById(R.Id.viz_cap_font_size);
        fontSize.setText("30");
        // 30 is over the limit, so both the stored value and the field become 24.
        assertEquals(24, GrgBuilderPrefs.getPref("img_cap_font_size"));
        assertEquals("24", fontSize.getText().toString());
        fontSize.setText("abc");
        // Non-numeric text stores 0 and clears the field.
        assertEquals(0, GrgBuilderPrefs.getPref("img_cap_font_size"));
        assertEquals("", fontSize.getText().toString());
    }


    @Test
    public void editInfoSetsTitleClassificationAndBanner() {
        capture();
        Bitmap before = bitmap(preview);
        // Opens the info editor dialog, which becomes the latest dialog.
        clickInCapture(R.Id.edit_info);
        AlertDialog edit = dialog();
        ((EditText) edit.findViewById(R.Id.edit_info_title)).setText("Zulu");
        ((EditText) edit.findViewById(R.Id.edit_info_class)).setText("SECRET");
        // Passes 1 under the info-position key to d.b before the banner style is picked; after
        // confirming, 4 is expected under that key.
        d.b("grg_builder_info_pos", 1);
        ((RadioButton) edit.findViewById(R.Id.info_style_banner)).setChecked(true);
        // Confirming closes the editor and must redraw the preview.
        press(AlertDialog.BUTTON_POSITIVE);
        redrawn(before);

        // a box at the top left becomes the banner at the top
        assertEquals("banner", GrgBuilderPrefs.getPref("img_cap_info_style"));
        assertEquals(4, GrgBuilderPrefs.getPref("grg_builder_info_pos"));

        // The presenter reports the new title and classification, and d.a under
        // img_cap_classification gives back the same text.
        assertEquals("Zulu", presenter().getTitle());
        assertEquals("SECRET", presenter().getClassification());
        assertEquals("SECRET", d.a("img_cap_classification", ""));
    }


    @Test
    public void editPointListTogglesMarkersUpToTheMaximum() {
        // Passes a point-list maximum of 1 to d.b; the max-reached toast below quotes that 1.
        d.b("grg_point_list_max_size", 1);
        // Two markers at opposite offsets, 0.01 and -0.01.
        ar alpha = host.marker("Alpha", 0.01);
        ar bravo = host.marker("Bravo", -0.01);
        capture();
        // With a maximum of 1, only Alpha is listed after the capture.
        assertEquals(Arrays.asList(alpha), presenter().getListedMarkers());

        clickInCapture(R.Id.edit_point_list);
        AlertDialog edit = dialog();
        RecyclerView rows = edit.findViewById(R.Id.pointListView);
        // The editor shows a row for every marker, listed or not.
        assertEquals(2, rows.getAdapter().getItemCount());
        // Ticking the second row while one marker is already listed would exceed the maximum, so
        // it is refused with a toast quoting 1.
        rows.getChildAt(1).performClick();
        assertEquals(string(R.String.max_point_list_items_reached, 1),
                ShadowToast.getTextOfLatestToast());
        // Unticking the first row frees the single slot, so the second row can then be ticked.
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        idle();
        press(AlertDialog.BUTTON_POSITIVE);

        // Confirming leaves only Bravo listed.
        assertEquals(Arrays.<am>asList(bravo), presenter().getListedMarkers());
    }


    @Test
    public void editCompassStoresStyle() {
        capture();
        Bitmap before = bitmap(preview);
        clickInCapture(R.Id.edit_compass);
        ((RadioButton) dialog().findViewById(R.Id.compass_type_full)).setChecked(true);
        // Confirming the full compass style must redraw the preview.
        press(AlertDialog.BUTTON_POSITIVE);
        Bitmap after = redrawn(before);

        // The style is stored as full, and the redrawn image differs pixel for pixel from the old
        // one.
        assertEquals("full", GrgBuilderPrefs.getPref("grg_builder_compass_style"));
        assertFalse(after.sameAs(before));
    }


    @Test
    public void editScaleBarChecksSizeSegmentAndZero() {
        capture();
        clickInCapture(R.Id.edit_scale);
        AlertDialog edit = dialog();
        EditText range = edit.findViewById(R.Id.edit_map_scale);
        EditText segment = edit.findViewById(R.Id.edit_map_scale_segs);

        // u() rounded to an int is the limit that both toasts quote.
        int mapSize = (int) Math.round(presenter().u());
        // Typing a value over the limit shows a toast at once; the range field names size and the
        // segment field names segment.
        range.setText("999999");
        assertEquals(string(R.String.invalid_scale_fail, "size", mapSize),
                ShadowToast.getTextOfLatestToast());
        segment.setText("999999");
        assertEquals(string(R.String.invalid_scale_fail, "segment", mapSize),
                ShadowToast.getTextOfLatestToast());
        // Zero passes typing and is refused only on confirm, and the editor stays open.
        range.setText("0");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.String.invalid_scale_zero_fail, "Scale"),
                ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());

        // Valid values close the editor, and s() and t() then return 2000 and 500.
        range.setText("2000");
        segment.setText("500");
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(edit.isShowing());
        assertEquals(2000, presenter().s(), 0);
        assertEquals(500, presenter().t(), 0);
    }


    @Test
    public void editGridStoresSpacingUnitsLabelStyleAndColour() {
        grid().a(CENTER, 10, 8);
        capture();
        Bitmap before = bitmap(preview);
        clickInCapture(R.Id.edit_grid);
        AlertDialog edit = dialog();
        // Clicking the units view flips the stored grid units to feet straight away, before
        // confirming.
        edit.findViewById(R.Id.grid_units).performClick();
        assertEquals("feet", d.a("grg_grid_units", ""));
        ((EditText) edit.findViewById(R.Id.grid_spacing)).setText("820.21");
        ((RadioButton) edit.findViewById(R.Id.label_style_mgrs)).setChecked(true);
        // Red goes through the colour list that the grid colour button opens.
        chooseColor(edit.findViewById(R.Id.grid_color), "Red");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Bitmap after = redrawn(before);

        // 250 is 820.21 feet in metres: 820.21 × 0.3048 = 250.0000, within 0.01.
        assertEquals(250, grid().f(), 0.01);
        assertEquals("mgrs", GrgBuilderPrefs.getPref("grg_builder_grid_style"));
        // The 0xFFFFFF mask drops alpha, so only the RGB parts must match red.
        assertEquals(Color.RED & 0xFFFFFF, grid().c() & 0xFFFFFF);
        // There are more pure-red pixels after than before, so the grid is now drawn in red.
        assertTrue(count(after, p -> Color.red(p) > 200 && Color.green(p) < 60
                && Color.blue(p) < 60) > count(before, p -> Color.red(p) > 200
                && Color.green(p) < 60 && Color.blue(p) < 60));
    }

    /** The texts the presenter draws on a copy of the preview */
    private List<String> texts(boolean additionalLabels) {
        // Passes the additional-labels flag to d.b before drawing, so the two calls in the MGRS
        // test differ only in that flag.
        d.b("grg_builder_additional_labels", additionalLabels);
        final List<String> texts = new ArrayList<>();
        // Draws on a mutable ARGB copy, so the preview bitmap is left untouched. The Canvas
        // subclass records the string of each drawText(String, x, y, Paint) call instead of
        // drawing it; other drawText overloads are not recorded.
        presenter().a(new Canvas(bitmap(preview).copy(Bitmap.Config.ARGB_8888, true)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void additionalMgrsLabelsRepeatTheEdgeLabelsAcrossTheSquareCorner() throws Exception {
        // The upper-left corner lies near easting 96500 and northing 3000 of its square, so the
        // eastings pass 100000 and the northings fall below zero
        Point p = MGRS.parse("18SVJ0050000500").toPoint();
        // The map and the 16 by 10 grid are both centred on that MGRS point, with 500 passed to
        // the grid beforehand.
        GeoPoint centre = new GeoPoint(p.getLatitude(), p.getLongitude());
        host.mapView.setMapCenter(centre);
        d.b("grg_builder_grid_style", "mgrs");
        grid().a(500.0);
        grid().a(centre, 16, 10);
        capture();

        // Both lists come from the same capture. List.remove drops one occurrence per edge label,
        // so only the labels beyond the edge set remain.
        List<String> edge = texts(false), additional = texts(true);
        for (String t : edge)
            additional.remove(t);
        // Extra labels must exist, and each must repeat text already on an edge; on failure the
        // message shows both lists.
        assertFalse(additional.isEmpty());
        assertTrue(additional + " beside " + edge, edge.containsAll(additional));
    }


    @Test
    public void editCrossStoresColourWithAlphaAndSizeAtLeastOne() {
        capture();
        clickInCapture(R.Id.edit_cross);
        AlertDialog edit = dialog();
        // Blue comes from the list that the cross colour button opens.
        chooseColor(edit.findViewById(R.Id.cross_color), "Blue");
        ((SeekBar) edit.findViewById(R.Id.cross_alpha)).setProgress(128);
        ((SeekBar) edit.findViewById(R.Id.cross_size)).setProgress(0);
        // Confirms through the dialog button, then drains the looper before the prefs are read.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Alpha 128 is 0x80, and combined with blue 0x0000FF it gives 0x800000FF. A size bar at 0
        // is stored as 1, so the size never drops below 1.
        assertEquals(0x800000FF, GrgBuilderPrefs.getPref("grg_builder_cross_color"));
        assertEquals(1, GrgBuilderPrefs.getPref("grg_builder_cross_size"));
    }


    private void touch(int action, float imageX, float imageY) {
        // Maps a point in bitmap coordinates through the image matrix, then adds the padding,
        // giving view coordinates for a single-pointer event.
        float[] pt = {imageX, imageY};
        preview.getImageMatrix().mapPoints(pt);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action,
                pt[0] + preview.getPaddingLeft(), pt[1] + preview.getPaddingTop(), 0);
        preview.dispatchTouchEvent(e);
        // Returns the event to the pool once dispatched; it must not be used after this.
        e.recycle();
    }

    private int frameCount() {
        // Renders the whole view into a fresh bitmap and counts the pixels exactly equal to
        // Color.CYAN. None are expected before the long press and some after it.
        Bitmap b = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(),
                Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(b));
        return count(b, p -> p == Color.CYAN);
    }

    @Test
    public void longPressSelectsInfoBoxAndDragMovesIt() {
        capture();
        ((RadioButton) captureDialog.findViewById(R.Id.infobox_tl)).setChecked(true);
        // Choosing the top-left info box redraws the preview, and that image is the baseline for
        // the drag.
        Bitmap before = redrawn(bitmap(preview));
        assertFalse(presenter().hasActiveWidgets());
        assertEquals(0, frameCount());

        // Holding for one second of looper time before lifting makes a long press at image point
        // (60, 60).
        touch(MotionEvent.ACTION_DOWN, 60, 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, 60, 60);
        idle();
        assertTrue(frameCount() > 0);

        // Drags by (200, 100) image pixels, from (60, 60) to (260, 160).
        touch(MotionEvent.ACTION_DOWN, 60, 60);
        touch(MotionEvent.ACTION_MOVE, 260, 160);
        touch(MotionEvent.ACTION_UP, 260, 160);
        Bitmap after = redrawn(before);

        assertTrue(presenter().hasActiveWidgets());
        // Widgets are active, and the pixel where the box used to sit has changed.
        assertNotEquals(before.getPixel(60, 60), after.getPixel(60, 60));
    }


    @Test
    public void redoCapturesAgainAndNoDiscardsCaptureAndGrid() {
        grid().a(CENTER, 10, 8);
        capture();
        // Keeps the first cache file and the presenter to compare against after the redo.
        File first = tileCaches()[0];
        GRGCapturePP pp = presenter();

        // The capture dialog's negative button opens a prompt; its positive button captures again.
        captureDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        press(AlertDialog.BUTTON_POSITIVE);
        awaitPreview();
        // Redo deletes the old cache, leaves exactly one new file and keeps the same presenter
        // object, checked by reference.
        assertFalse(first.exists());
        assertEquals(1, tileCaches().length);
        assertTrue(pp == presenter());

        captureDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The prompt's neutral button closes the capture, removes every cache file, and afterwards
        // grid().b() is false.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(captureDialog.isShowing());
        assertEquals(0, tileCaches().length);
        assertFalse(grid().b());
    }

    // Rules the capture rests on

    @Test
    public void cancelledExportGivesNoCaptureAndLeavesNoFile() {
        capture();
        final List<File> results = new ArrayList<>();
        // Records whatever file the export hands back, including null.
        ru.a callback = new ru.a() {
            @Override
            public void a(rn target, rt params, File captureFile) {
                results.add(captureFile);
            }
        };
        // Clearing the caches first means the final count of zero shows the task wrote nothing.
        GrgBuilderPrefs.deleteTileCaches();
        GRGExportTask task = new GRGExportTask(host.mapView, host.activity,
                presenter().getCaptureTarget(), presenter().getCaptureParams(), callback);
        // The task is cancelled before execute, so it never starts its work.
        task.cancel(false);
        task.execute();
        // The callback still runs after the cancel, with a null file and the cancel toast.
        await(() -> !results.isEmpty());

        assertNull(results.get(0));
        assertEquals(string(R.String.imgcap_cancel_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tileCaches().length);
    }

    @Test
    public void copyCaptureGivesIndependentCopiesGrownByTheBanner() {
        // The banner pair the info editor test ends with (banner style, position 4) goes to d.b
        // before capturing.
        d.b("img_cap_info_style", "banner");
        d.b("grg_builder_info_pos", 4);
        capture();
        File source = tileCaches()[0];
        // Wraps the cache file with the capture target's c() and d() values.
        j capture = new j(source, presenter().getCaptureTarget().c(),
                presenter().getCaptureTarget().d());
        // A progress dialog is shown and passed to each copyCapture call.
        ProgressDialog progress = new ProgressDialog(host.activity);
        progress.show();

        // Two copies are made from the same source capture.
        j first = presenter().copyCapture(capture, progress);
        j second = presenter().copyCapture(capture, progress);

        assertNotNull(first);
        // The copies differ in a(), and the source file still exists afterwards.
        assertNotEquals(first.a(), second.a());
        assertTrue(source.exists());
        // The banner makes each copy taller than the capture but equally wide, and both copies
        // have the same height.
        assertTrue(first.getHeight() > capture.getHeight());
        assertEquals(capture.getWidth(), first.getWidth());
        assertEquals(first.getHeight(), second.getHeight());
    }
}
