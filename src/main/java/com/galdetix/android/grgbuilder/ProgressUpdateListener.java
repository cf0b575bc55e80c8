/*
 * Receives progress callbacks and posts each one through the map view as a ProgressUpdater, which
 * adds base to the value before updating the ProgressDialog.
 */
package com.galdetix.android.grgbuilder;

import android.app.ProgressDialog;

import com.galdetix.android.imagecapture.j;

class ProgressUpdateListener implements j.a {
    final GRGCaptureDialog parent;
    final ProgressDialog dialog;
    final int base;

    ProgressUpdateListener(GRGCaptureDialog parent, ProgressDialog dialog, int base) {
        this.parent = parent;
        this.dialog = dialog;
        this.base = base;
    }

    @Override
    public void a(int progress, int max) {
        // post the progress update to the UI thread
        parent.mapView.post(new ProgressUpdater(this, progress));
    }
}
