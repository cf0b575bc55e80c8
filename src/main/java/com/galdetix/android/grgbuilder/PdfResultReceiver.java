/*
 * Turns a list of image files into one PDF through PDFWriterService and reports the outcome with a
 * long toast and a PdfCallback; as a broadcast receiver it also handles a result intent for the
 * same PDF file. generatePdf measures each image to choose a page rotation, writes the PDF and
 * calls the callback on every path. It stores that callback in a field which onReceive later uses,
 * so onReceive needs an earlier generatePdf call that got past the empty-input check. Toasts are
 * posted to the UI thread of the map view's Activity.
 */
package com.galdetix.android.grgbuilder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes image files into a PDF and receives the PDF result broadcast
 */
public class PdfResultReceiver extends BroadcastReceiver {

    public interface PdfCallback {
        void onPdfFinished(List<File> jpegFiles,
                File pdfFile);
    }

    private static final String PLUGIN_ID = "com.galdetix.android.grgbuilder.plugin";
    private final Context viewContext;
    private final Context appContext;
    private final List<File> jpegFiles;
    private final File pdfFile;
    private final GeoPoint[] points;

    private PdfCallback callback;

    public PdfResultReceiver(MapView mapView, Context context,
            List<File> jpegFiles, File pdfFile,
            GeoPoint[] points) {
        viewContext = mapView.getContext();
        appContext = context;
        this.jpegFiles = jpegFiles;
        this.pdfFile = pdfFile;
        this.points = points;
    }

    private boolean hasAnyFile() {
        // True once any listed path is an existing file, so a list with some missing files still
        // goes ahead.
        for (File f : jpegFiles) {
            if (FileSystemUtils.isFile(f))
                return true;
        }
        return false;
    }

    @SuppressLint("JavaFileIOIssue")
    private List<Integer> getPageRotations() {
        List<Integer> rotations = new ArrayList<>();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        for (File f : jpegFiles) {
            BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
            // Only the bounds are decoded, so no pixels are loaded. A taller-than-wide image, such
            // as 600 wide by 800 high, gets 90; a square or landscape image gets 0. The list has
            // one entry per file, in the same order.
            rotations.add(opts.outHeight > opts.outWidth ? 90 : 0);
        }
        return rotations;
    }

    private void showToast(final String text) {
        ((Activity) viewContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(viewContext, text,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @SuppressLint("JavaFileIOIssue")
    public void generatePdf(PdfCallback callback) {

        // With no list, an empty list, or no existing file, nothing is written; the failure is
        // shown and the callback still called so a waiting caller goes on.
        if (jpegFiles == null || jpegFiles.isEmpty() || !hasAnyFile()) {
            showToast(appContext.getString(R.String.pdf_fail));
            callback.onPdfFinished(jpegFiles, pdfFile);
            return;
        }

        this.callback = callback;

        try {
            List<Integer> rotations = getPageRotations();
            boolean res = PDFWriterService.writePdf(jpegFiles,
                    rotations, pdfFile, points);
            if (res) {
                showToast(appContext.getString(R.String.pdf_success,
                        pdfFile));
            } else {
                showToast(appContext.getString(R.String.pdf_fail));
            }
            // Send back the list of processed JPEGs
            this.callback.onPdfFinished(jpegFiles,
                    pdfFile);
        } catch (Exception e) {
            showToast(appContext.getString(R.String.pdf_fail));
            this.callback.onPdfFinished(jpegFiles,
                    pdfFile);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A missing result code counts as canceled and shows the failure toast.
        int resultCode = intent.getIntExtra("resultCode",
                Activity.RESULT_CANCELED);
        // An intent without a pdf extra gives null, which never equals this.pdfFile, so that
        // intent is ignored.
        File pdfFile = (File) intent.getSerializableExtra("pdf");

        // Make sure this intent is for this task
        if (!this.pdfFile.equals(pdfFile))
            return;

        // Only process this intent once
        AtakBroadcast.a().b(this);

        // Success
        if (resultCode == Activity.RESULT_OK)
            showToast(appContext.getString(R.String.pdf_success,
                    pdfFile));

        // User cancel/failure handling
        else
            showToast(appContext.getString(R.String.pdf_fail));

        // Send back the list of processed JPEGs
        callback.onPdfFinished(jpegFiles, pdfFile);
    }

}
