/*
 * Sets the dialog to base plus progress, e.g. base 50 and progress 10 give 60, and skips the
 * update once the dialog is no longer showing.
 */
package com.galdetix.android.grgbuilder;

class ProgressUpdater implements Runnable {
    final ProgressUpdateListener listener;
    final int progress;

    ProgressUpdater(ProgressUpdateListener listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (listener.dialog.isShowing()) {
            listener.dialog.setProgress(listener.base + progress);
        }
    }
}
