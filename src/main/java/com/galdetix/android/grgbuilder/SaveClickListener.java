/*
 * Handles the capture dialog's Save button. It refuses to close unless JPEG, KMZ or PDF is ticked
 * and, when appending, unless the append target exists. Otherwise it passes every option to d.b,
 * runs the parent's s if set, then dismisses n and the dialog.
 */
package com.galdetix.android.grgbuilder;

import android.view.View;
import android.widget.Toast;

import com.galdetix.android.imagecapture.d;
import com.galdetix.android.grgbuilder.plugin.R;

class SaveClickListener implements View.OnClickListener {
    final DialogShowListener listener;

    SaveClickListener(DialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // At least one of JPEG, KMZ or PDF must be chosen before the dialog closes.
        if (!listener.jpegBox.isChecked() && !listener.kmzBox.isChecked()
                && !listener.pdfBox.isChecked()) {
            Toast.makeText(listener.parent.context, "You must chose at least one save pdf option",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // set the last used file name
        d.b("grg_builder_append_to_pdf_file_name", listener.fileNameView.getText().toString());

        // Checked only when the box is both ticked and enabled; a missing append file replaces the
        // name field with a prompt, the scaled variant including the page size, and returns
        // without dismissing.
        if (listener.appendToPdfBox.isChecked() && listener.appendToPdfBox.isEnabled() &&
                !listener.parent.appendFileExists()) {
            if ((Boolean)GrgBuilderPrefs.getPref("grg_builder_scaled_map")) {
                listener.fileNameView.setText(listener.parent.context.getString(R.String.scaled_append_file_prompt,
                        String.valueOf(GrgBuilderPrefs.getPref("grg_builder_page_size"))));
            } else {
                listener.fileNameView.setText(listener.parent.context.getString(R.String.append_file_prompt));
            }

            Toast.makeText(listener.parent.context, R.String.append_save_failure, Toast.LENGTH_SHORT).show();
            return;
        }

        listener.parent.capturePresenter.clearSelection();

        // set the preferences
        d.b("grg_builder_save_kmz", listener.kmzBox.isChecked());
        d.b("grg_builder_save_pdf", listener.pdfBox.isChecked());
        d.b("grg_builder_save_jpeg", listener.jpegBox.isChecked());
        d.b("grg_builder_flatten_map_items", listener.flattenBox.isChecked());
        d.b("grg_builder_save_settings", listener.settingsBox.isChecked());
        d.b("grg_builder_geospatial_option", listener.geospatialBox.isChecked());
        // Recorded as true only when the box is ticked and the img_cap_imagery preference is also
        // true.
        d.b("grg_builder_multi_jpeg", listener.multiJpegBox.isChecked()
                && (boolean) GrgBuilderPrefs.getPref("img_cap_imagery"));
        d.b("grg_builder_multi_pdf", listener.multiPdfBox.isChecked());
        d.b("grg_builder_append_to_pdf_option", listener.appendToPdfBox.isChecked());
        d.b("grg_builder_append_to_pdf_file_name", listener.fileNameView.getText().toString());

        // run the pending action
        if (listener.parent.s != null) {
            listener.parent.s.run();
        }

        // hide the window
        if (listener.parent.n != null) {
            listener.parent.n.dismiss();
        }

        // Needed because the positive button's default listener was replaced in
        // DialogShowListener, so the dialog no longer closes on its own.
        listener.dialog.dismiss();
    }
}
