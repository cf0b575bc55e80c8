/*
 * Runs one capture as an AsyncTask. onPreExecute shows a progress dialog with a cancel button.
 * doInBackground passes a dot-prefixed, time-stamped TIFF name and a progress callback to new
 * ru(target, params).a, and the file goes in the folder params.i. The callback's counts drive the
 * dialog. onPostExecute closes the dialog and hands the listener the file, or null on failure.
 * onCancelled deletes any partial file and hands the listener null.
 */
package talvator.GRGBuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import atak.core.rn;
import atak.core.rp;
import atak.core.rt;
import atak.core.ru;

import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.imagecapture.j;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.util.concurrent.CancellationException;

/**
 * Renders the capture area into a hidden tiled TIFF in the request's folder and hands the file
 * to the capture dialog.
 */
public class GRGExportTask extends AsyncTask<rp, Integer, File> {

    private static final String TAG = "GRGExportTask";

    private final MapView mapView;
    private final Context pluginContext;
    private final rn target;
    private final rt params;
    private final ru.a listener;
    private ProgressDialog progressDialog;
    private File captureFile;

    public GRGExportTask(MapView mapView, Context pluginContext, rn target, rt params,
            ru.a listener) {
        this.mapView = mapView;
        this.pluginContext = pluginContext;
        this.target = target;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(mapView.getContext());
        progressDialog.setMessage(pluginContext.getString(R.String.begin_capture_msg));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back and outside touches don't close the dialog, so the negative button is the only way
        // to cancel.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                pluginContext.getString(R.String.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel(false) doesn't interrupt the worker thread; it only sets the flag
                        // that the progress callback below checks.
                        cancel(false);
                    }
                });
        progressDialog.show();
    }

    @Override
    protected File doInBackground(rp... args) {
        // The millisecond timestamp keeps names apart between captures.
        String name = ".capture_" + System.currentTimeMillis() + "_tiles.tiff";
        // Set before rendering starts, so both the failure path and onCancelled know which partial
        // file to delete.
        captureFile = new File(params.i, name);
        try {
            return new ru(target, params).a(name, new j.a() {
                @Override
                public void a(int progress, int max) {
                    // Stops the render at the next tile once the user cancels
                    if (isCancelled())
                        throw new CancellationException();
                    publishProgress(progress, max);
                }
            });
        } catch (Exception e) {
            // Any exception lands here, including the CancellationException thrown on cancel.
            // After a cancel, AsyncTask calls onCancelled rather than onPostExecute with this
            // null.
            Log.e(TAG, "Capture failed", e);
            FileSystemUtils.delete(captureFile);
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The max is set before the progress value, so the new value is not clamped against the
        // old max.
        progressDialog.setMax(values[1]);
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        progressDialog.dismiss();
        // Null means the render failed; the listener is called in both cases.
        if (file == null)
            Toast.makeText(mapView.getContext(),
                    pluginContext.getString(R.String.redo_failed), Toast.LENGTH_LONG).show();
        listener.a(target, params, file);
    }

    @Override
    protected void onCancelled(File file) {
        progressDialog.dismiss();
        // Null when the task was cancelled before doInBackground ran.
        if (captureFile != null)
            FileSystemUtils.delete(captureFile);
        Toast.makeText(mapView.getContext(),
                pluginContext.getString(R.String.imgcap_cancel_msg), Toast.LENGTH_SHORT).show();
        listener.a(target, params, null);
    }
}
