/*
 * Robolectric tests of the Save As step that follows a capture. Each test captures a blue grid,
 * opens Save As from the capture dialog and ticks only the chosen output boxes. It then presses
 * Save and waits for the progress dialog to close. The resulting files in the GRG Builder folder
 * are checked: JPEG sizes and names, tiled images, KMZ contents and import broadcasts, PDF pages,
 * page-size keywords and georeference points. saveAs stores the presenter and the bare capture
 * bitmap raw in fields that later asserts compare against. PdfResultReceiver and the append-file
 * picker are also driven directly.
 */
package com.galdetix.android.grgbuilder;

import static com.galdetix.android.grgbuilder.PluginHarness.CENTER;
import static com.galdetix.android.grgbuilder.PluginHarness.await;
import static com.galdetix.android.grgbuilder.PluginHarness.awaitCapture;
import static com.galdetix.android.grgbuilder.PluginHarness.click;
import static com.galdetix.android.grgbuilder.PluginHarness.count;
import static com.galdetix.android.grgbuilder.PluginHarness.dialog;
import static com.galdetix.android.grgbuilder.PluginHarness.grgDir;
import static com.galdetix.android.grgbuilder.PluginHarness.grid;
import static com.galdetix.android.grgbuilder.PluginHarness.idle;
import static com.galdetix.android.grgbuilder.PluginHarness.preview;
import static com.galdetix.android.grgbuilder.PluginHarness.string;
import static com.galdetix.android.grgbuilder.PluginHarness.tileCaches;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.imagecapture.d;
import com.galdetix.android.imagecapture.j;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class GRGSaveTest {

    /**
     * Every box that saveAs sets; each is ticked exactly when its id is in ticked and unticked
     * otherwise, whatever an earlier dialog left.
     */
    private static final int[] OUTPUTS = {R.Id.save_jpeg, R.Id.save_kmz, R.Id.save_pdf,
            R.Id.flatten_map_items, R.Id.geospatial_pdf, R.Id.multi_page_pdf,
            R.Id.create_multiple_images, R.Id.append_pdf, R.Id.save_json};

    @Rule
    public final PluginHarness host = new PluginHarness(true);
    /**
     * Both are set by saveAs and are read only after it has run.
     */
    private GRGCapturePP presenter;
    private Bitmap raw;

    @Before
    public void setUp() {
        // Sets up the same blue 10 by 8 grid as the capture tests, so blue() can tell whether the
        // grid was drawn into an output.
        grid().a(CENTER, 10, 8);
        grid().a(Color.BLUE);
    }

    /** Captures, then opens Save As from the capture dialog with only the given boxes ticked */
    private AlertDialog saveAs(int... ticked) {
        click(R.Id.img_capture);
        // No earlier preview exists in these tests, so null is passed.
        awaitCapture(null);
        presenter = (GRGCapturePP) preview().touchHandler;
        j capture = new j(tileCaches()[0], 256, 256);
        // raw is the capture read straight from the tile cache over its full width and height;
        // outputs are compared to its size and blue count.
        raw = capture.a(0, 0, capture.getWidth(), capture.getHeight());
        // The capture dialog's positive button opens Save As.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog saveAs = dialog();
        for (int id : OUTPUTS)
            ((CheckBox) saveAs.findViewById(id))
                    .setChecked(IntStream.of(ticked).anyMatch(t -> t == id));
        return saveAs;
    }

    /** Presses Save and waits for the save to end */
    private static void save(AlertDialog saveAs) {
        // Pressing Save shows a progress dialog, so it is the latest dialog after idling, and the
        // save has ended once it closes.
        saveAs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
    }

    /** The outputs in the GRG Builder folder with the given ending */
    private static File[] outputs(String ending) {
        // Entries whose names start with a dot are skipped; an empty ending matches every other
        // entry.
        return grgDir().listFiles((dir, name) -> !name.startsWith(".") && name.endsWith(ending));
    }

    private static int blue(Bitmap b) {
        // Strongly blue, low-red pixels, the colour set in setUp.
        return count(b, p -> Color.blue(p) > 200 && Color.red(p) < 60);
    }


    @Test
    public void saveAsRefusesNoOutputAndAMissingAppendFile() {
        // With no box ticked, Save is refused with a toast and the dialog stays open.
        AlertDialog saveAs = saveAs();
        saveAs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("You must chose at least one save pdf option",
                ShadowToast.getTextOfLatestToast());
        assertTrue(saveAs.isShowing());

        ((CheckBox) saveAs.findViewById(R.Id.save_pdf)).setChecked(true);
        ((CheckBox) saveAs.findViewById(R.Id.append_pdf)).setChecked(true);
        // PDF plus append with no append file chosen is refused with the append failure toast, and
        // the folder stays empty.
        saveAs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.String.append_save_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(saveAs.isShowing());
        assertEquals(0, outputs("").length);
    }


    @Test
    public void jpegIsSavedAtTheCaptureSizeWithTheGridDrawn() {
        save(saveAs(R.Id.save_jpeg));

        File[] jpegs = outputs(".jpg");
        assertEquals(1, jpegs.length);
        // The name is a stem, an underscore, eight digits, a T, six digits and .jpg.
        assertTrue(jpegs[0].getName().matches(".+_\\d{8}T\\d{6}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(jpegs[0].getPath());
        // The JPEG matches raw in size, but raw has no blue pixels while the JPEG has over 100, so
        // the grid is drawn in when saving.
        assertEquals(raw.getWidth(), jpeg.getWidth());
        assertEquals(raw.getHeight(), jpeg.getHeight());
        assertEquals(0, blue(raw));
        assertTrue(blue(jpeg) > 100);
    }


    @Test
    public void multipleJpegsTileTheWholeCapture() {
        save(saveAs(R.Id.save_jpeg, R.Id.create_multiple_images));

        // Multiple images go into one subfolder named after the stem, holding exactly two tiles.
        File[] folders = grgDir().listFiles(File::isDirectory);
        assertEquals(1, folders.length);
        String stem = folders[0].getName();
        assertEquals(2, folders[0].list().length);
        // Tiles are named stem_column-row. 0-0 and 0-1 stack vertically: each is raw's width, and
        // their heights add up to raw's height.
        Bitmap top = BitmapFactory.decodeFile(new File(folders[0], stem + "_0-0.jpg").getPath());
        Bitmap bottom = BitmapFactory.decodeFile(new File(folders[0], stem + "_0-1.jpg").getPath());
        assertEquals(raw.getWidth(), top.getWidth());
        assertEquals(raw.getHeight(), top.getHeight() + bottom.getHeight());
        // No JPEG is left at the top of the folder.
        assertEquals(0, outputs(".jpg").length);
    }


    @Test
    public void kmzHoldsTheOverlayAndUnflattenedMarkersAndIsImported() throws Exception {
        final List<String> imported = new ArrayList<>();
        // Collects the filepath extra of each import broadcast, so the test can check that each
        // KMZ is offered for import.
        AtakBroadcast.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                imported.add(intent.getStringExtra("filepath"));
            }
        }, new AtakBroadcast.DocumentedIntentFilter(
                "com.galdetix.android.importfiles.USER_HANDLE_IMPORT_FILE_ACTION"));
        // A marker that should show in the KML only when map items are not flattened.
        host.marker("Alpha", 0);

        for (boolean flatten : new boolean[] {true, false}) {
            save(flatten ? saveAs(R.Id.save_kmz, R.Id.flatten_map_items)
                    : saveAs(R.Id.save_kmz));
            File kmz = outputs(".kmz")[0];
            // The newest import request names the KMZ just saved.
            assertEquals(kmz.getPath(), imported.get(imported.size() - 1));
            String kml;
            GeoPoint[] c = presenter.getCornerPoints();
            try (ZipFile zip = new ZipFile(kmz)) {
                kml = new String(zip.getInputStream(zip.getEntry("doc.kml")).readAllBytes(),
                        StandardCharsets.UTF_8);
                // With DOTALL and greedy matching, this keeps only the text inside the last href
                // element, used as the zip entry of the overlay image.
                String href = kml.replaceAll("(?s).*<href>(.*)</href>.*", "$1");
                Bitmap image = BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry(href)));
                assertEquals(raw.getWidth(), image.getWidth());
            }
            assertTrue(kml.contains("<GroundOverlay>"));
            // Corners appear in the order 3, 2, 1, 0, the reverse of getCornerPoints, each as
            // longitude,latitude,0.
            assertTrue(kml.contains("<coordinates>" + c[3].getLongitude() + ","
                    + c[3].getLatitude() + ",0 " + c[2].getLongitude() + ","
                    + c[2].getLatitude() + ",0 " + c[1].getLongitude() + ","
                    + c[1].getLatitude() + ",0 " + c[0].getLongitude() + ","
                    + c[0].getLatitude() + ",0</coordinates>"));
            // The marker's name appears in the KML exactly when the map items were not flattened.
            assertEquals(!flatten, kml.contains("<name>Alpha</name>"));
            assertEquals(0, outputs(".jpg").length);
            // Deleting the file lets the next pass find its own KMZ at index 0.
            kmz.delete();
        }
    }


    @Test
    public void pdfHasOnePageWithItsPageSizeAndGeoreference() throws Exception {
        save(saveAs(R.Id.save_pdf, R.Id.geospatial_pdf));

        PdfReader pdf = new PdfReader(outputs(".pdf")[0].getPath());
        assertEquals(1, pdf.getNumberOfPages());
        // The default page size is recorded in the Keywords entry.
        assertEquals("8.5 x 11", pdf.getInfo().get("Keywords"));
        assertEquals(0, pdf.getPageRotation(1));
        // The page width in points equals raw's width in pixels, within 0.5.
        assertEquals(raw.getWidth(), pdf.getPageSize(1).getWidth(), 0.5);
        // The first entry of the page's VP array is resolved to a dictionary, which holds Measure
        // and then GPTS.
        PdfDictionary viewport = (PdfDictionary) pdf.getPdfObject(
                pdf.getPageN(1).getAsArray(new PdfName("VP")).getPdfObject(0));
        PdfArray points = viewport.getAsDict(new PdfName("Measure"))
                .getAsArray(new PdfName("GPTS"));
        GeoPoint[] c = presenter.getCornerPoints();
        // GPTS holds pairs in corner order: index 2i is the latitude and 2i + 1 the longitude of
        // corner i, each matching within 1e-9.
        for (int i = 0; i < 4; i++) {
            assertEquals(c[i].getLatitude(), points.getAsNumber(2 * i).doubleValue(), 1e-9);
            assertEquals(c[i].getLongitude(), points.getAsNumber(2 * i + 1).doubleValue(), 1e-9);
        }
        assertEquals(0, outputs(".jpg").length);
    }


    @Test
    public void multiPagePdfHasAPagePerTileAndACustomPageSizeSummary() throws Exception {
        // Passes Custom under the page-size key to d.b before saving.
        d.b(GrgBuilderPrefs.PAGE_SIZE_KEY, "Custom");
        save(saveAs(R.Id.save_pdf, R.Id.multi_page_pdf));

        PdfReader pdf = new PdfReader(outputs(".pdf")[0].getPath());
        // One page per tile, and the two page heights add up to raw's height.
        assertEquals(2, pdf.getNumberOfPages());
        assertEquals(raw.getHeight(),
                pdf.getPageSize(1).getHeight() + pdf.getPageSize(2).getHeight(), 0.5);
        // A custom size is written as Custom: followed by its size, here 8 x 10.
        assertEquals("Custom:8 x 10", pdf.getInfo().get("Keywords"));
        // A PDF without the geospatial option has no VP entry, and no tile subfolder is left
        // behind.
        assertNull(pdf.getPageN(1).get(new PdfName("VP")));
        assertEquals(0, grgDir().listFiles(File::isDirectory).length);
    }

    @Test
    public void pdfResultForAnotherPdfLeavesTheReceiverWaitingForItsOwn() throws Exception {
        File jpeg = new File(grgDir(), "page.jpg"), pdf = new File(grgDir(), "page.pdf");
        // A 20 by 10 JPEG as the only page of the PDF to be built.
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        List<File> finished = new ArrayList<>();
        PdfResultReceiver receiver = new PdfResultReceiver(host.mapView, host.activity,
                Collections.singletonList(jpeg), pdf, null);
        // Each finished call records the file it was given.
        receiver.generatePdf((jpegs, file) -> finished.add(file));
        AtakBroadcast.getInstance().registerReceiver(receiver,
                new AtakBroadcast.DocumentedIntentFilter("PDF_RESULT"));

        // A result for a different PDF, followed by an OK result for the receiver's own file.
        AtakBroadcast.getInstance().a(new Intent("PDF_RESULT")
                .putExtra("pdf", new File(grgDir(), "other.pdf")));
        AtakBroadcast.getInstance().a(new Intent("PDF_RESULT")
                .putExtra("pdf", pdf).putExtra("resultCode", Activity.RESULT_OK));
        // finished holds page.pdf twice and never other.pdf.
        assertEquals(Arrays.asList(pdf, pdf), finished);
    }


    @Test
    public void appendAddsAPageAndRefusesAnotherPageSizeOnAScaledMap() throws Exception {
        // The first save creates the PDF that the second save appends to.
        save(saveAs(R.Id.save_pdf));
        File first = outputs(".pdf")[0];

        AlertDialog saveAs = saveAs(R.Id.save_pdf, R.Id.append_pdf);
        TextView fileName = saveAs.findViewById(R.Id.append_file);
        // The label's text before a file is picked; the last assert checks that no file with this
        // name was created.
        String prompt = fileName.getText().toString();
        // Passes a scaled map and the 11 x 17 size to d.b, a size the first PDF was not saved at.
        d.b("grg_builder_scaled_map", true);
        d.b("grg_builder_page_size", "11 x 17");
        fileName.performClick();
        idle();
        // Picks the first entry in the file list.
        shadowOf(dialog().getListView()).performItemClick(0);
        idle();
        // The size mismatch is refused with a toast naming the file, and the label keeps the
        // prompt.
        assertEquals(string(R.String.scaled_append_file_wrong_size_message, first.getName()),
                ShadowToast.getTextOfLatestToast());
        assertEquals(prompt, fileName.getText().toString());

        // With 8.5 x 11 again, the same pick succeeds and the label shows the file name.
        d.b("grg_builder_page_size", "8.5 x 11");
        fileName.performClick();
        idle();
        shadowOf(dialog().getListView()).performItemClick(0);
        idle();
        assertEquals(first.getName(), fileName.getText().toString());
        save(saveAs);

        // Appending adds a page to the existing PDF instead of writing a new file, so there is
        // still one PDF, now with two pages.
        assertEquals(1, outputs(".pdf").length);
        assertEquals(2, new PdfReader(first.getPath()).getNumberOfPages());
        assertFalse(new File(grgDir(), prompt).exists());
    }
}
