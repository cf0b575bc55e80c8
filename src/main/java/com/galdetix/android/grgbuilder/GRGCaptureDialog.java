/*
 * Builds the GRG capture preview dialog and saves what it shows. bindViews ties the option
 * checkboxes, position radio buttons and size fields to preferences, and the edit buttons open
 * small editors for the info box, point list, scale bar, compass, grid and cross; each change ends
 * with m(). When a capture file arrives through a(rn, rt, File), it is wrapped in a j, and
 * redrawTask draws the overlays onto the bitmap that capturePresenter.a(captureBitmap) returns,
 * then hands the result to the superclass on the UI thread. The positive button opens a Save As
 * dialog whose choices land in preferences. startSaveCapture reads them on a worker thread,
 * renders one to three passes, writes the KMZ, JPEG, JPEG tile, PDF and JSON outputs, and then
 * clears the shared capture and captureBitmap fields.
 */
package com.galdetix.android.grgbuilder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.Editable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import atak.core.Ja;
import atak.core.anw;
import atak.core.rn;
import atak.core.rp;
import atak.core.rr;
import atak.core.rt;
import atak.core.ru;

import talvator.GRGBuilder.GRGExportTask;
import talvator.GRGBuilder.SettingsExporter;
import talvator.GRGBuilder.PdfDocument;
import talvator.GRGBuilder.PointListAdapter;

import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.gridlines.GridLinesMapComponent;
import com.galdetix.android.gui.f;
import com.galdetix.android.imagecapture.e;
import com.galdetix.android.imagecapture.j;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;
import com.galdetix.android.util.ap;
import com.galdetix.coremap.conversions.Span;
import com.galdetix.coremap.conversions.SpanUtilities;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.io.IOProviderFactory;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Receives capture files through the ru.a callback a(rn, rt, File), handles edit-button clicks
 * through onClick, and records the focused size field through onFocusChange so that onClick can
 * clear that focus before it opens an editor. It is also registered as the TextWatcher of the four
 * size fields, which is why afterTextChanged and its two empty siblings are here.
 */
public class GRGCaptureDialog extends rr implements ru.a, View.OnClickListener, View.OnFocusChangeListener {

    final MapView mapView;
    final Context context;
    final GRGCapturePP capturePresenter;
    /**
     * Fourteen slots, filled in bindViews: 0 to 3 are the info box corners, 4 and 5 the banner top
     * and bottom, 6 to 9 the point list corners, 10 and 11 compass left and right, and 12 and 13
     * the light and dark themes. infoPosition, pointListPosition, compassPosition and themeName
     * turn a slot index into the preference value stored for it.
     */
    private final RadioButton[] radioButtons = new RadioButton[14];
    /**
     * Eight option toggles whose index is also the option number passed to onOptionChanged and
     * prefKeyForOption. Index 0 is the imagery toggle, which writes the format and imagery
     * preferences rather than a show flag.
     */
    private final CheckBox[] checkBoxes = new CheckBox[8];
    /**
     * Indexed in step with checkBoxes, so toggling option i enables or disables editButtons[i].
     * bindViews fills only slots 1 to 6, so slots 0 and 7 stay null, and every use checks for null
     * first.
     */
    private final Button[] editButtons = new Button[8];
    /**
     * The four numeric size fields, in the order of textPrefKey: 0 font size, 1 label size, 2 icon
     * size, 3 line weight.
     */
    private final EditText[] textInputs = new EditText[4];
    private LinearLayout bannerPosLayout;
    private LinearLayout boxPosLayout;
    private LinearLayout pointListBannerLayout;
    /**
     * The size field that last gained focus, or null once it loses focus. onClick clears this
     * focus before it opens any editor dialog.
     */
    private View focusedView;
    /**
     * Wraps the file delivered to a(rn, rt, File). The save thread deletes its file and sets this
     * field to null when it finishes, so a later redraw needs a new capture.
     */
    private j capture;
    /**
     * Made on demand by redrawTask or by the non-imagery save path from
     * capturePresenter.a(capture), and then reused by both. The save thread recycles it and sets
     * it to null at the end.
     */
    private Bitmap captureBitmap;
    /**
     * Working values of the scale bar editor, held in whatever unit the spinner currently shows.
     * The spinner listener converts both from the previous unit to the new one and clamps them to
     * the map size in that unit.
     */
    double scaleRange;
    double scaleSegment;

    private static final String LOG_TAG = "GRGCaptureDialog";

    /**
     * The extension list handed to the picker in selectAppendFile, so that only PDF files are
     * offered as append targets.
     */
    private final static String[] APPEND_FILE_TYPES = {"pdf"};

    private static final int ZERO = 0,
            ONE = 1,
            TWO = 2,
            THREE = 3,
            FOUR = 4,
            FIVE = 5,
            SIX = 6,
            SEVEN = 7,
            EIGHT = 8,
            NINE = 9,
            TEN = 10,
            ELEVEN = 11,
            TWELVE = 12,
            THIRTEEN = 13,
            FOURTEEN = 14,
            ZERO_A = 0,
            ONE_A = 1,
            TWO_A = 2,
            THREE_A = 3,
            FOUR_A = 4,
            FIVE_A = 5,
            SIX_A = 6,
            SEVEN_A = 7,
            EIGHT_A = 8,
            ZERO_B = 0,
            ONE_B = 1,
            TWO_B = 2,
            THREE_B = 3,
            FOUR_B = 4;


    /**
     * Stores the map view, the context and the presenter, then registers two runnables with the
     * superclass. The first starts the save. The second builds a fresh dialog on the same
     * presenter and runs a GRGExportTask that reports into that new dialog.
     */
    public GRGCaptureDialog(MapView mapView,
            Context context, GRGCapturePP capturePresenter) {
        super(mapView);
        this.mapView = mapView;
        this.context = context;
        this.capturePresenter = capturePresenter;
        // Runnable that saves the capture.
        super.b(new Runnable() {
            @Override
            public void run() {
                startSaveCapture();
            }
        });

        // Runnable that runs the export task with a new capture dialog.
        super.c(new Runnable() {
            @Override
            public void run() {
                // The new dialog shares the map view, the context and the presenter with this one,
                // so the capture target and parameters read just below are the ones this dialog
                // was using. setListener runs before execute so that the task's results reach the
                // new dialog and not this one.
                GRGCaptureDialog captureDialog = new GRGCaptureDialog(mapView,
                        context, capturePresenter);
                capturePresenter.setListener(captureDialog);
                // The export task takes its inputs from the constructor, so it is started with an
                // empty argument array.
                new GRGExportTask(mapView, context, capturePresenter.getCaptureTarget(),
                        capturePresenter.getCaptureParams(),
                        captureDialog).execute(
                                new rp[] {});
            }
        });

    }

    /**
     * Show the Save As dialog.
     */
    private void showSaveDialog() {

        // Inflated against mapView only for layout parameters and not attached (false), because
        // setView on the AlertDialog below is what places it in a window.
        final LinearLayout saveLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate(
                        R.Layout.grg_save_dialog,
                        mapView, false);

        final CheckBox saveKmzCheck = saveLayout.findViewById(
                R.Id.save_kmz);
        final CheckBox flattenCheck = saveLayout.findViewById(
                R.Id.flatten_map_items);
        final CheckBox savePdfCheck = saveLayout.findViewById(
                R.Id.save_pdf);
        final CheckBox saveJpegCheck = saveLayout.findViewById(
                R.Id.save_jpeg);
        final CheckBox saveSettingCheck = saveLayout.findViewById(
                R.Id.save_json);
        final CheckBox geospatialCheck = saveLayout.findViewById(
                R.Id.geospatial_pdf);
        final CheckBox multiJpegCheck = saveLayout.findViewById(
                R.Id.create_multiple_images);
        final CheckBox appendPdfCheck = saveLayout.findViewById(
                R.Id.append_pdf);
        final TextView appendFileName = saveLayout.findViewById(
                R.Id.append_file);
        final CheckBox multiPdfCheck = saveLayout.findViewById(
                R.Id.multi_page_pdf);

        // Set the defaults from the preferences.
        saveKmzCheck
                .setChecked(
                        (boolean) GrgBuilderPrefs.getPref("grg_builder_save_kmz"));
        saveSettingCheck.setChecked(
                (boolean) GrgBuilderPrefs.getPref("grg_builder_save_settings"));
        flattenCheck.setChecked(
                (boolean) GrgBuilderPrefs
                        .getPref("grg_builder_flatten_map_items"));
        savePdfCheck.setChecked(
                (boolean) GrgBuilderPrefs.getPref("grg_builder_save_pdf"));
        geospatialCheck.setChecked(
                (boolean) GrgBuilderPrefs
                        .getPref("grg_builder_geospatial_option"));
        multiPdfCheck.setChecked(
                (boolean) GrgBuilderPrefs
                        .getPref("grg_builder_multi_pdf"));
        appendPdfCheck.setChecked(
                (boolean) GrgBuilderPrefs
                        .getPref("grg_builder_append_to_pdf_option"));

        // If the append pdf file exists in the GRG_Builder folder, set the prompt to the filename.
        if (appendFileExists() && !GrgBuilderPrefs
                .getPref("grg_builder_append_to_pdf_file_name").toString()
                .isEmpty()) {
            // A stored file name that exists in the GRG Builder folder is shown as is, so the last
            // chosen append target stays selected from one save to the next.
            appendFileName
                    .setText(GrgBuilderPrefs
                            .getPref("grg_builder_append_to_pdf_file_name")
                            .toString());
        } else {
            // With no usable file, a prompt is shown instead. For a scaled map the prompt names
            // the current page size, because selectAppendFile accepts only PDFs whose metadata
            // matches that size. appendFileExists compares against both prompts, so neither one is
            // taken as a file name.
            if ((boolean) GrgBuilderPrefs
                    .getPref("grg_builder_scaled_map")) {
                appendFileName.setText(
                        context.getString(
                                R.String.scaled_append_file_prompt,
                                String.valueOf(
                                        GrgBuilderPrefs
                                                .getPref("grg_builder_page_size"))));
            } else {
                appendFileName.setText(
                        context.getString(
                                R.String.append_file_prompt));
            }
        }

        if (!((boolean) GrgBuilderPrefs.getPref("img_cap_imagery"))) {
            // If we aren't capturing imagery, disable the multi-page pdf option.
            multiPdfCheck.setEnabled(false);
        }

        // Store the dialog prompt in the preference.
        com.galdetix.android.imagecapture.d.b(
                "grg_builder_append_to_pdf_file_name",
                appendFileName.getText().toString());

        // The file prompt is usable only when PDF saving is on, multi-page PDF is off and
        // appending is checked. The listeners below work this same rule out again each time one of
        // those checkboxes changes.
        if (!((boolean) GrgBuilderPrefs.getPref("grg_builder_save_pdf"))) {
            // If PDF saving is disabled, deactivate the pdf options.
            geospatialCheck.setEnabled(false);
            multiPdfCheck.setEnabled(false);
            appendPdfCheck.setEnabled(false);
            appendFileName.setEnabled(false);
        } else {
            // A multi-page PDF turns every tile into a page of one new document, so appending to
            // an existing PDF is switched off together with its file prompt.
            if (((boolean) GrgBuilderPrefs
                    .getPref("grg_builder_multi_pdf"))) {
                appendPdfCheck.setEnabled(false);
                appendFileName.setEnabled(false);
            } else {
                appendPdfCheck.setEnabled(true);
                // The three-part rule is spelled out in full here even though the branch already
                // implies two of its parts, which keeps it identical to the listener versions.
                appendFileName.setEnabled(
                        appendPdfCheck.isChecked()
                                && !((boolean) GrgBuilderPrefs.getPref(
                                        "grg_builder_multi_pdf"))
                                && ((boolean) GrgBuilderPrefs
                                        .getPref("grg_builder_save_pdf")));

            }
        }
        // Not focusable, so it acts only through the click listener set below, which opens the PDF
        // picker.
        appendFileName.setFocusable(false);
        // Listener for when the save_pdf checkbox is modified. If the pdf option
        // is enabled, enable the geospatial pdf options checkbox and multi-page
        // pdf checkbox, else disable both those options
        savePdfCheck
                .setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                // The geospatial option makes sense only for a PDF, so it follows
                                // the save-PDF checkbox directly.
                                geospatialCheck
                                        .setEnabled(buttonView.isChecked());
                                if (((boolean) GrgBuilderPrefs.getPref("img_cap_imagery"))) {
                                    // If we are capturing imagery, then we can enable the multi-page pdf option
                                    multiPdfCheck
                                            .setEnabled(buttonView.isChecked());
                                } else {
                                    // If not capturing imagery, we cannot do a multi-page pdf because its really just
                                    // one image, so disable the option.
                                    multiPdfCheck.setEnabled(false);
                                }
                                // Multi-page wins over append. While multi-page is checked,
                                // turning PDF saving on does not re-enable the append controls.
                                if (multiPdfCheck.isChecked()) {
                                    // If we're doing a multi-page pdf, then we aren't allowed to append one to another pdf
                                    // because each page will be a member of a single pdf.
                                    appendPdfCheck.setEnabled(false);
                                    appendFileName.setEnabled(false);
                                } else {
                                    // Otherwise the append checkbox follows PDF saving, and the
                                    // file prompt is worked out again from all three checkboxes,
                                    // so unchecking PDF always greys out the prompt.
                                    appendPdfCheck.setEnabled(buttonView.isChecked());
                                    if (buttonView.isChecked()) {
                                        appendFileName
                                                .setEnabled(appendPdfCheck.isChecked()
                                                        && !multiPdfCheck.isChecked()
                                                        && savePdfCheck.isChecked());
                                    } else {
                                        appendFileName.setEnabled(false);
                                    }
                                }

                            }
                        });
        // Listener for when the multi-pdf option is checked, don't allow the
        // append to pdf option.
        multiPdfCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Unchecking multi-page re-enables the append checkbox unconditionally,
                        // but the file prompt becomes active again only when appending is checked
                        // and PDF saving is on.
                        if (buttonView.isChecked()) {
                            appendPdfCheck.setEnabled(false);
                            appendFileName.setEnabled(false);
                        } else {
                            appendPdfCheck.setEnabled(true);
                            appendFileName.setEnabled(
                                    appendPdfCheck.isChecked()
                                            && !multiPdfCheck.isChecked()
                                            && savePdfCheck.isChecked());
                        }

                    }
                });

        // Listener for when the append_pdf checkbox is modified. If it is
        // checked, enable the append-to-file prompt and allow the user to select a
        // pdf to append to. Otherwise, disable the file selection prompt.
        appendPdfCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // The prompt simply follows the append checkbox; the multi-page and
                        // save-PDF conditions are already enforced by the checkbox being disabled
                        // in those cases.
                        if (buttonView.isChecked()) {
                            appendFileName.setEnabled(buttonView.isChecked());
                        } else {
                            appendFileName.setEnabled(false);
                        }

                    }
                });

        // The clicked view is the append_file TextView itself. setAppendFileName later calls
        // findViewById(R.Id.append_file) on it, and a view matches its own id, so the chosen name
        // is written back into this same field.
        appendFileName.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View view) {
                        selectAppendFile(
                                view);
                    }
                });

        saveJpegCheck
                .setChecked(
                        (boolean) GrgBuilderPrefs.getPref("grg_builder_save_jpeg"));

        // Splitting into several JPEG tiles is only allowed when imagery is captured, so the
        // multi-JPEG checkbox follows the JPEG checkbox only in that case.
        saveJpegCheck
                .setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                if (((boolean) GrgBuilderPrefs
                                        .getPref("img_cap_imagery"))) {
                                    multiJpegCheck
                                            .setEnabled(buttonView.isChecked());
                                } else {
                                    multiJpegCheck.setEnabled(false);
                                }

                            }
                        });
        saveJpegCheck
                .setChecked(
                        (boolean) GrgBuilderPrefs.getPref("grg_builder_save_jpeg"));
        // The multi-JPEG state comes from its own preference, but the checkbox is disabled below
        // when JPEG saving is off, mirroring what the JPEG listener would do.
        multiJpegCheck.setChecked(
                (boolean) GrgBuilderPrefs.getPref("grg_builder_multi_jpeg"));
        if (!((boolean) GrgBuilderPrefs
                .getPref("grg_builder_save_jpeg"))) {
            multiJpegCheck.setEnabled(false);
        }

        // Not cancelable, so a back press cannot dismiss it; it closes only through its buttons.
        // Both buttons get null listeners here because their real handling is attached when the
        // dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(super.a_3)
                .setCancelable(false)
                .setTitle(
                        context.getString(R.String.save_as))
                .setView(saveLayout)
                .setPositiveButton(
                        context.getString(R.String.save), null)
                .setNegativeButton(
                        context.getString(R.String.cancel), null)
                .create();
        // The Save listener is attached in onShow, on the button itself. This way the dialog stays
        // open when no output is chosen or the append file is missing, instead of closing as a
        // builder listener would.
        dialog.setOnShowListener(new DialogShowListener(this, dialog, appendFileName,
                appendPdfCheck, saveKmzCheck, savePdfCheck, saveJpegCheck, flattenCheck,
                saveSettingCheck, geospatialCheck, multiJpegCheck, multiPdfCheck));

        // Showing the dialog fires DialogShowListener, which receives every checkbox and the file
        // prompt so that the Save handler can read their final states.
        dialog.show();
    }

    /**
     * Update the preference for the position of the Infobox, Banner, compass, point list
     * or the theme depending on which radio button is selected.
     * @param id:  A symbol of which radio button was selected
     */
    private void applyInfoPosition(int id) {
        // The index ranges of the four mappings do not overlap, so at most one branch applies. For
        // example, id 7 gives -1 from infoPosition and 7 from pointListPosition, so
        // grg_builder_point_list_pos becomes 7 and syncCompassSelection(true) then moves the
        // compass if it now shares a corner.
        if (infoPosition(id) != -1) {
            com.galdetix.android.imagecapture.d.b("grg_builder_info_pos",
                    infoPosition(id));
            syncCompassSelection(true);
        } else if (pointListPosition(id) != -1) {
            com.galdetix.android.imagecapture.d.b("grg_builder_point_list_pos",
                    pointListPosition(id));
            syncCompassSelection(true);
        } else if (compassPosition(id) != -1) {
            com.galdetix.android.imagecapture.d.b("grg_builder_compass_pos",
                    compassPosition(id));
            // Here the compass itself was just chosen, so false is passed and syncCompassSelection
            // moves the info box or point list out of its way instead of moving the compass back.
            syncCompassSelection(false);
        } else if (themeName(id) != null) {
            com.galdetix.android.imagecapture.d.b("img_cap_theme",
                    themeName(id));
        }
        // m() runs after every call, including for an id that matches none of the mappings.
        m();
    }

    /**
     * Save the capture to the given file.
     */
    private void saveCaptureFile(j capture, File file,
            Bitmap.CompressFormat format) {
        // Written at quality 100; the compress format decides whether that value matters, since
        // Android ignores quality for PNG.
        capture.a(file, format, 100);
        // The File that capture.a() returns is deleted right after writing. startSaveCapture's
        // finally block also deletes capture.a() for the shared capture if it is still set.
        FileSystemUtils.delete(capture.a());
    }

    private boolean saveBitmapToFile(@NonNull Bitmap bitmap, @NonNull File f,
            Bitmap.CompressFormat format) {
        try {
            // The second argument false opens the stream in overwrite mode, so an existing file of
            // the same name is replaced rather than extended. try-with-resources closes the stream
            // even when compress throws.
            try (FileOutputStream out = new FileOutputStream(f, false)) {
                bitmap.compress(format, 100, out);
            }
            // Returns true once compress returns and the stream has closed. Any exception,
            // including from opening the stream, is logged and becomes false, so callers that
            // ignore the result carry on with a missing file.
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG, "saveBitmapToFile failed", e);
        }
        return false;
    }

    /**
     * Save the selected outputs of a capture without imagery from the
     * rendered bitmap.
     *
     * @param bitmap
     * @param captureFile
     * @param imageFile
     * @param jpegFile
     */
    private void saveImageOutputs(Bitmap bitmap, File captureFile,
            File imageFile, File jpegFile) {
        // The base name is the path up to its last dot, for example "/dir/Grid_A.png" becomes
        // "/dir/Grid_A". It is the stem for the KMZ, the JPEG title and the PDF.
        String filePath = captureFile.getAbsolutePath();
        String baseName = filePath.substring(0, filePath.lastIndexOf("."));

        // Output choices are read from preferences at save time, so they are the values the Save
        // As dialog stored, not the current checkbox states.
        boolean saveKmz = ((boolean) GrgBuilderPrefs
                .getPref("grg_builder_save_kmz"));
        boolean savePdf = ((boolean) GrgBuilderPrefs
                .getPref("grg_builder_save_pdf"));
        boolean saveJpeg = ((boolean) GrgBuilderPrefs
                .getPref("grg_builder_save_jpeg"));

        // The KMZ is built from the capture file written in the image format preference, so that
        // file has to exist before saveKmzAndImport runs.
        if (saveKmz) {
            saveBitmapToFile(bitmap, captureFile,
                    GrgBuilderPrefs.getImageCompressFormat());
            saveKmzAndImport(captureFile, baseName);
        }

        // notifyJpegSaved only updates the grid title; the file itself is written on the line
        // above.
        if (saveJpeg) {
            saveBitmapToFile(bitmap, jpegFile, Bitmap.CompressFormat.JPEG);
            notifyJpegSaved(jpegFile, baseName);
        }

        // A single-page PDF is built from imageFile, freshly written as JPEG, since this path has
        // no tiles.
        if (savePdf) {
            saveBitmapToFile(bitmap, imageFile, Bitmap.CompressFormat.JPEG);

            List<File> files = new ArrayList<>();
            files.add(imageFile);

            savePdfFile(files, baseName);
        }
        // With no output chosen, the rendered image file is the only result, and the toast names
        // it.
        if (!savePdf && !saveKmz && !saveJpeg) {
            // Display a toast message that the image was created.
            showToast(String.format(
                    LocaleUtil.getCurrent(),
                    context.getString(R.String.image_only_success),
                    imageFile));
        }

        // Deleted only after the KMZ has been made from it. It stays when it is also the JPEG
        // output. The JPEG made only for the PDF goes too.
        if (!saveJpeg || !captureFile.equals(jpegFile)) {
            FileSystemUtils.delete(captureFile);
        }
        // imageFile is kept only when JPEG output was requested; otherwise it served just as a PDF
        // source or was never written.
        if (!saveJpeg) {
            FileSystemUtils.delete(imageFile);
        }
        // Clearing the title also makes the grid item clickable again (see setGridTitle).
        setGridTitle(null);
    }

    /**
     * Save all possible outputs (kmz, jpeg, pdf).
     *
     * @param captureKmz
     * @param captureFile
     * @param captureImage
     * @param imageFile
     * @param captureJpeg
     * @param jpegFile
     */
    private void saveAllOutputs(j captureKmz, File captureFile,
            j captureImage, File imageFile, j captureJpeg, File jpegFile) {
        // A separate imagery file exists only when captureFile and imageFile differ. In that case
        // the KMZ pass and the image pass each wait for a PDF render before moving on.
        boolean waitForPdf = !captureFile.equals(imageFile);

        boolean saveKmz = ((boolean) GrgBuilderPrefs
                .getPref("grg_builder_save_kmz"));
        boolean savePdf = ((boolean) GrgBuilderPrefs
                .getPref("grg_builder_save_pdf"));
        boolean saveJpeg = ((boolean) GrgBuilderPrefs
                .getPref("grg_builder_save_jpeg"));
        boolean jpegMulti = ((boolean) GrgBuilderPrefs
                .getPref("grg_builder_multi_jpeg"));
        boolean pdfMulti = ((boolean) GrgBuilderPrefs
                .getPref("grg_builder_multi_pdf"));

        // An empty 0 x 0 array lets saveJpegTiles loop over nothing when no tiling is asked for.
        Bitmap[][] tiles = new Bitmap[0][0];

        // Tiles are cut from the JPEG pass, which captureJpeg holds.
        if (jpegMulti || pdfMulti) {
            tiles = splitIntoTiles(captureJpeg);
        }

        // The KMZ pass goes first, in the image format preference, so the KMZ made below reads
        // this file.
        saveCaptureAndWait(captureKmz, captureFile,
                GrgBuilderPrefs.getImageCompressFormat(), waitForPdf);

        String filePath = captureFile.getAbsolutePath();
        String basePath = filePath.substring(0, filePath.lastIndexOf("."));
        // The tile folder is the JPEG path without its extension, for example "/dir/Grid_A.jpg"
        // gives the folder "/dir/Grid_A". It receives the tiles for multi-JPEG and multi-PDF
        // output.
        String tileFolder = jpegFile.getParentFile() + "/"
                + jpegFile.getName().substring(0,
                        jpegFile.getName().lastIndexOf("."));

        // With a separate image file, drop the _kmz suffix from the base name.
        if (!captureFile.equals(imageFile)) {
            basePath = basePath.replace("_kmz", "");
        }

        // The KMZ is made from captureFile right after it is written and before the JPEG pass may
        // write over the same path.
        if (saveKmz) {
            saveKmzAndImport(captureFile, basePath);
        }

        // The JPEG pass is written after the KMZ is made, since both may use the same path.
        saveCaptureAndWait(captureJpeg, jpegFile, Bitmap.CompressFormat.JPEG,
                false);

        // The separate image pass is written only when its path differs from captureFile, and it
        // waits for its PDF render.
        if (!captureFile.equals(imageFile)) {
            saveCaptureAndWait(captureImage, imageFile, Bitmap.CompressFormat.JPEG,
                    true);
        }

        // A multi-JPEG save writes the tiles into the tile folder. Otherwise only the title names
        // the single JPEG, which the JPEG pass already wrote.
        if (saveJpeg) {
            if (jpegMulti) {
                saveJpegTiles(tiles, jpegFile, Bitmap.CompressFormat.JPEG,
                        tileFolder);
            } else {
                notifyJpegSaved(jpegFile, basePath);
            }
        }

        if (savePdf) {
            // The stored append name is sanitized first. It counts only when it is non-empty,
            // append is on and multi-page is off; then the PDF goes to the GRG Builder folder
            // under that name, and otherwise next to the other outputs under basePath.
            String name = FileSystemUtils
                    .sanitizeFilename(String.valueOf(GrgBuilderPrefs
                            .getPref("grg_builder_append_to_pdf_file_name")));
            List<File> files = new ArrayList<>();
            // For a multi-page PDF the tiles are written again as JPEG files, and their list, in
            // row-major order, becomes the page list.
            if (pdfMulti) {
                files = saveJpegTiles(tiles, jpegFile,
                        Bitmap.CompressFormat.JPEG, tileFolder);
            } else {
                files.add(imageFile);
            }
            // savePdfFile adds ".pdf" only when the name does not already end in pdf, so an
            // existing "report.pdf" is targeted as is, while basePath "/dir/Grid_A" becomes
            // "/dir/Grid_A.pdf".
            if (!name.isEmpty() && (boolean) GrgBuilderPrefs
                    .getPref("grg_builder_append_to_pdf_option")
                    && !((boolean) GrgBuilderPrefs.getPref(
                            "grg_builder_multi_pdf"))) {
                savePdfFile(files,
                        GrgBuilderPrefs.getGrgBuilderDir() + "/" + name);
            } else {
                savePdfFile(files, basePath);
            }

        }

        if (!savePdf && !saveKmz && !saveJpeg) {
            // Display a toast message that the image was created.
            showToast(String.format(
                    LocaleUtil.getCurrent(),
                    context.getString(R.String.image_only_success),
                    imageFile));
        }

        // Clean up residual files
        if (!saveJpeg || jpegMulti) {
            // captureFile is kept only when a single JPEG was requested. A tiled JPEG save removes
            // it because the tiles take its place.
            FileSystemUtils.delete(captureFile);
        }
        // Tiles made only for a multi-page PDF are removed once the PDF is written.
        if (!jpegMulti && pdfMulti) {
            FileSystemUtils.delete(tileFolder);
        }
        // The tile folder is also removed when both tile modes were chosen but JPEG saving itself
        // was off.
        if (pdfMulti && jpegMulti && !saveJpeg) {
            FileSystemUtils.delete(tileFolder);
        }
        // A separate imagery file is always temporary here and is deleted once the PDF work is
        // done.
        if (!captureFile.equals(imageFile)) {
            FileSystemUtils.delete(imageFile);
        }
        setGridTitle(null);
    }

    /**
     * Save capture without a thread, however support waiting for the PDF
     * rendering to complete.
     *
     * @param capture
     * @param file
     * @param format
     * @param waitForPdf
     */
    private void saveCaptureAndWait(j capture, File file,
            Bitmap.CompressFormat format, boolean waitForPdf) {
        // The file is written first, so a PDF render requested below reads the finished image.
        saveCaptureFile(capture, file, format);

        // The wait blocks the calling thread until the PDF callback fires. That is acceptable only
        // because the callers run on the save thread and not on the UI thread.
        if (waitForPdf) {
            // Zero permits, so acquire blocks until onPdfFinished releases one permit.
            final Semaphore semaphore = new Semaphore(0);
            List<File> files = new ArrayList<>();
            files.add(file);
            // The just-written file is passed both as the only entry of the page list and as the
            // file argument, together with the presenter's corner points.
            PdfResultReceiver pdfReceiver = new PdfResultReceiver(mapView, context,
                    files, file, capturePresenter.getCornerPoints());
            pdfReceiver.generatePdf(new PdfResultReceiver.PdfCallback() {
                @Override
                public void onPdfFinished(List<File> jpegFiles, File file) {
                    semaphore.release();
                }
            });
            // If the thread is interrupted, the exception is swallowed and the method returns
            // without waiting for the callback.
            try {
                semaphore.acquire();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Show the name of the jpeg being saved in the grid title.
     */
    private void notifyJpegSaved(File file, String baseName) {
        // Only the file name reaches the title. File(parent, child) keeps the last segment of
        // child, so baseName "/dir/Grid_A" gives "Grid_A.jpg" whatever the parent is.
        // saveJpegTiles passes a bare tile stem, for example "Grid_A_2-1".
        file = new File(file, baseName + ".jpg");
        setGridTitle(
                String.format(LocaleUtil.getCurrent(),
                        context.getString(R.String.saving_file),
                        file.getName()));
    }

    /**
     * Save the capture as a KMZ next to the given base name, setting the grid
     * title appropriately, and import it if auto import is enabled.
     */
    private void saveKmzAndImport(File file, String baseName) {
        // The KMZ sits beside the other outputs: base name "/dir/Grid_A" gives "/dir/Grid_A.kmz".
        File kmzFile = new File(baseName + ".kmz");
        setGridTitle(
                String.format(LocaleUtil.getCurrent(),
                        context.getString(R.String.saving_file),
                        kmzFile.getName()));
        // The presenter builds the KMZ from the image file. Nothing here checks success; the
        // exists() check below is the only guard.
        capturePresenter.exportMarshal(file, kmzFile);

        // The import broadcast is sent only when auto import is on and the KMZ actually exists. It
        // passes the path, no prompt on multiple matches, and import in place.
        if ((boolean) GrgBuilderPrefs.getPref("grg_builder_auto_import")
                && kmzFile.exists()) {
            AtakBroadcast.a().a(
                    new Intent(
                            "com.galdetix.android.importfiles.USER_HANDLE_IMPORT_FILE_ACTION")
                                    .putExtra("filepath", kmzFile.getAbsolutePath())
                                    .putExtra("promptOnMultipleMatch",
                                            false)
                                    .putExtra("importInPlace", true));
        }
    }

    /**
     * Save a two dimensional array of bitmap tiles (Jpeg's) to a folder,
     * i.e. <file_base>_0-0, <file_base>_0-1, ...
     *
     * @param tiles
     * @param file
     * @param format
     * @param tileFolderPath
     */
    private List<File> saveJpegTiles(Bitmap[][] tiles, File file,
            Bitmap.CompressFormat format, String tileFolderPath) {
        // The returned list gathers every tile file written, in row-major order, which
        // saveAllOutputs uses as the PDF page order.
        List<File> jpegFiles = new ArrayList<>();
        String filename = file.getName();
        // The tile stem is the file name without its extension, for example "Grid_A.jpg" gives
        // "Grid_A".
        String baseName = filename.substring(0, filename.lastIndexOf("."));
        File tileFolder = new File(tileFolderPath);
        // mkdir also returns false when the folder already exists, so a false result is only
        // logged and tiles are still written into it.
        boolean worked = tileFolder.mkdir();
        if (!worked) {
            Log.d(LOG_TAG, "Could not create JPEG Folder");
        }

        // The outer loop walks rows (y) and the inner loop columns (x), so files come out row by
        // row.
        for (int y = 0; y < tiles.length; y++) {
            for (int x = 0; x < tiles[y].length; x++) {
                // Null cells are skipped, so a missing tile produces no file and no page.
                if (tiles[y][x] == null)
                    continue;
                File tileFile;
                // Named stem_x-y with the column first: row 1, column 2 of "Grid_A" gives
                // "Grid_A_2-1.jpg".
                tileFile = new File(tileFolder, baseName + "_" + x + "-" + y
                        + ".jpg");
                // The file is created empty first, and saveBitmapToFile then overwrites it.
                IOProviderFactory.createNewFile(tileFile);
                saveBitmapToFile(tiles[y][x], tileFile, format);
                notifyJpegSaved(tileFolder, baseName + "_" + x + "-" + y);
                jpegFiles.add(tileFile);
            }
        }
        return jpegFiles;

    }

    /**
     * Display a toast with the given message.
     */
    private void showToast(final String msg) {
        // Posted to the map view because the save thread calls this, and a Toast has to be shown
        // from the UI thread.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(a_3, msg, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    private void savePdfFile(List<File> files, String baseName) {
        // A name without a pdf extension gets one added: "/dir/Grid_A" becomes "/dir/Grid_A.pdf",
        // while "report.PDF" is kept because the check ignores case.
        File pdfFile = new File(baseName);
        String extension = FileSystemUtils
                .getExtension(pdfFile, false, false);

        if (!extension.equalsIgnoreCase("pdf")) {
            pdfFile = new File(baseName + ".pdf");
        }

        setGridTitle(
                String.format(LocaleUtil.getCurrent(),
                        context.getString(R.String.saving_file),
                        pdfFile.getName()));

        // Blocks the save thread until the receiver's callback releases the permit, so the
        // following steps (cleanup, the settings file) run after the PDF is written.
        final Semaphore semaphore = new Semaphore(0);
        //Use the PDF Receiver to create the pdf file
        PdfResultReceiver pdfReceiver = new PdfResultReceiver(mapView, context, files,
                pdfFile, capturePresenter.getCornerPoints());

        pdfReceiver.generatePdf(new PdfResultReceiver.PdfCallback() {
            public void onPdfFinished(List<File> jpegFiles, File pdfFile) {
                semaphore.release();
            }
        });
        // An interrupt ends the wait early, and the exception is swallowed.
        try {
            semaphore.acquire();
        } catch (Exception e) {

        }
    }

    /**
     * Save the capture to all the different formats that the user has
     * selected on a separate thread so that the displays are responsive.
     */
    private void startSaveCapture() {

        // The timestamp uses a literal T between date and time, and the shared coordinated clock
        // rather than the device clock.
        String currentTimestamp = DateFormat.format("yyyyMMdd'T'HHmmss",
                CoordinatedTime.currentDate()).toString();
        // Newlines in the title become spaces before sanitizing, so a two-line title still yields
        // a single-line file name joined to the timestamp by an underscore.
        String baseFilePath = capturePresenter
                .getTitle().replace("\n", " ") + "_"
                +
                currentTimestamp;
        String baseFileName = FileSystemUtils
                .sanitizeFilename(baseFilePath);
        // The image format extension comes from the img_cap_format preference, defaulting to
        // ".jpg". onOptionChanged sets it to ".jpg" with imagery and ".png" without.
        String extension = com.galdetix.android.imagecapture.d.a(
                "img_cap_format", ".jpg");
        // The imagery file reuses that extension while imagery is on and falls back to ".jpg" when
        // it is off.
        String imageryExt = (com.galdetix.android.imagecapture.d.a(
                "img_cap_imagery", true)) ? extension
                        : ".jpg";

        // These flags are read once before the thread starts, so the whole save uses one
        // consistent set of choices.
        boolean createKmz = (boolean) GrgBuilderPrefs.getPref(
                "grg_builder_save_kmz");
        boolean createPdf = (boolean) GrgBuilderPrefs.getPref(
                "grg_builder_save_pdf");
        boolean createJpeg = (boolean) GrgBuilderPrefs.getPref(
                "grg_builder_save_jpeg");
        boolean createSettings = (boolean) GrgBuilderPrefs.getPref(
                "grg_builder_save_settings");

        // With flatten on, no extra passes are needed, which is why every savingMulti clause
        // requires flatten to be off.
        boolean copyFlatten = (boolean) GrgBuilderPrefs.getPref(
                "grg_builder_flatten_map_items");

        // True when more than one unflattened output is selected.
        final boolean savingMulti = (
        // If kmz and pdf saving is selected
        (createKmz && createPdf && !copyFlatten)
        // There is kmz and jpeg saving
                || (createKmz && createJpeg && !copyFlatten)
                // Or there is pdf and jpeg saving
                || (createPdf && createJpeg && !copyFlatten));
        final boolean savingAll = (
        // If kmz, jpeg and pdf saving are all selected
        (createKmz && createJpeg && createPdf && !copyFlatten));

        // Every output shares baseFileName and differs only by extension. When the format
        // extension is ".jpg", captureFile and jpegFile are the same path, which the cleanup steps
        // check for.
        final File GRGBuilderDir = GrgBuilderPrefs.getGrgBuilderDir();
        final File captureFileSettings = new File(GRGBuilderDir,
                baseFileName + ".json");
        final File captureFile = new File(GRGBuilderDir,
                baseFileName + extension);
        final File jpegFile = new File(GRGBuilderDir,
                baseFileName + ".jpg");
        final File captureFileImagery = new File(GRGBuilderDir,
                baseFileName + imageryExt);

        // Show the save progress
        final ProgressDialog progressDialog = new ProgressDialog(super.a_3);
        // The message shows the output folder, so the user knows where the files go even after
        // hiding the dialog.
        progressDialog.setMessage("Saving capture to: \n" + GRGBuilderDir);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelable, but cancelling only hides the dialog: the save thread keeps running, and the
        // toast below says so.
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                showToast("Continuing capture save in the background...");
            }
        });

        // The work runs on a named background thread, because the PDF steps block on semaphores
        // and rendering can take long.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap imageOutput;
                // captureOutput is the j written to the imagery file. In the three-pass case it is
                // a third render on a copied file.
                j captureKmz = null, captureJpeg = null, captureOutput = null;
                File jpegWorkFile = null;
                // capturePresenter.b(1) is called before any rendering on this thread.
                capturePresenter.b(1);

                // The branch is chosen from the imagery preference read now, and the same flag
                // later picks saveAllOutputs or saveImageOutputs.
                boolean isImagery = (boolean) GrgBuilderPrefs.getPref(
                        "img_cap_imagery");
                if (!isImagery) {
                    // Without imagery, the preview bitmap is reused when the dialog has one;
                    // otherwise it is made from the capture.
                    if (captureBitmap == null) {
                        captureBitmap = capturePresenter
                                .a(capture);
                    }

                    // The drawing target is cleared to fully transparent so that only the overlays
                    // drawn through capturePresenter.a(c) end up in the output.
                    Bitmap renderBitmap = capturePresenter
                            .a(captureBitmap);
                    renderBitmap.setHasAlpha(true);
                    renderBitmap.eraseColor(Color.TRANSPARENT);

                    Canvas c = new Canvas(renderBitmap);
                    // The same include rule as the two-pass imagery branch applies: unflattened
                    // items are drawn when a PDF is made or flattening was asked for.
                    capturePresenter.setIncludeUnfiltered(
                            createPdf || copyFlatten);
                    capturePresenter.a(c);

                    captureKmz = null;
                    captureJpeg = null;
                    // imageOutput holds the overlay rendering. The j variables stay null in this
                    // branch, as saveImageOutputs needs none.
                    imageOutput = renderBitmap;

                } else {
                    // For multiple pdf or jpeg outputs, draw the bitmap one extra time.
                    if (((boolean) GrgBuilderPrefs
                            .getPref("grg_builder_multi_pdf"))
                            || (boolean) GrgBuilderPrefs
                                    .getPref(
                                            "grg_builder_multi_jpeg")) {
                        Bitmap bitmap = capturePresenter
                                .a(captureBitmap);
                        bitmap.setHasAlpha(true);
                        bitmap.eraseColor(Color.TRANSPARENT);
                        Canvas c = new Canvas(bitmap);
                        capturePresenter.a(c);
                    }
                    jpegWorkFile = null;
                    // Two copies of the capture are made, one for the KMZ pass and one for the
                    // JPEG pass, and the progress dialog is handed to the copies.
                    captureKmz = capturePresenter
                            .copyCapture(capture, progressDialog);
                    captureJpeg = capturePresenter
                            .copyCapture(capture, progressDialog);
                    // A null copy ends the save here, before the try block, so the finally cleanup
                    // below does not run and capture and captureBitmap stay set.
                    if (captureKmz == null) {
                        progressDialog.dismiss();
                        return;
                    }
                    // e() on the KMZ copy gives the progress units of one pass, and every pass is
                    // assumed to take the same number.
                    int total = captureKmz.e();

                    progressDialog.setProgress(0);
                    // One progress bar covers every pass: e() units per pass, with 3 passes for
                    // several unflattened outputs and 2 otherwise. If e() is 50 and three passes
                    // run, the maximum is 150 and the passes start at 0, 50 and 100.
                    progressDialog
                            .setMax((savingMulti ? 3 : 2)
                                    * total);
                    if (savingMulti) {
                        // The third pass works on a copy of the KMZ capture's file with ".2"
                        // appended, for example "x.png" becomes "x.png.2". The finally block
                        // deletes it.
                        jpegWorkFile = new File(
                                captureKmz.a() + ".2");
                        try {
                            FileSystemUtils
                                    .copyFile(
                                            captureKmz
                                                    .a(),
                                            jpegWorkFile);
                        } catch (Exception e) {
                            Log.e(LOG_TAG,
                                    "Failed to copy file: "
                                            + jpegWorkFile,
                                    e);
                            progressDialog.dismiss();
                            return;
                        }

                        // The third j wraps the copied file with the KMZ capture's b() and c()
                        // values, so all three passes share those values.
                        captureOutput = new j(
                                jpegWorkFile,
                                captureKmz
                                        .b(),
                                captureKmz
                                        .c());
                        // The KMZ pass is drawn with map items unflattened. The JPEG and image
                        // passes that follow are drawn flattened, so this order of
                        // setIncludeUnfiltered calls matters.
                        capturePresenter.setIncludeUnfiltered(false);
                        processCaptureImage(captureKmz, progressDialog, 0);

                        capturePresenter.setIncludeUnfiltered(true);
                        processCaptureImage(captureJpeg,
                                progressDialog, total);
                        processCaptureImage(captureOutput, progressDialog,
                                2 * total);
                        // The KMZ image is unflattened, so its markers go into the KML.
                        capturePresenter.setIncludeUnfiltered(false);
                        imageOutput = null;
                    } else {
                        // Two-pass case: one include setting is used for both passes.
                        capturePresenter.setIncludeUnfiltered(
                                createPdf || copyFlatten);
                        processCaptureImage(captureKmz, progressDialog, 0);
                        // The JPEG pass is drawn the same way, as it is written over the KMZ pass.
                        processCaptureImage(captureJpeg, progressDialog, total);
                        // The KMZ j doubles as the image output, so saveAllOutputs gets the same
                        // object for the KMZ and the imagery file.
                        captureOutput = captureKmz;
                        imageOutput = null;

                    }
                }
                try {
                    if (isImagery) {
                        saveAllOutputs(captureKmz, captureFile, captureOutput,
                                captureFileImagery, captureJpeg, jpegFile);
                    } else {
                        saveImageOutputs(imageOutput, captureFile,
                                captureFileImagery, jpegFile);
                    }

                    // Save the settings file if requested
                    if (createSettings) {
                        // A failed settings write only shows a toast and does not undo the image
                        // outputs already written.
                        if (!saveSettingsFile(captureFileSettings)) {
                            showToast(context
                                    .getString(R.String.save_settings_fail,
                                            captureFileSettings.getName()));
                        }
                    }

                } finally {
                    // Cleanup runs whether the outputs succeeded or threw: the capture's file is
                    // deleted and the ".2" work copy removed.
                    if (capture.a() != null) {
                        capture.a().delete();
                    }
                    if (jpegWorkFile != null) {
                        jpegWorkFile.delete();
                    }
                    // Clearing capture and recycling captureBitmap ends this capture for the
                    // dialog; a new capture has to arrive through a(rn, rt, File) before another
                    // save or redraw.
                    capture = null;
                    if (captureBitmap != null) {
                        captureBitmap.recycle();
                        captureBitmap = null;
                    }
                    // Dismissal and the JPEG toast are posted to the UI thread because this
                    // finally block runs on the save thread.
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            if (createJpeg) {
                                String message;
                                if ((boolean) GrgBuilderPrefs
                                        .getPref(
                                                "grg_builder_multi_jpeg")) {
                                    // For tiled JPEGs the toast names the tile folder stem, for
                                    // example "Grid_A", instead of a single file.
                                    String baseName = jpegFile
                                            .getName()
                                            .substring(
                                                    0,
                                                    jpegFile.getName()
                                                            .lastIndexOf("."));
                                    message = context
                                            .getString(
                                                    R.String.jpg_success,
                                                    baseName);
                                } else {
                                    message = context
                                            .getString(
                                                    R.String.jpg_success,
                                                    jpegFile);
                                }
                                showToast(message);
                            }
                        }
                    });
                }
            }
        }, "GRGCaptureDialog-SaveResult").start();
    }

    /**
     * Save the current settings to a json file.
     *
     * @param settingsFile JSON file to save to.
     * @return true if successful, false otherwise.
     */
    private boolean saveSettingsFile(File settingsFile) {
        // The exporter collects the settings from the presenter and writes them as JSON. Its
        // boolean result is passed straight back to the caller.
        SettingsExporter ex = new SettingsExporter(capturePresenter);
        return ex.writeToFile(ex.getSettings(), settingsFile);
    }

    /**
     * Set the GRG grid item's title; a null title clears it and makes the
     * item clickable again.
     */
    private void setGridTitle(String title) {
        // Each link may be missing: without a grid component or grid item the title change is
        // silently skipped.
        e gridComp = GridLinesMapComponent.a();
        ar gridItem = gridComp != null ? gridComp.n()
                : null;
        if (gridItem != null) {
            gridItem.setTitle(title);
            // A title is set while a file is being saved, and the item is not clickable during
            // that time; clearing the title with null makes it clickable again.
            gridItem.setClickable(title == null);
        }
    }

    /**
     * Show and apply the settings for the grid lines.
     */
    private void showEditGridDialog() {
        if (capturePresenter == null) {
            showToast(
                    context.getString(R.String.edit_grid_fail));
            return;
        }

        // The grid component is used below without a null check, so this editor expects one to
        // exist.
        final e gridLines = GridLinesMapComponent.a();
        final SharedPreferences editorPrefs = com.galdetix.android.imagecapture.d
                .a();

        View editGridDialog = LayoutInflater.from(context).inflate(
                R.Layout.grid_edit_dialog, mapView, false);
        final EditText gridSpacingEdit = editGridDialog.findViewById(
                R.Id.grid_spacing);
        final RadioGroup labelStyleGroup = editGridDialog.findViewById(
                R.Id.label_style);
        final CheckBox showLabels = editGridDialog.findViewById(
                R.Id.grid_show_labels);
        final CheckBox additionalLabels = editGridDialog.findViewById(
                R.Id.grid_additional_labels);
        // The current spacing is read before the dialog opens. The code below treats it as meters
        // and converts it to feet when that unit is saved.
        double gridSpacing = gridLines.f();
        final Button unitsButton = editGridDialog.findViewById(
                R.Id.grid_units);
        final ColorButton gridColorButton = editGridDialog.findViewById(
                R.Id.grid_color);
        final SeekBar gridAlphaSeek = editGridDialog.findViewById(
                R.Id.grid_alpha);

        // The label checkbox starts from the live grid state gridLines.e() rather than from a
        // stored preference.
        showLabels.setChecked(gridLines.e());

        final LinearLayout gridSpacingLayout = editGridDialog
                .findViewById(R.Id.layout_grid_spacing);

        // On a scaled map the label option is locked, and the spacing row is hidden further down.
        if ((boolean) GrgBuilderPrefs.getPref("grg_builder_scaled_map")) {
            showLabels.setEnabled(false);
        } else {
            showLabels.setEnabled(true);
        }

        // Additional labels can only be chosen while labels are on; their checked state then comes
        // from the saved preference.
        if (!gridLines.e()) {
            additionalLabels.setEnabled(false);
        } else {
            additionalLabels.setEnabled(true);
            additionalLabels
                    .setChecked((boolean) GrgBuilderPrefs
                            .getPref("grg_builder_additional_labels"));
        }

        showLabels
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Additional labels need labels shown and a style other than both. Leaving
                        // that state unchecks and disables them, and the stored preference is
                        // updated only when OK is pressed.
                        if (showLabels.isChecked()
                                && (labelStyleGroup.getCheckedRadioButtonId() != R.Id.label_style_both)) {
                            additionalLabels.setEnabled(true);
                            additionalLabels.setChecked((boolean) GrgBuilderPrefs
                                    .getPref(
                                            "grg_builder_additional_labels"));
                        } else {
                            additionalLabels.setChecked(false);
                            additionalLabels.setEnabled(false);
                        }
                    }
                });

        labelStyleGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {

                        // Choosing both forces additional labels off. Switching away from both
                        // restores the saved choice only if labels are shown.
                        if (labelStyleGroup
                                .getCheckedRadioButtonId() == R.Id.label_style_both) {
                            additionalLabels.setChecked(false);
                            additionalLabels.setEnabled(false);
                        } else {
                            if (showLabels.isChecked()) {
                                additionalLabels.setEnabled(true);
                                additionalLabels
                                        .setChecked((boolean) GrgBuilderPrefs
                                                .getPref(
                                                        "grg_builder_additional_labels"));
                            }
                        }
                    }
                });

        if (gridSpacingLayout != null) {
            if ((boolean) GrgBuilderPrefs.getPref("grg_builder_scaled_map")) {
                gridSpacingLayout.setVisibility(View.GONE);
            } else {
                gridSpacingLayout.setVisibility(View.VISIBLE);
            }
        }
        // Any stored style other than "mgrs" or "abc123" selects both, and both is what OK writes
        // back for that button.
        String savedLabelStyle = (String) GrgBuilderPrefs.getPref("grg_builder_grid_style");

        if (savedLabelStyle.equals("mgrs")) {
            labelStyleGroup.check(R.Id.label_style_mgrs);
        } else if (savedLabelStyle.equals("abc123")) {
            labelStyleGroup.check(R.Id.label_style_abc123);
        } else {
            labelStyleGroup.check(R.Id.label_style_both);
        }

        final AlertDialog.Builder gridEditBuilder = new AlertDialog.Builder(
                super.a_3);
        gridEditBuilder.setTitle(

                context
                        .getString(R.String.edit_grid));
        gridEditBuilder.setView(editGridDialog);
        gridEditBuilder.setPositiveButton(

                context
                        .getString(R.String.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An unparsable spacing falls back to the live grid spacing. A value shown
                        // in feet is turned into meters first, so the stored spacing is always
                        // meters: 30 ft gives 9.144 m.
                        double scale = parseScaleValue(gridSpacingEdit,
                                gridLines.f());
                        String unit = unitsButton.getText().toString();
                        if (unit
                                .equals(Span.FOOT
                                        .getPlural())) {
                            scale = SpanUtilities
                                    .convert(scale,
                                            Span.FOOT,
                                            Span.METER);
                        }
                        // The color picked with alpha goes through capturePresenter.a before it is
                        // stored and applied.
                        int gridColor = capturePresenter
                                .a(gridColorButton
                                        .getColorWithAlpha(true));

                        // The preferences and the live grid are both updated, so the change is
                        // visible at once and survives a restart.
                        SharedPreferences.Editor editor = editorPrefs
                                .edit();
                        editor.putFloat("grg_grid_spacing", (float) scale);
                        editor.putInt("grg_grid_color", gridColor);
                        editor.putBoolean("grg_grid_labels",
                                showLabels.isChecked());
                        int labelStyleVal = labelStyleGroup
                                .getCheckedRadioButtonId();
                        String label;
                        if (labelStyleVal == R.Id.label_style_mgrs) {
                            label = "mgrs";
                        } else if (labelStyleVal == R.Id.label_style_abc123) {
                            label = "abc123";
                        } else {
                            label = "both";
                        }
                        editor.putString("grg_builder_grid_style", label);
                        editor.apply();
                        gridLines.a(gridColor);
                        gridLines.a(scale);
                        gridLines.a(showLabels.isChecked());

                        // Additional labels are stored through d.b, separately from the editor
                        // batch above.
                        com.galdetix.android.imagecapture.d.b(
                                "grg_builder_additional_labels",
                                additionalLabels
                                        .isChecked());
                        m();
                    }
                });
        gridEditBuilder.setNegativeButton(

                context
                        .getString(R.String.cancel),
                null);
        // The dialog is shown before the color button is set up and the spacing field filled, so
        // those steps act on views that are already laid out.
        gridEditBuilder.show();
        gridColorButton.setup(R.String.grid_color,
                capturePresenter.a(gridLines.c()), gridAlphaSeek);
        Span scaleUnit = Span.METER;
        String units = editorPrefs.getString("grg_grid_units",
                scaleUnit.getPlural());
        // The spacing is shown in the saved display unit: 100 m with feet saved shows "328.1",
        // with one decimal place.
        double altScale = gridSpacing;
        if (units
                .equals(Span.FOOT.getPlural())) {
            scaleUnit = Span.FOOT;
            altScale = SpanUtilities.convert(gridSpacing,
                    Span.METER, Span.FOOT);
        }

        gridSpacingEdit.setText(String
                .format(LocaleUtil.getCurrent(),
                        "%.1f",
                        altScale));
        unitsButton.setText(units.toLowerCase());
        // Each press swaps between feet and meters, converts the field's current value (10 m
        // becomes 32.8 ft), and saves the new display unit at once, even if the dialog is then
        // cancelled.
        unitsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double scale = parseScaleValue(gridSpacingEdit,
                        gridLines.f());
                String unit = unitsButton.getText().toString();
                Span scaleUnit;
                if (unit
                        .equals(Span.FOOT.getPlural())) {
                    scaleUnit = Span.METER;
                    unit = scaleUnit
                            .getPlural();
                    scale = SpanUtilities.convert(scale, Span.FOOT,
                            scaleUnit);
                } else {
                    scaleUnit = Span.FOOT;
                    unit = scaleUnit
                            .getPlural();
                    scale = SpanUtilities.convert(scale, Span.METER,
                            scaleUnit);
                }
                editorPrefs.edit().putString("grg_grid_units", unit)
                        .apply();
                gridSpacingEdit.setText(String
                        .format(LocaleUtil
                                .getCurrent(),
                                "%.1f", scale));
                unitsButton.setText(unit.toLowerCase());

            }
        });
    }

    /**
     * Sync the position preferences, position layouts and radio buttons with
     * the current info style.
     */
    private void refreshInfoStyle() {
        String theme = (String) GrgBuilderPrefs.getPref("img_cap_theme");
        String infoStyle = (String) GrgBuilderPrefs
                .getPref("img_cap_info_style");
        // Info and point list positions are stored as preference values, and this method rewrites
        // them to fit the current style before updating the radios.
        int info = (int) GrgBuilderPrefs.getPref("grg_builder_info_pos");
        int pointList;
        // In box style the point list value starts from the info position, not from its own
        // preference.
        if (infoStyle.equals("box")) {
            pointList = info;
        } else {
            pointList = (int) GrgBuilderPrefs
                    .getPref("grg_builder_point_list_pos");
        }
        int compass = (int) GrgBuilderPrefs
                .getPref("grg_builder_compass_pos");

        // Box style: point list values 6 to 9 map down to 0 to 3, banner info values become
        // corners, top (4) to 0 and bottom (5) to 2. Only the box position layout stays visible.
        if (infoStyle.equals("box")) {
            switch (pointList) {
                case 6:
                    pointList = 0;
                    break;
                case 7:
                    pointList = 1;
                    break;
                case 8:
                    pointList = 2;
                    break;
                case 9:
                    pointList = 3;
                    break;
            }
            switch (info) {
                case 4:
                    info = 0;
                    break;
                case 5:
                    info = 2;
                    break;

            }

            bannerPosLayout.setVisibility(View.GONE);
            boxPosLayout.setVisibility(View.VISIBLE);
            pointListBannerLayout.setVisibility(View.GONE);

        } else if (infoStyle.equals("banner")) {

            // Banner style: point list corners 0 to 3 map up to 6 to 9, and the info corners fold
            // onto the banner: 0 or 1 become top (4), 2 or 3 become bottom (5).
            switch (pointList) {
                case 0:
                    pointList = 6;
                    break;
                case 1:
                    pointList = 7;
                    break;
                case 2:
                    pointList = 8;
                    break;
                case 3:
                    pointList = 9;
                    break;
            }
            switch (info) {
                case 0:
                case 1:
                    info = 4;
                    break;
                case 2:
                case 3:
                    info = 5;
                    break;

            }

            // Banner style shows the banner position layout and the point list corner layout, and
            // hides the box layout.
            bannerPosLayout.setVisibility(View.VISIBLE);
            boxPosLayout.setVisibility(View.GONE);
            pointListBannerLayout.setVisibility(View.VISIBLE);
        }

        // An unset info position (-1) falls back to 0, the first box corner.
        if (info == -1)
            info = 0;
        com.galdetix.android.imagecapture.d.b("grg_builder_info_pos", info);

        // The values 4 and 5 are banner positions, never point list ones, so they are not written
        // to the point list preference.
        if (pointList != 5 && pointList != 4)
            com.galdetix.android.imagecapture.d
                    .b("grg_builder_point_list_pos", pointList);

        // Sync up the setting for the compass
        syncCompassSelection(true);

        // Each radio is checked if its mapped value matches the stored info, point list or compass
        // position or the theme. Radios are only checked here, never unchecked.
        for (int i = 0; i < 14; i++) {
            if (radioButtons[i] == null) {
                Log.w(LOG_TAG, "Radio button[" + i + "] is null!");
                continue;

            }

            // The listener is detached while checking so that setChecked does not run
            // applyInfoPosition and m() for each button; it is reattached right after.
            radioButtons[i].setOnCheckedChangeListener(null);
            if (infoPosition(i) == info
                    || pointListPosition(i) == pointList
                    || compassPosition(i) == compass
                    || theme.equals(themeName(i))) {
                radioButtons[i].setChecked(true);
            }

            radioButtons[i].setOnCheckedChangeListener(radioCheckListener);
        }

    }

    /**
     * Sets the file name that will be used when the append to pdf option is
     * valid.
     *
     * @param name
     */
    private void setAppendFileName(final String name, final View view) {

        try {
            // The dialog context has to be an Activity for runOnUiThread. A null context returns
            // quietly, and a failed cast is caught and logged below.
            Activity activity = (Activity) super.a_3;
            if (activity == null) {
                return;
            }

            // The passed view is the append_file TextView itself, and findViewById on a view
            // returns that view when the id matches.
            final TextView tv = view.findViewById(
                    R.Id.append_file);

            if (tv == null) {
                return;
            }

            // Posted with runOnUiThread so the text change happens on the UI thread, whichever
            // thread the picker callback runs on.
            activity.runOnUiThread(
                    () -> tv.setText(name));

        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to set the filename on the dialog.", e);
        }
    }

    /**
     * Process the capture (i.e. draw overlays, etc..), reporting progress
     * to the given dialog.
     *
     * @param capture
     * @param progressDialog
     */
    private void processCaptureImage(j capture,
            ProgressDialog progressDialog, int progressOffset) {
        // progressOffset is where this pass starts on the shared bar (0, e(), 2 x e()).
        capture.a(capturePresenter, new ProgressUpdateListener(this,
                progressDialog, progressOffset));
    }

    /**
     * Create a label from a span's singular and abbreviated form.
     */
    private String spanLabel(Span unit) {
        // Joins the singular name and the abbreviation, for example a span with singular "meter"
        // and abbreviation "m" gives "meter (m)". The scale editor stores this label as
        // unit_of_measure when none is set.
        return unit.getSingular() + " (" + unit.getAbbrev() + ")";
    }

    /**
     * Apply the given option when the corresponding checkbox is changed.
     */
    private void onOptionChanged(int option, boolean val) {
        // Option 0 is the imagery toggle. With imagery the format becomes ".jpg" and
        // img_cap_imagery_color is reset to 0; without it the format becomes ".png".
        // img_cap_imagery is then stored either way.
        if (option == 0) {
            if (val) {
                com.galdetix.android.imagecapture.d
                        .b("img_cap_format", ".jpg");
                com.galdetix.android.imagecapture.d
                        .b("img_cap_imagery_color", 0);
            } else
                com.galdetix.android.imagecapture.d
                        .b("img_cap_format", ".png");
            com.galdetix.android.imagecapture.d.b(
                    "img_cap_imagery", val);
        } else if (option == 2) {
            // Option 2, the point list, cannot be turned on without visible markers. A toast
            // explains why, and the box is unchecked again. That setChecked(false) comes back
            // through the listener as false and ends here too, with no second toast.
            if (!capturePresenter.hasVisibleMarkers()) {
                if (val)
                    showToast(context
                            .getString(R.String.point_list_empty));
                val = false;
                // The preference is not written in this branch, so a stored true survives.
                // bindViews applies the same marker check when it reads it.
                checkBoxes[option].setChecked(
                        val);
            } else {
                com.galdetix.android.imagecapture.d
                        .b(prefKeyForOption(option),
                                val);
            }
            // The edit button follows the final value, so the point list editor stays disabled
            // while there are no markers.
            if (editButtons[option] != null)
                editButtons[option]
                        .setEnabled(
                                val);
        } else {
            if (editButtons[option] != null)
                editButtons[option]
                        .setEnabled(
                                val);
            // Every other option stores a plain boolean under its prefKeyForOption key and enables
            // or disables its edit button, where one exists.
            com.galdetix.android.imagecapture.d.b(
                    prefKeyForOption(option), val);
        }
        // m() runs after every option change, including the refused point list case.
        m();
    }

    /**
     * Split the capture image into a set of separate bitmaps based on the
     * selected tiling size preference.
     *
     * @param capture
     * @return
     */
    private Bitmap[][] splitIntoTiles(j capture) {
        // Tile size starts from how many preference-sized pages fit across and down the capture.
        int width = capture.getWidth(), height = capture.getHeight();
        int maxTilesX, maxTilesY;
        // When d.b() is true, the height preference divides the width and the width preference
        // divides the height, swapping the page roles.
        if (com.galdetix.android.imagecapture.d.b()) {
            maxTilesX = width
                    / (int) GrgBuilderPrefs
                            .getPref("com.galdetix.android.grgbuilder.height");
            maxTilesY = height
                    / (int) GrgBuilderPrefs
                            .getPref("com.galdetix.android.grgbuilder.width");
        } else {
            maxTilesX = width
                    / (int) GrgBuilderPrefs
                            .getPref("com.galdetix.android.grgbuilder.width");
            maxTilesY = height
                    / (int) GrgBuilderPrefs
                            .getPref("com.galdetix.android.grgbuilder.height");
        }

        // The tile size is the number of whole pages that fit times the per-page JPEG size.
        // Example: a 3000 x 2000 capture with 1000 x 1000 pages gives 3 x 2 pages; with 500 x 500
        // JPEG pages the tiles are 1500 x 1000.
        int jpegWidth = maxTilesX
                * (int) GrgBuilderPrefs
                        .getPref("com.galdetix.android.grgbuilder.jpeg_width");
        int jpegHeight = maxTilesY
                * (int) GrgBuilderPrefs
                        .getPref("com.galdetix.android.grgbuilder.jpeg_height");

        // A remainder adds one more, narrower or shorter, column or row: a width of 3200 with
        // 1500-wide tiles gives 2 + 1 = 3 columns, the last only 200 wide.
        int extraCol = width % jpegWidth > 0 ? 1 : 0;
        int extraRow = height % jpegHeight > 0 ? 1 : 0;
        int cols = width / jpegWidth + extraCol;
        int rows = height / jpegHeight + extraRow;
        Bitmap[][] ret = new Bitmap[rows][cols];
        // The grid is filled unless both counts are zero. The loops step by the tile size from the
        // top-left corner, so ret[row][col] lines up with the counts computed above.
        if (cols != 0 || rows != 0) {
            int row = 0;
            for (int y = 0; y < height; y += jpegHeight) {
                int col = 0;
                for (int x = 0; x < width; x += jpegWidth) {
                    // Edge tiles are clipped to the remaining width and height, so no tile reaches
                    // past the capture.
                    int tileWidth = Math.min(jpegWidth, width - x);
                    int tileHeight = Math.min(jpegHeight, height - y);
                    ret[row][col] = capture.a(x, y, tileWidth, tileHeight);
                    col++;
                }
                row++;
            }
        }
        return ret;
    }

    // Keeps the compass from sharing a corner with the info box or the point list,
    // moving the compass when called from the info options, otherwise moving the other item.
    private void syncCompassSelection(boolean fromTopLevelInfoDialog) {
        // Nothing is rearranged while the presenter reports active widgets.
        if (capturePresenter.hasActiveWidgets()) {
            return;
        }
        String infoStyle = (String) GrgBuilderPrefs
                .getPref("img_cap_info_style");
        int info = (int) GrgBuilderPrefs.getPref("grg_builder_info_pos");
        int pointList = (int) GrgBuilderPrefs
                .getPref("grg_builder_point_list_pos");
        int compass = (int) GrgBuilderPrefs
                .getPref("grg_builder_compass_pos");

        // In banner style the check compares the point list corner with the compass, and the
        // method returns after it without looking at the info position.
        if (infoStyle.equals("banner")) {
            // Point list 6 is the top-right corner radio and compass 1 the right compass radio, so
            // both sit top right. From the info options the compass moves left (radio 10);
            // otherwise the point list moves to top left (7).
            if (pointList == 6 && compass == 1) {
                //compass is to the right
                if (fromTopLevelInfoDialog) {
                    com.galdetix.android.imagecapture.d.b("grg_builder_compass_pos",
                            compassPosition(10));
                    radioButtons[10].setChecked(true);

                } else {
                    // Only the preference changes here; refreshInfoStyle or the next redraw shows
                    // it, since no radio is checked in this branch.
                    com.galdetix.android.imagecapture.d.b("grg_builder_point_list_pos",
                            pointListPosition(7));
                }

            } else if (pointList == 7 && compass == 0) {
                //Compass is to the left
                if (fromTopLevelInfoDialog) {
                    com.galdetix.android.imagecapture.d.b("grg_builder_compass_pos",
                            compassPosition(11));
                    radioButtons[11].setChecked(true);

                } else {
                    com.galdetix.android.imagecapture.d.b("grg_builder_point_list_pos",
                            pointListPosition(6));
                }

            }
            return;
        }

        //InfoBox UI is being used
        if (info == 0 && compass == 1) {
            //compass is to the right
            if (fromTopLevelInfoDialog) {
                com.galdetix.android.imagecapture.d.b("grg_builder_compass_pos",
                        compassPosition(10));
                radioButtons[10].setChecked(true);
            } else {
                // In box style, info 0 (top right) meets compass 1 (right), and when the compass
                // was just chosen the info box moves to corner 1 (top left). The mirror case below
                // moves it back to corner 0.
                com.galdetix.android.imagecapture.d.b("grg_builder_info_pos",
                        infoPosition(1));
            }

        } else if (info == 1 && compass == 0) {
            //compass is to the left
            if (fromTopLevelInfoDialog) {
                com.galdetix.android.imagecapture.d.b("grg_builder_compass_pos",
                        compassPosition(11));
                radioButtons[11].setChecked(true);
            } else {
                com.galdetix.android.imagecapture.d.b("grg_builder_info_pos",
                        infoPosition(0));
            }
        }

    }

    /**
     * Listener that is applied to the radio buttons and check boxes of the
     * capture options.
     */
    private final CompoundButton.OnCheckedChangeListener radioCheckListener = new CompoundButton.OnCheckedChangeListener() {
        // Checking radios[10] or radios[11] inside syncCompassSelection comes back here while this
        // listener is attached, storing that compass position and calling
        // syncCompassSelection(false), which then finds no clash.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Maps the button to its array index. An unknown button is ignored.
            int option = buttonIndex(buttonView);

            if (option == -1)
                return;

            // Only a radio turning on is handled. The unchecks made below come back here with
            // isChecked false and are ignored.
            if (buttonView instanceof RadioButton && isChecked) {
                // Apply the information position when the radio buttons change

                // If info was selected, set the other info positions to false
                if (infoPosition(option) != -1) {
                    // Other info radios are unchecked by hand. Each of those unchecks calls this
                    // listener again with isChecked false, which the guard above ignores.
                    for (int i = 0; i < 14; i++) {
                        // Uncheck any other info position.
                        if (radioButtons[i] == buttonView)
                            continue;
                        if (infoPosition(i) != -1) {
                            radioButtons[i].setChecked(false);
                        }
                    }
                }

                // If point list was selected, set the other point list positions to false
                if (pointListPosition(option) != -1) {
                    for (int i = 0; i < 14; i++) {
                        // Uncheck any other point list position.
                        if (radioButtons[i] == buttonView)
                            continue;
                        if (pointListPosition(i) != -1) {
                            radioButtons[i].setChecked(false);
                        }
                    }
                }

                // Compass and theme radios skip both loops and go straight to applyInfoPosition.
                applyInfoPosition(option);
            } else if (buttonView instanceof CheckBox) {
                // A checkbox reports both on and off changes, unlike a radio.
                onOptionChanged(option, isChecked);
            }
        }
    };

    /**
     * Retrieve the radio button or check box index for the given button or -1 if it isn't valid.
     */
    private int buttonIndex(CompoundButton b) {
        // Radio and checkbox indexes overlap (0 to 7), but they are different objects, so each
        // button matches only in its own array. The caller tells the two apart with instanceof.
        for (int i = 0; i < 14; i++) {
            if (b == radioButtons[i]) {
                return i;
            }
        }
        for (int i = 0; i < 8; i++) {
            if (b == checkBoxes[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets the info position preference based on the provided radio
     * button index value.
     */
    private int infoPosition(int option) {
        // Info positions equal their radio index (0 to 5); any other index gives -1.
        switch (option) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
        }
        return -1;
    }

    /**
     * Gets the point list position preference based on the provided radio
     * button index value.
     */
    private int pointListPosition(int option) {
        // Point list positions also equal their radio index (6 to 9), which is why
        // refreshInfoStyle stores 6 to 9 in banner style.
        switch (option) {
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
        }
        return -1;
    }

    /**
     * Gets the compass position preference based on the provided radio
     * button index value.
     */
    private int compassPosition(int option) {
        // The compass value is not the index: radio 10 (left) is stored as 0 and radio 11 (right)
        // as 1.
        switch (option) {
            case 11:
                return 1;
            case 10:
                return 0;
        }
        return -1;
    }

    /**
     * Gets the theme name based on the provided radio
     * button index value.
     */
    private String themeName(int option) {
        // Only radios 12 and 13 carry a theme. refreshInfoStyle compares the stored theme with
        // this result through equals on the stored string, so the null from other indexes never
        // matches.
        switch (option) {
            case 12:
                return "light";
            case 13:
                return "dark";
        }
        return null;
    }

    /**
     * Skipped quietly when the button view or the presenter is missing. The stored color passes
     * through capturePresenter.a before it reaches the button.
     */
    private void setupColorButton(ColorButton cb, int titleId, String prefKey,
            SeekBar alphaSeek) {
        if (cb == null || capturePresenter == null)
            return;
        Object value = GrgBuilderPrefs.getPref(prefKey);
        // A missing or non-integer preference starts the button at opaque white.
        int colorValue = (value instanceof Integer) ? (Integer) value : Color.WHITE;
        cb.setup(titleId,
                capturePresenter.a(colorValue), alphaSeek);
    }

    /**
     * The same set-up without an alpha seek bar and with the generic set_color title, used for the
     * text color buttons.
     */
    private void setupDefaultColorButton(ColorButton cb, String prefKey) {
        setupColorButton(cb, R.String.set_color, prefKey, null);
    }

    /**
     * Retrieve the text preference key for the given index.
     */
    protected String textPrefKey(int index) {
        // Index 0 and any unknown index fall through to the font size key.
        switch (index) {
            case 1:
                return "img_cap_label_size";
            case 2:
                return "img_cap_icon_size";
            case 3:
                return "img_cap_line_weight";
        }
        return "img_cap_font_size";
    }

    /**
     * Check if the append pdf file name preference names an existing file
     * in the GRG Builder folder.
     *
     * @return true if the file exists, false for either prompt
     */
    final boolean appendFileExists() {
        // The plain prompt is never treated as a file name.
        if (GrgBuilderPrefs.getPref("grg_builder_append_to_pdf_file_name")
                .toString().equals(context.getString(R.String.append_file_prompt))) {
            return false;
        }
        // The scaled prompt is rebuilt with the current page size, so a prompt stored under an
        // earlier page size is not caught here and falls through to the exists check.
        if (GrgBuilderPrefs.getPref("grg_builder_append_to_pdf_file_name")
                .toString().equals(context.getString(R.String.scaled_append_file_prompt,
                        String.valueOf(GrgBuilderPrefs.getPref("grg_builder_page_size"))))) {
            return false;
        }
        // Names are looked up directly inside the GRG Builder folder, matching where
        // saveAllOutputs writes the appended PDF.
        return (new File(GrgBuilderPrefs.getGrgBuilderDir() + "/" + GrgBuilderPrefs
                .getPref("grg_builder_append_to_pdf_file_name")).exists());
    }

    /**
     * Determine if current PDF size and custom page sizes are matching
     *
     * @param filePath
     * @return boolean type
     *
     */
    private static boolean hasMatchingPageSize(String filePath) {
        // match starts false, so a file without metadata or keywords, or one that fails to open,
        // counts as a mismatch.
        PdfDocument pdfDocument = null;
        boolean match = false;
        String currentPageSize = String
                .valueOf(GrgBuilderPrefs.getPref("grg_builder_page_size"));
        try {
            pdfDocument = new PdfDocument(filePath);
            Map<String, String> fileMetaData = pdfDocument.getMetadata();
            if (fileMetaData != null && !fileMetaData.isEmpty()) {
                String keywords = fileMetaData
                        .get("Keywords");
                if (keywords != null && !keywords.isEmpty()) {
                    // A substring test on the Keywords entry: page size "A4" matches keywords
                    // containing "A4". For "Custom" the custom page size summary is searched for
                    // instead.
                    if (keywords
                            .contains(GrgBuilderPrefs
                                    .getPref("grg_builder_page_size").equals("Custom")
                                            ? GrgBuilderPrefs.getPageSizeSummary()
                                            : currentPageSize)) {
                        match = true;
                    }
                }
            }

        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to determine if file is correct size.", e);
        } finally {
            // The document is closed in every case, including after an IOException.
            if (pdfDocument != null) {
                pdfDocument.close();
            }
        }
        return match;
    }

    /**
     * Show the file dialog and filter only PDFs for the selection of an
     * existing pdf to append the captures to.
     *
     * @param view
     */
    private void selectAppendFile(final View view) {
        // The picker starts in the GRG Builder folder and filters by APPEND_FILE_TYPES; only the
        // file name is kept, so the target has to stay in that folder.
        f.a(
                "Select File to Append",
                GrgBuilderPrefs.getGrgBuilderDir() + "/",
                APPEND_FILE_TYPES,
                new f.a() {
                    @Override
                    public void a(final File file) {

                        // A scaled map needs a PDF whose page size matches. A mismatch shows a
                        // toast and leaves the prompt as it was.
                        if (((boolean) GrgBuilderPrefs
                                .getPref("grg_builder_scaled_map"))) {
                            if (hasMatchingPageSize(file.getAbsolutePath())) {
                                setAppendFileName(file
                                        .getName(), view);
                            } else {
                                showToast(context.getString(
                                        R.String.scaled_append_file_wrong_size_message,
                                        file.getName()));
                            }
                        } else {
                            setAppendFileName(file.getName(),
                                    view);
                        }

                    }

                    // The no-argument callback does nothing, so the prompt keeps its previous
                    // text.
                    @Override
                    public void a() {
                    }
                },
                super.a_3, false);
    }

    /**
     * Ask the user to confirm redoing the capture. "Yes" redoes it, "No"
     * discards the capture and closes the dialog.
     */
    private void confirmRedoCapture() {
        // Yes and No both discard the capture and close the dialog n; only Yes then runs t. Cancel
        // keeps everything.
        AlertDialog.Builder redoCapture = new AlertDialog.Builder(
                super.a_3);
        redoCapture
                .setTitle(
                        context.getString(R.String.redo_capture));
        redoCapture
                .setMessage(context
                        .getString(R.String.redo_capture_msg));
        redoCapture
                .setPositiveButton(context
                        .getString(R.String.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Tile caches are deleted before the presenter's capture is
                                // cleared, in both branches.
                                GrgBuilderPrefs
                                        .deleteTileCaches();
                                capturePresenter.clearCapture();
                                if (n != null) {
                                    n.dismiss();
                                }
                                if (t != null) {
                                    t.run();
                                }
                            }
                        });
        redoCapture
                .setNeutralButton(context
                        .getString(R.String.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                GrgBuilderPrefs
                                        .deleteTileCaches();
                                capturePresenter.clearCapture();
                                // Only the No branch calls a() on the grid component, and it
                                // checks first that one exists.
                                e gridComp = GridLinesMapComponent
                                        .a();
                                if (gridComp != null) {
                                    gridComp.a();
                                }
                                if (n != null) {
                                    n.dismiss();
                                }

                            }
                        });
        redoCapture.setNegativeButton(
                context.getString(R.String.cancel), null);
        redoCapture.show();
    }

    /**
     * Redraw the capture and show the result.
     */
    private final anw redrawTask = new anw("GRGCaptureDialog-Redraw",
            new Runnable() {
                @Override
                public void run() {
                    // created records whether this run had to make captureBitmap, which tells the
                    // UI step below whether this is the first display.
                    final boolean created = captureBitmap == null;
                    if (captureBitmap == null) {
                        captureBitmap = capturePresenter
                                .a(capture);
                    }

                    // Each run draws on the bitmap that capturePresenter.a(captureBitmap) returns
                    // and leaves captureBitmap itself as drawn by the presenter.
                    final Bitmap bitmap = capturePresenter
                            .a(captureBitmap);

                    // Without imagery, the drawing surface is cleared to transparent so the
                    // preview shows the overlays alone, just as the save does.
                    if (!com.galdetix.android.imagecapture.d.a(
                            "img_cap_imagery",
                            true)) {
                        bitmap.setHasAlpha(true);
                        bitmap.eraseColor(Color.TRANSPARENT);
                    }

                    Canvas canvas = new Canvas(bitmap);
                    // When capturePresenter.a(canvas) returns false, nothing is shown and the
                    // bitmap is recycled right away.
                    if (capturePresenter
                            .a(canvas)) {
                        mapView.post(new Runnable() {
                            public void run() {
                                // The first redraw calls a(), a(bitmap) and then c(), the override
                                // below that sets up the grid and the button handlers. Later
                                // redraws only pass the new bitmap.
                                if (created) {
                                    a();
                                    a(bitmap);
                                    c();
                                } else
                                    a(bitmap);
                            }
                        });
                    } else
                        bitmap.recycle();
                }
            });

    /**
     * Pass the given image bounds to the GRG view while the dialog is showing.
     *
     * @param imageBounds
     */
    void updateImageBounds(final RectF imageBounds) {
        // d_2 is bound in b(), and any view type other than GRGView is ignored.
        if (super.d_2 == null
                || !(super.d_2 instanceof GRGView))
            return;
        // Posted to the UI thread and applied only while n is showing, so bounds that arrive after
        // the dialog has closed are dropped.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (n.isShowing())
                    ((GRGView) d_2)
                            .setImageBounds(imageBounds);
            }
        });
    }

    /**
     * Edit the aspects of the compass decoration.
     */
    void editCompass() {
        // Skipped with a toast when there is no presenter, like the other editors.
        if (capturePresenter == null) {
            showToast(
                    context.getString(R.String.edit_compass_fail));
            return;
        }

        View editCompassLayout = LayoutInflater.from(context).inflate(
                R.Layout.grg_capture_edit_compass, mapView, false);
        final RadioButton compassTypeTrueMag = editCompassLayout
                .findViewById(R.Id.compass_type_truemag);
        final RadioButton compassTypeFull = editCompassLayout
                .findViewById(R.Id.compass_type_full);
        final ColorButton compassColorButton = editCompassLayout
                .findViewById(R.Id.compass_color);

        // Any stored style other than "full" shows the true/magnetic option, and OK writes back
        // either "full" or "truemag".
        if (GrgBuilderPrefs.getPref("grg_builder_compass_style")
                .equals("full")) {
            compassTypeFull.setChecked(true);
        } else {
            compassTypeTrueMag.setChecked(true);
        }

        // Without an alpha seek bar the compass color is edited as is. OK stores getColor() passed
        // through capturePresenter.a.
        setupColorButton(compassColorButton, R.String.compass_color,
                "grg_builder_compass_color", null);

        final AlertDialog.Builder compassDialog = new AlertDialog.Builder(
                super.a_3);
        compassDialog.setTitle(
                context
                        .getString(R.String.edit_compass));
        compassDialog.setView(editCompassLayout);
        compassDialog
                .setPositiveButton(context
                        .getString(R.String.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Update the prefs
                                int compassColor = capturePresenter
                                        .a(compassColorButton
                                                .getColor());
                                com.galdetix.android.imagecapture.d.b(
                                        "grg_builder_compass_color",
                                        compassColor);
                                com.galdetix.android.imagecapture.d.b(
                                        "grg_builder_compass_style",
                                        compassTypeFull.isChecked() ? "full"
                                                : "truemag");
                                // Update the display
                                m();
                            }
                        });
        compassDialog.setNegativeButton(
                context.getString(R.String.cancel), null);
        compassDialog.show();
    }

    /**
     * Edit the aspects of the cross decoration.
     */
    void editCross() {
        // Cross editor: color with alpha and size. The values are stored only when OK is pressed.
        if (capturePresenter == null) {
            showToast(
                    context.getString(R.String.edit_cross_fail));
            return;
        }

        View editCross = LayoutInflater.from(context).inflate(R.Layout.cross_edit_dialog, mapView,
                false);
        final ColorButton crossColorButton = editCross.findViewById(
                R.Id.cross_color);
        final SeekBar crossAlpha = editCross.findViewById(
                R.Id.cross_alpha);
        final SeekBar crossSizeSeek = editCross.findViewById(
                R.Id.cross_size);
        final TextView crossSizeLabel = editCross.findViewById(
                R.Id.cross_size_label);
        final AlertDialog.Builder crossDialog = new AlertDialog.Builder(
                super.a_3);
        crossDialog.setTitle(
                context.getString(R.String.edit_cross));
        crossDialog.setView(editCross);
        crossDialog.setPositiveButton(
                context.getString(R.String.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Update the prefs
                        com.galdetix.android.imagecapture.d.b(
                                "grg_builder_cross_color",
                                capturePresenter
                                        .a(crossColorButton
                                                .getColorWithAlpha(true)));
                        // The size is stored as at least 1, so a seek bar at 0 still draws a
                        // one-unit cross. The label below shows the same minimum.
                        com.galdetix.android.imagecapture.d.b("grg_builder_cross_size",
                                Math.max(1, crossSizeSeek.getProgress()));
                        // Update the display
                        m();
                    }
                });
        crossDialog.setNegativeButton(
                context.getString(R.String.cancel), null);
        // The dialog is shown before the color button and the seek bar are set up from
        // preferences.
        crossDialog.show();

        setupColorButton(crossColorButton, R.String.cross_color,
                "grg_builder_cross_color", crossAlpha);
        int crossSize = (int) GrgBuilderPrefs.getPref(
                "grg_builder_cross_size");
        crossSizeLabel.setText(String.valueOf(crossSize));
        // setProgress runs before the listener is attached, so the label is set directly on the
        // line above rather than through the listener.
        crossSizeSeek.setProgress(crossSize);
        crossSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                crossSizeLabel.setText(String.valueOf(Math.max(1, progress)));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Edit the aspects of the information decoration (infobox or banner).
     */
    void editInfo() {
        // Info editor: metadata text, per-field colors, box or banner style and text alignment.
        // Everything is stored when OK is pressed.
        if (capturePresenter == null) {
            showToast(
                    context.getString(R.String.edit_info_fail));
            return;
        }

        View editInfoLayout = LayoutInflater.from(context).inflate(
                R.Layout.grg_capture_edit_info, mapView, false);
        final EditText titleEdit = editInfoLayout.findViewById(
                R.Id.edit_info_title);
        final EditText locEdit = editInfoLayout.findViewById(
                R.Id.edit_info_location);
        final EditText dateEdit = editInfoLayout.findViewById(
                R.Id.edit_info_date);
        final EditText classEdit = editInfoLayout.findViewById(
                R.Id.edit_info_class);
        final RadioGroup styleGroup = editInfoLayout.findViewById(
                R.Id.edit_info_style);
        final RadioButton infoBox = editInfoLayout.findViewById(
                R.Id.info_style_box);
        final RadioButton infoBanner = editInfoLayout.findViewById(
                R.Id.info_style_banner);

        final RadioGroup textAlignGroup = editInfoLayout.findViewById(
                R.Id.edit_info_talign);
        final RadioButton talignLeft = editInfoLayout.findViewById(
                R.Id.edit_info_talign_left);
        final RadioButton talignCenter = editInfoLayout.findViewById(
                R.Id.edit_info_talign_center);
        final RadioButton talignRight = editInfoLayout.findViewById(
                R.Id.edit_info_talign_right);

        // The fields start from the presenter's current metadata, r() for location and q() for
        // date, and OK hands all four back through setMetadata.
        titleEdit.setText(capturePresenter.getTitle());
        locEdit.setText(capturePresenter
                .r());
        dateEdit.setText(capturePresenter
                .q());
        classEdit.setText(capturePresenter.getClassification());
        final ColorButton titleColorButton = editInfoLayout.findViewById(
                R.Id.edit_info_title_color);
        setupDefaultColorButton(titleColorButton,
                "img_cap_title_color");
        final ColorButton locColorButton = editInfoLayout.findViewById(
                R.Id.edit_info_location_color);
        setupDefaultColorButton(locColorButton,
                "img_cap_location_color");
        final ColorButton dateColorButton = editInfoLayout.findViewById(
                R.Id.edit_info_date_color);
        setupDefaultColorButton(dateColorButton,
                "img_cap_date_color");
        final ColorButton classColorButton = editInfoLayout.findViewById(
                R.Id.edit_info_class_color);
        setupDefaultColorButton(classColorButton,
                "img_cap_classification_color");
        final TextView crossLabel = editInfoLayout.findViewById(
                R.Id.edit_info_cross);
        // The cross label copies the cross color at full opacity: 0x80FF0000 becomes 0xFFFF0000.
        // With no cross shown, the label is hidden.
        if ((boolean) GrgBuilderPrefs.getPref("grg_builder_show_cross")) {
            crossLabel
                    .setTextColor(((int) GrgBuilderPrefs.getPref("grg_builder_cross_color") & 0x00ffffff)
                            | 0xff000000);
        } else {
            crossLabel.setVisibility(View.GONE);
        }

        // Attached before the style radios are checked below, so the initial check already enables
        // or disables the alignment radios; alignment is only offered for the box style.
        styleGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        boolean infoBox = checkedId == R.Id.info_style_box;
                        talignLeft.setEnabled(infoBox);
                        talignCenter.setEnabled(infoBox);
                        talignRight.setEnabled(infoBox);
                    }
                });

        TableRow infoStyleRow = editInfoLayout.findViewById(
                R.Id.row_info_style);
        // A scaled map forces the box style and hides the style row, so OK always stores "box" in
        // that case.
        if ((boolean) GrgBuilderPrefs
                .getPref("grg_builder_scaled_map")) {
            infoBox.setChecked(true);
            if (infoStyleRow != null) {
                infoStyleRow.setVisibility(View.GONE);
            }
        } else {
            if (infoStyleRow != null) {
                infoStyleRow.setVisibility(View.VISIBLE);

            }

            if (GrgBuilderPrefs.getPref("img_cap_info_style").equals("box")) {
                infoBox.setChecked(true);
            } else {
                infoBanner.setChecked(true);
            }
        }

        // The alignment is stored as a Paint.Align ordinal. An out-of-range value falls back to 0,
        // which is LEFT.
        int textAlign = (int) GrgBuilderPrefs.getPref(
                "img_cap_info_talign");
        final Paint.Align[] aligns = Paint.Align.values();
        // Example: a stored value of 5 is out of range and shows left, and OK then writes LEFT
        // unless another radio is chosen.
        if (textAlign < 0 || textAlign >= aligns.length)
            textAlign = 0;
        switch (aligns[textAlign]) {
            case CENTER:
                talignCenter.setChecked(true);
                break;
            case RIGHT:
                talignRight.setChecked(true);
                break;
            default:
                talignLeft.setChecked(true);
                break;
        }

        final AlertDialog.Builder infoDialog = new AlertDialog.Builder(
                super.a_3);
        infoDialog.setTitle(
                context.getString(R.String.edit_info));
        infoDialog.setView(editInfoLayout);
        infoDialog.setPositiveButton(
                context.getString(R.String.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Update the prefs
                        capturePresenter
                                .setMetadata(titleEdit.getText()
                                        .toString(),
                                        locEdit
                                                .getText()
                                                .toString(),
                                        dateEdit.getText()
                                                .toString(),
                                        classEdit
                                                .getText()
                                                .toString());

                        // Read the selected style
                        boolean isBanner = infoBanner
                                .isChecked();
                        String style = isBanner ? "banner"
                                : "box";

                        // Left is the default when neither center nor right is checked.
                        int newTalign = Paint.Align.LEFT.ordinal();
                        int sel = textAlignGroup
                                .getCheckedRadioButtonId();
                        if (sel == R.Id.edit_info_talign_center) {
                            newTalign = Paint.Align.CENTER
                                    .ordinal();
                        } else if (sel == R.Id.edit_info_talign_right) {
                            newTalign = Paint.Align.RIGHT
                                    .ordinal();
                        }

                        // All style, alignment and color changes go out in one batch, then
                        // refreshInfoStyle re-maps the stored positions for a box/banner switch
                        // before m().
                        SharedPreferences.Editor editor = com.galdetix.android.imagecapture.d
                                .a()
                                .edit();

                        editor.putInt("img_cap_info_talign", newTalign);
                        editor.putString("img_cap_info_style", style);
                        editor.putInt(
                                "img_cap_title_color",
                                capturePresenter
                                        .a(titleColorButton
                                                .getColor()));
                        editor.putInt("img_cap_location_color",
                                capturePresenter.a(locColorButton.getColor()));
                        editor.putInt(
                                "img_cap_date_color",
                                capturePresenter
                                        .a(dateColorButton
                                                .getColor()));
                        editor.putInt("img_cap_classification_color",
                                capturePresenter.a(classColorButton.getColor()));

                        editor.apply();
                        refreshInfoStyle();
                        m();
                    }
                });
        infoDialog.setNegativeButton(
                context.getString(R.String.cancel), null);
        infoDialog.show();
    }

    /**
     * Point list editor: text alignment, text color and which markers are listed. A missing
     * presenter shows a toast instead.
     */
    void editPointList() {
        if (capturePresenter == null) {
            showToast(context.getString(R.String.point_list_fail));
            return;
        }

        View editPointListLayout = LayoutInflater.from(context).inflate(
                R.Layout.grg_capture_edit_pointlist,
                mapView, false);
        final RadioGroup textAlignGroup = editPointListLayout.findViewById(
                R.Id.edit_ptlist_talign);
        final RadioButton talignLeft = editPointListLayout.findViewById(
                R.Id.edit_ptlist_talign_left);
        final RadioButton talignCenter = editPointListLayout.findViewById(
                R.Id.edit_ptlist_talign_center);
        final RadioButton talignRight = editPointListLayout.findViewById(
                R.Id.edit_ptlist_talign_right);
        final ColorButton textColorButton = editPointListLayout.findViewById(
                R.Id.edit_ptlist_title_color);
        setupDefaultColorButton(textColorButton,
                "grg_point_list_text_color");

        // Same ordinal scheme and LEFT fallback as the info editor, under the point list's own
        // key.
        int textAlign = (int) GrgBuilderPrefs.getPref(
                "grg_point_list_talign");
        final Paint.Align[] aligns = Paint.Align.values();
        if (textAlign < 0 || textAlign >= aligns.length)
            textAlign = 0;
        switch (aligns[textAlign]) {
            case CENTER:
                talignCenter.setChecked(true);
                break;
            case RIGHT:
                talignRight.setChecked(true);
                break;
            default:
                talignLeft.setChecked(true);
                break;
        }

        RecyclerView pointListview = editPointListLayout.findViewById(
                R.Id.pointListView);

        pointListview.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL,
                false));
        // The adapter gets the presenter's locations, the listed markers and the drawn markers,
        // and it tracks additions, removals and the final selection.
        final PointListAdapter pointListAdapter = new PointListAdapter(context,
                capturePresenter.getLocations(), capturePresenter.getListedMarkers(),
                capturePresenter.getDrawnMarkers());
        pointListview.setAdapter(pointListAdapter);
        DividerItemDecoration divider = new DividerItemDecoration(
                pointListview.getContext(), RecyclerView.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context, R.Drawable.horizontal_divider));
        pointListview.addItemDecoration(divider);
        final AlertDialog.Builder editPointListBuilder = new AlertDialog.Builder(
                super.a_3);

        editPointListBuilder.setTitle("Edit Point List");
        editPointListBuilder.setView(editPointListLayout);
        editPointListBuilder.setPositiveButton(
                context.getString(R.String.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        int newTalign = Paint.Align.LEFT.ordinal();

                        int textAlignGroupRBId = textAlignGroup
                                .getCheckedRadioButtonId();
                        if (textAlignGroupRBId == R.Id.edit_ptlist_talign_center) {
                            newTalign = Paint.Align.CENTER
                                    .ordinal();
                        } else if (textAlignGroupRBId == R.Id.edit_ptlist_talign_right) {
                            newTalign = Paint.Align.RIGHT
                                    .ordinal();
                        }

                        SharedPreferences.Editor editor = com.galdetix.android.imagecapture.d
                                .a()
                                .edit();

                        editor.putInt("grg_point_list_talign", newTalign);
                        editor.putInt(
                                "grg_point_list_text_color",
                                capturePresenter
                                        .a(textColorButton
                                                .getColor()));
                        editor.apply();
                        refreshInfoStyle();

                        // Removals are applied before additions, and each change is made only if
                        // the marker's listed state really differs, so nothing is removed twice or
                        // added twice.
                        List<am> addedMarkers = pointListAdapter.getAddedMarkers();
                        List<am> removedMarkers = pointListAdapter.getRemovedMarkers();

                        if (!removedMarkers.isEmpty()) {
                            for (am marker : removedMarkers) {
                                if (capturePresenter.getListedMarkers().contains(marker)) {
                                    capturePresenter.removePointListMarker(marker);
                                }
                            }

                        }

                        if (!addedMarkers.isEmpty()) {
                            for (am marker : addedMarkers) {
                                if (!capturePresenter.getListedMarkers().contains(marker)) {
                                    capturePresenter.addPointListMarker(marker);
                                }
                            }
                        }

                        // The adapter's selection then becomes the listed set, replacing whatever
                        // the add and remove calls left.
                        capturePresenter.setListedMarkers(pointListAdapter
                                .getSelectedMarkers());

                        m();

                    }
                });
        editPointListBuilder.setNegativeButton(
                context.getString(R.String.cancel), null);
        editPointListBuilder.show();
    }

    /**
     * Scale bar editor: range and segment length in a chosen unit, plus map-range or cell-range
     * style, checked against the map size u() when OK is pressed.
     */
    void editMapScale() {

        if (capturePresenter == null) {
            showToast(context.getString(R.String.edit_scale_bar_fail));
            return;
        }

        final View editMapScaleLayout = LayoutInflater.from(context).inflate(
                R.Layout.grg_capture_edit_mapscale,
                mapView, false);

        // The spinner labels come from the scale_unit_labels string array, and the stored
        // unit_of_measure has to match one of them exactly for the selection below to find it.
        final Resources res = context.getResources();
        final Spinner unitSpinner = editMapScaleLayout.findViewById(
                R.Id.scale_unit_spinner);

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context,
                R.Layout.spinner_text_view,
                res.getStringArray(R.Array.scale_unit_labels));

        // Specify the layout to use when the list of choices appears
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        unitSpinner.setAdapter(spinnerAdapter);

        final RadioGroup scaleTypeGroup = editMapScaleLayout
                .findViewById(R.Id.scale_type);
        final RadioButton mapRangeButton = editMapScaleLayout
                .findViewById(R.Id.scale_type_map_range);
        final RadioButton cellRangeButton = editMapScaleLayout
                .findViewById(R.Id.scale_type_cell_range);
        final EditText scaleEdit = editMapScaleLayout.findViewById(
                R.Id.edit_map_scale);
        final EditText segsEdit = editMapScaleLayout
                .findViewById(R.Id.edit_map_scale_segs);
        final TextView unitText = editMapScaleLayout
                .findViewById(R.Id.edit_map_scale_unit);
        final TextView segsUnitText = editMapScaleLayout
                .findViewById(R.Id.edit_map_scale_segs_unit);

        // Update the fields
        unitSpinner
                .setOnItemSelectedListener(new ap() {
                    public void onItemSelected(AdapterView<?> parent,
                            View view,
                            int pos, long id) {
                        // The new unit comes from the spinner label and the old one from the
                        // unit_of_measure preference, which this listener rewrites at the end, so
                        // consecutive changes convert step by step.
                        String unit = capturePresenter.extractUnitAbbrev(
                                unitSpinner.getSelectedItem().toString());
                        Span newUnit = Span
                                .findFromAbbrev(unit);
                        Span oldUnit = Span
                                .findFromAbbrev(capturePresenter
                                        .extractUnitAbbrev(GrgBuilderPrefs
                                                .getPref("unit_of_measure")
                                                .toString()));
                        // The map-size hint is redrawn in the new unit: a 1000 m map shown in feet
                        // reads "/ 3281 ft".
                        unitText.setText(String.format(LocaleUtil.getCurrent(),
                                "/ %.0f %s",
                                SpanUtilities.convert(capturePresenter.u(),
                                        Span.METER, newUnit),
                                unit));
                        segsUnitText.setText(unit);
                        // Both working values are converted. Example: a 500 m range becomes 1640.4
                        // ft.
                        scaleRange = SpanUtilities.convert(scaleRange, oldUnit,
                                newUnit);
                        scaleSegment = SpanUtilities.convert(scaleSegment,
                                oldUnit,
                                newUnit);
                        // Neither value may exceed the map size in the new unit, and the segment
                        // is also held at 1 or more.
                        if (scaleRange > SpanUtilities.convert(
                                capturePresenter.u(), Span.METER,
                                newUnit)) {
                            scaleRange = SpanUtilities.convert(
                                    capturePresenter.u(),
                                    Span.METER, newUnit);
                        }
                        if (scaleSegment > SpanUtilities.convert(
                                capturePresenter.u(), Span.METER,
                                newUnit)) {
                            scaleSegment = SpanUtilities.convert(
                                    capturePresenter.u(),
                                    Span.METER, newUnit);
                        } else if (scaleSegment < 1.0) {
                            scaleSegment = 1.0;
                        }

                        scaleEdit.setText(String.format(LocaleUtil.getCurrent(),
                                "%.0f", scaleRange));
                        segsEdit.setText(String.format(LocaleUtil.getCurrent(),
                                "%.0f", scaleSegment));
                        // Stored right away. The cancel button restores previousUnit, so an
                        // unconfirmed unit change is undone.
                        com.galdetix.android.imagecapture.d.b(
                                "unit_of_measure",
                                unitSpinner.getSelectedItem().toString());
                    }
                });

        // Only the map-range style takes a typed range, segment and unit; cell range greys them
        // out.
        scaleTypeGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        boolean enabled = checkedId == R.Id.scale_type_map_range;
                        int color = context.getResources()
                                .getColor(enabled ? R.Color.light_blue
                                        : R.Color.gray);
                        scaleEdit.setEnabled(enabled);
                        scaleEdit.setTextColor(color);
                        segsEdit.setEnabled(enabled);
                        segsEdit.setTextColor(color);
                        unitSpinner.setEnabled(enabled);
                    }
                });

        // Cell range is preselected only when it is stored and the grid checkbox is on.
        if (GrgBuilderPrefs.getPref("grg_builder_scale_style")
                .equals("cell_range")
                && checkBoxes[5].isChecked()) {
            cellRangeButton.setChecked(true);
        } else {
            mapRangeButton.setChecked(true);
        }

        // An empty stored unit is replaced by the label of the presenter's unit v(), so the
        // spinner has something to select.
        if (GrgBuilderPrefs.getPref("unit_of_measure") != null
                && GrgBuilderPrefs.getPref("unit_of_measure")
                        .equals("")) {

            com.galdetix.android.imagecapture.d.b(
                    "unit_of_measure", spanLabel(capturePresenter
                            .v()));
        }

        // Kept for the cancel button, which writes it back.
        final String previousUnit = GrgBuilderPrefs.getPref("unit_of_measure")
                .toString();
        unitSpinner
                .setSelection(spinnerAdapter.getPosition(previousUnit));
        // The working values start from the presenter and are shown with two decimals. The spinner
        // listener redisplays them as whole numbers.
        scaleRange = capturePresenter.s();
        scaleSegment = capturePresenter.t();
        scaleEdit.setText(String.format(LocaleUtil.getCurrent(), "%.2f",
                scaleRange));
        segsEdit.setText(String.format(LocaleUtil.getCurrent(), "%.2f",
                scaleSegment));

        // The initial hints use the presenter's unit v(), not the spinner label.
        Span unit = capturePresenter.v();
        unitText.setText(String.format(LocaleUtil.getCurrent(), "/ %.2f %s",
                capturePresenter.u(),
                unit.getAbbrev()));
        segsUnitText.setText(unit.getAbbrev());
        scaleEdit.addTextChangedListener(new com.galdetix.android.util.e() {
            public void afterTextChanged(Editable s) {
                String strValue = s.toString().trim();
                if (!strValue.isEmpty()) {
                    // An unparsable entry reads as 0.0, which neither triggers the size check nor
                    // changes scaleRange.
                    double scaleValue = Ja.b(strValue, 0.0);
                    Span currentUnit = Span
                            .findFromAbbrev(capturePresenter
                                    .extractUnitAbbrev(unitSpinner.getSelectedItem()
                                            .toString()));

                    // The cap is the map size in the selected unit, rounded, and it is compared
                    // with the rounded entry: for a 1000 m map in meters, 1000 is accepted and
                    // 1001 rejected.
                    int mapCap = (int) Math.round(SpanUtilities.convert(
                            capturePresenter.u(),
                            Span.METER,
                            currentUnit));
                    // A rejected value is replaced by the last accepted scaleRange, and the cursor
                    // moves to the end. That setText calls this watcher again with the restored
                    // text.
                    if (mapCap < (int) Math.round(scaleValue)) {
                        String errorMessage = context.getString(
                                R.String.invalid_scale_fail, "size",
                                mapCap);
                        Toast.makeText(context,
                                errorMessage,
                                Toast.LENGTH_SHORT).show();
                        scaleEdit.setText(String.format(
                                LocaleUtil.getCurrent(),
                                "%.0f", scaleRange));
                        scaleEdit
                                .setSelection(scaleEdit.getText().length());
                    } else if (scaleValue != 0.0) {
                        // Only a non-zero value that fits is remembered; zero is caught again when
                        // OK is pressed.
                        scaleRange = scaleValue;
                    }
                }
            }
        });

        // The segment field follows the same rules, but skips the size check when the map size
        // rounds to 0.
        segsEdit.addTextChangedListener(new com.galdetix.android.util.e() {
            public void afterTextChanged(Editable s) {
                String strValue = s.toString().trim();
                if (!strValue.isEmpty()) {
                    double segValue = Ja.b(strValue, 0.0);
                    Span currentUnit = Span
                            .findFromAbbrev(capturePresenter
                                    .extractUnitAbbrev(unitSpinner.getSelectedItem()
                                            .toString()));

                    int mapCap = (int) Math.round(SpanUtilities.convert(
                            capturePresenter.u(),
                            Span.METER,
                            currentUnit));

                    if (mapCap != 0) {
                        if (mapCap < (int) Math.round(segValue)) {
                            String errorMessage = context.getString(
                                    R.String.invalid_scale_fail, "segment",
                                    mapCap);
                            Toast.makeText(context,
                                    errorMessage,
                                    Toast.LENGTH_SHORT).show();
                            segsEdit.setText(String.format(
                                    LocaleUtil.getCurrent(),
                                    "%.0f", scaleSegment));
                            // The cursor is placed using the range field's length, and only when
                            // that does not exceed the segment text's length.
                            if (scaleEdit.getText().length() <= segsEdit
                                    .getText().length()) {
                                segsEdit.setSelection(scaleEdit.getText()
                                        .length());
                            }
                        } else if (segValue != 0.0) {
                            scaleSegment = segValue;
                        }

                    }
                }

            }
        });

        // The positive listener is null here and attached in onShow, so a validation failure can
        // leave the dialog open.
        final AlertDialog dialog = new AlertDialog.Builder(super.a_3)
                .setTitle(
                        context.getString(R.String.edit_scale_bar))
                .setView(editMapScaleLayout)
                .setPositiveButton(
                        context.getString(R.String.ok), null)
                .setNegativeButton(
                        context
                                .getString(R.String.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                com.galdetix.android.imagecapture.d.b(
                                        "unit_of_measure", previousUnit);

                            }
                        })
                .create();
        // Replacing the OK button's listener means the dialog closes only through the explicit
        // dismiss in the success branch.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button saveButton = dialog
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Text that cannot be parsed falls back to the presenter's current
                            // range s() and segment t().
                            double newRange = Ja.b(
                                    scaleEdit.getText().toString(),
                                    capturePresenter.s());
                            double newSeg = Ja.b(
                                    segsEdit.getText().toString(),
                                    capturePresenter.t());
                            // The values and the style are applied before the checks below, which
                            // only decide whether the dialog closes.
                            capturePresenter.a(newRange, newSeg);
                            com.galdetix.android.imagecapture.d.b(
                                    "grg_builder_scale_style",
                                    mapRangeButton.isChecked() ? "map_range"
                                            : "cell_range");
                            // Cell range relies on the grid, so choosing it turns the grid
                            // checkbox on; that change runs the checkbox listener and stores the
                            // grid option.
                            if (cellRangeButton.isChecked()
                                    && !checkBoxes[5].isChecked()) {
                                checkBoxes[5]
                                        .setChecked(true);
                            }

                            String unit = capturePresenter.extractUnitAbbrev(
                                    unitSpinner.getSelectedItem()
                                            .toString());
                            Span currentUnit = Span
                                    .findFromAbbrev(unit);

                            // Refused when the whole map rounds below 1 in the chosen unit, or
                            // when either field is exactly "0".
                            if ((int) Math
                                    .round(SpanUtilities.convert(
                                            capturePresenter
                                                    .u(),
                                            Span.METER,
                                            currentUnit)) < 1) {
                                // Display toast if the overall map scale rounds to zero.
                                String errorMessage = context
                                        .getString(
                                                R.String.overall_scale_zero_fail,
                                                currentUnit);
                                Toast.makeText(a_3,
                                        errorMessage,
                                        Toast.LENGTH_SHORT).show();
                            } else if (scaleEdit.getText().toString().equals("0")) {
                                String errorMessage = context.getString(
                                        R.String.invalid_scale_zero_fail,
                                        "Scale");
                                Toast.makeText(a_3, errorMessage,
                                        Toast.LENGTH_SHORT).show();
                            } else if (segsEdit.getText().toString().equals("0")) {
                                String errorMessage = context.getString(
                                        R.String.invalid_scale_zero_fail,
                                        "Segment");
                                Toast.makeText(a_3, errorMessage,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // On success m() runs, and then the dialog is dismissed by hand.
                                m();
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            showToast(
                                    "Failed to read map scale input.");
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * A null file is ignored. Otherwise the file is wrapped with the dimensions-style values c()
     * and d() from args, a runnable that runs redrawTask is handed to d(), and one redraw starts
     * at once.
     */
    @Override
    public void a(rn args, rt result, File file) {
        if (file == null)
            return;

        capture = new j(file, args.c(), args.d());
        d(new Runnable() {
            @Override
            public void run() {
                redrawTask.a();
            }
        });

        redrawTask.a();
    }

    /**
     * Only afterTextChanged is used for the size fields; the other two TextWatcher methods stay
     * empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs for an edit in any of the four size fields and checks all four each time, storing the
     * ones that differ from their preference.
     */
    @Override
    public void afterTextChanged(Editable s) {
        boolean modified = false;
        try {
            for (int i = 0; i < 4; i++) {
                int val = 0;
                try {
                    // A blank or non-numeric field reads as 0.
                    val = Integer.parseInt(String.valueOf(textInputs[i]
                            .getText()));
                } catch (Exception ignored) {
                }
                String key = textPrefKey(i);
                int preVal = com.galdetix.android.imagecapture.d.a(key, 0);
                // Only a real change is handled, which also ends the re-entry caused by the
                // setText below.
                if (val != preVal) {
                    modified = true;
                    // Caps: font and label 24, icon 48, line weight 10. Typing 30 in the font
                    // field stores 24 and rewrites the field as "24".
                    switch (i) {
                        case 0:
                        case 1:
                            val = Math.min(val, 24);
                            break;
                        case 2:
                            val = Math.min(val, 48);
                            break;
                        case 3:
                            val = Math.min(val, 10);
                            break;
                    }
                    com.galdetix.android.imagecapture.d.b(key, val);
                    // Values of 0 or less show an empty field. The rewrite calls this method
                    // again, finds the field equal to the stored value, and stops.
                    textInputs[i].setText(val <= 0 ? ""
                            : String
                                    .valueOf(val));
                    textInputs[i].setSelection(
                            textInputs[i].getText().length());

                }
            }

            // m() runs only when some field changed.
            if (modified) {
                m();
            }

        } catch (Exception ignored) {
        }

    }

    // Bind the dialog views
    @Override
    protected void b() {
        // wire up the views from the LayoutInflater
        super.c_3 = super.b_3
                .findViewById(R.Id.image_dlg_title);
        // b_3 is the inflated dialog layout. The title, bitmap view and loader are looked up in it
        // before bindViews runs.
        super.d_2 = super.b_3
                .findViewById(R.Id.image_dlg_bitmap);
        super.e_3 = super.b_3
                .findViewById(R.Id.image_dlg_loader);

        // The preview view gets the presenter only when it is a GRGView; updateImageBounds makes
        // the same check.
        if (super.d_2 instanceof GRGView) {
            ((GRGView) super.d_2)
                    .setCapturePP(capturePresenter);
        }

        super.l = new Handler();
        // Views are bound after the handler is created, and k is set only once binding has
        // finished.
        bindViews();
        k = true;
    }

    @Override
    public void c() {

        // The grid is made visible only when a grid component exists and its b() is true.
        e gridLines = GridLinesMapComponent.a();
        if (gridLines != null && gridLines.b())
            gridLines.setVisible(true);

        // super.c() runs first, then the button handlers are replaced, so the base handlers are
        // overwritten.
        super.c();

        // Replace the dialog button handlers: the negative button asks to
        // redo the capture and the positive button shows the Save As dialog.
        if (n != null) {
            // Not cancelable, so the dialog ends only through the redo prompt or a save.
            n.setCancelable(false);

            // Ask to redo the capture when the negative button is pushed.
            n
                    .getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmRedoCapture();
                                }
                            });

            // Show the Save As dialog when the positive button is pushed.
            n.getButton(
                    DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    showSaveDialog();

                                }
                            });
        }
    }

    public void bindViews() {
        // Binds every view by id into the three arrays and the position layouts. The arrays' index
        // order decides which preference and which edit button each control uses.
        super.p = super.b_3.findViewById(
                R.Id.image_dlg_container);

        // find the UI components
        textInputs[0] = super.b_3.findViewById(
                R.Id.viz_cap_font_size);
        textInputs[1] = super.b_3.findViewById(
                R.Id.viz_cap_label_size);
        textInputs[2] = super.b_3.findViewById(
                R.Id.viz_cap_icon_size);
        textInputs[3] = super.b_3.findViewById(
                R.Id.viz_cap_line_weight);
        boxPosLayout = super.b_3.findViewById(
                R.Id.infobox_box_pos);
        radioButtons[0] = super.b_3.findViewById(
                R.Id.infobox_tr);
        radioButtons[1] = super.b_3.findViewById(
                R.Id.infobox_tl);
        radioButtons[2] = super.b_3.findViewById(
                R.Id.infobox_br);
        radioButtons[3] = super.b_3.findViewById(
                R.Id.infobox_bl);
        bannerPosLayout = super.b_3
                .findViewById(R.Id.infobox_banner_pos);
        radioButtons[4] = super.b_3.findViewById(
                R.Id.infobanner_top);
        radioButtons[5] = super.b_3.findViewById(
                R.Id.infobanner_bottom);
        pointListBannerLayout = super.b_3.findViewById(
                R.Id.point_list_banner);
        radioButtons[6] = super.b_3
                .findViewById(R.Id.point_list_TR);
        radioButtons[7] = super.b_3
                .findViewById(R.Id.point_list_TL);
        radioButtons[8] = super.b_3
                .findViewById(R.Id.point_list_BR);
        radioButtons[9] = super.b_3
                .findViewById(R.Id.point_list_BL);
        radioButtons[10] = super.b_3
                .findViewById(R.Id.compass_left);
        radioButtons[11] = super.b_3
                .findViewById(R.Id.compass_right);
        radioButtons[12] = super.b_3
                .findViewById(R.Id.theme_light);
        radioButtons[13] = super.b_3
                .findViewById(R.Id.theme_dark);
        checkBoxes[0] = super.b_3
                .findViewById(R.Id.show_imagery);
        checkBoxes[1] = super.b_3
                .findViewById(R.Id.show_info);
        checkBoxes[2] = super.b_3
                .findViewById(R.Id.show_point_list);
        checkBoxes[3] = super.b_3
                .findViewById(R.Id.show_compass);
        checkBoxes[4] = super.b_3.findViewById(
                R.Id.show_scale_bar);
        checkBoxes[5] = super.b_3.findViewById(
                R.Id.show_grid);
        checkBoxes[6] = super.b_3.findViewById(
                R.Id.show_cross);
        checkBoxes[7] = super.b_3.findViewById(
                R.Id.show_version);
        // Edit buttons take the index of the checkbox that enables them: 1 info, 2 point list, 3
        // compass, 4 scale, 5 grid, 6 cross.
        editButtons[1] = super.b_3.findViewById(
                R.Id.edit_info);
        editButtons[2] = super.b_3
                .findViewById(R.Id.edit_point_list);
        editButtons[4] = super.b_3.findViewById(
                R.Id.edit_scale);
        editButtons[3] = super.b_3.findViewById(
                R.Id.edit_compass);
        editButtons[5] = super.b_3.findViewById(
                R.Id.edit_grid);
        editButtons[6] = super.b_3.findViewById(
                R.Id.edit_cross);

        // Set up the text inputs
        for (int i = 0; i < 4; i++) {
            if (textInputs[i] == null) {
                Log.w(LOG_TAG, "Text input[" + i + "] is null!");
                continue;

            }
            // Set text and listeners for each of the 4 text inputs
            textInputs[i].setText(String
                    .valueOf(GrgBuilderPrefs.getPref(textPrefKey(i))));
            textInputs[i].addTextChangedListener(this);
            textInputs[i].setOnFocusChangeListener(this);
        }
        LinearLayout lineWeightLayout = super.b_3.findViewById(
                R.Id.layout_line_weight);
        // Line weight is hidden on a scaled map.
        if (lineWeightLayout != null) {
            if ((boolean) GrgBuilderPrefs
                    .getPref("grg_builder_scaled_map")) {
                lineWeightLayout.setVisibility(View.GONE);
            } else {
                lineWeightLayout.setVisibility(View.VISIBLE);
            }
        }

        // Runs before the checkbox listeners exist, and it detaches and reattaches the radio
        // listener itself.
        refreshInfoStyle();

        for (int i = 0; i < 8; i++) {
            if (checkBoxes[i] == null) {
                Log.w(LOG_TAG, "Check box[" + i + "] is null!");
                continue;

            }
            // Update the check boxes for each of the options
            boolean val = ((boolean) GrgBuilderPrefs
                    .getPref(prefKeyForOption(i)));
            // Without visible markers the point list checkbox and its edit button start off, while
            // the stored preference is left unchanged.
            if (i == 2 && !capturePresenter.hasVisibleMarkers()) {
                val = false;
            }
            // The imagery checkbox reads img_cap_imagery. The img_cap_info value read for index 0
            // only feeds editButtons[0], which is never bound.
            if (i == 0) {
                checkBoxes[i].setChecked(
                        (boolean) GrgBuilderPrefs.getPref("img_cap_imagery"));
            } else {
                checkBoxes[i].setChecked(
                        val);
            }

            if (editButtons[i] != null) {
                editButtons[i].setOnClickListener(this);
                editButtons[i].setEnabled(val);
            }
            // The listener is attached after setChecked, so restoring the saved states does not
            // call onOptionChanged or m().
            checkBoxes[i].setOnCheckedChangeListener(radioCheckListener);
        }

        // With no grid support the grid checkbox and its edit button are hidden. This calls
        // GridLinesMapComponent.a() without a null check.
        if (!GridLinesMapComponent.a().b()) {
            checkBoxes[5].setVisibility(View.GONE);
            editButtons[5].setVisibility(View.GONE);
        }
    }

    @Override
    public void e() {
        super.e();
        // The redraw task is disposed after the base teardown, so no later capture callback
        // redraws into a closed dialog.
        redrawTask.dispose();
    }

    @Override
    public String f() {
        // The dialog title string resource.
        return context
                .getString(R.String.output_title);
    }

    @Override
    protected int g() {
        // The layout inflated for this dialog, in which bindViews looks up every view.
        return R.Layout.grg_capture_pp_dialog;
    }

    protected Context h() {
        // Returns the context given to the constructor.
        return context;
    }

    /**
     * Retrieve the preference key for the given option index.
     */
    private String prefKeyForOption(int index) {
        // Indexes 0 and 1 both fall to "img_cap_info". onOptionChanged handles index 0 separately,
        // so in practice only index 1 uses that key.
        switch (index) {
            case 2:
                return "grg_show_point_list";
            case 3:
                return "img_cap_arrows";
            case 4:
                return "img_cap_scale";
            case 5:
                return "grg_builder_show_grid";
            case 6:
                return "grg_builder_show_cross";
            case 7:
                return "grg_builder_show_version";
            default:
                return "img_cap_info";
        }
    }

    @Override
    public void onClick(View view) {
        // Focus is cleared from the size field that had it before any editor opens.
        if (focusedView != null) {
            focusedView.clearFocus();
        }
        // Dispatch is by view id, so only the six edit buttons bound in bindViews lead anywhere;
        // other ids do nothing.
        int id = view.getId();
        if (id == R.Id.edit_info) {
            editInfo();
        } else if (id == R.Id.edit_point_list) {
            editPointList();
        } else if (id == R.Id.edit_scale) {
            editMapScale();
        } else if (id == R.Id.edit_compass) {
            editCompass();
        } else if (id == R.Id.edit_grid) {
            showEditGridDialog();
        } else if (id == R.Id.edit_cross) {
            editCross();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus clears the field only if it is the one recorded, so an out-of-order focus
        // event cannot wipe a newer record.
        if (hasFocus) {
            this.focusedView = view;
        } else if (focusedView == view) {
            focusedView = null;
        }
    }

    /**
     * Parse the input value of a given scale EditText or return
     * the provided default value if it's invalid.
     */
    private double parseScaleValue(EditText editText, double defValue) {
        // "12.5" parses to 12.5. Empty or non-numeric text returns defValue.
        try {
            return Double.parseDouble(editText.getText().toString());
        } catch (Exception e) {
            return defValue;
        }
    }

}
