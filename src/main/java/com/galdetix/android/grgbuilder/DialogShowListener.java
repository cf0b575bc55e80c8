/*
 * Keeps the capture dialog's file-name field and option checkboxes, together with the AlertDialog
 * and its GRGCaptureDialog, and once the dialog is on screen hands all of them to a
 * SaveClickListener through this object.
 */
package com.galdetix.android.grgbuilder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

class DialogShowListener implements DialogInterface.OnShowListener {
    final GRGCaptureDialog parent;
    final AlertDialog dialog;
    final TextView fileNameView;
    final CheckBox appendToPdfBox;
    final CheckBox kmzBox;
    final CheckBox pdfBox;
    final CheckBox jpegBox;
    final CheckBox flattenBox;
    final CheckBox settingsBox;
    final CheckBox geospatialBox;
    final CheckBox multiJpegBox;
    final CheckBox multiPdfBox;

    DialogShowListener(GRGCaptureDialog parent, AlertDialog dialog, TextView fileNameView, CheckBox appendToPdfBox, CheckBox kmzBox,
                       CheckBox pdfBox, CheckBox jpegBox, CheckBox flattenBox,
                       CheckBox settingsBox, CheckBox geospatialBox, CheckBox multiJpegBox, CheckBox multiPdfBox) {
        this.parent = parent;
        this.dialog = dialog;
        this.fileNameView = fileNameView;
        this.appendToPdfBox = appendToPdfBox;
        this.kmzBox = kmzBox;
        this.pdfBox = pdfBox;
        this.jpegBox = jpegBox;
        this.flattenBox = flattenBox;
        this.settingsBox = settingsBox;
        this.geospatialBox = geospatialBox;
        this.multiJpegBox = multiJpegBox;
        this.multiPdfBox = multiPdfBox;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Done in onShow because AlertDialog creates its buttons only when shown; replacing the
        // button's own listener stops the automatic dismiss, so the dialog stays open until
        // SaveClickListener accepts the options and dismisses it itself.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new SaveClickListener(this));
    }
}
