// Stand-in for the host's import/export component (importexport ImportExportMapComponent): the
// registry of importers by content type.
//
// A plug-in's importer implements ImportExportMapComponent.Importer:
//   String getContentType()     the content type it owns, e.g. "External GRG Data";
//   boolean deleteData(File f)  removes the data imported from f; true when something was removed.
// The host calls deleteData when it receives the broadcast
// "com.galdetix.android.importexport.DELETE_DATA" (extras "contentType", "mimeType", "uri": the
// file's path) for the importer's content type.
package com.galdetix.android.importexport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdetix.android.ipc.AtakBroadcast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImportExportMapComponent {

    /** An importer for one content type; see the top of this file. */
    public interface Importer {
        String getContentType();

        boolean deleteData(File file);
    }

    private static final String DELETE_DATA = "com.galdetix.android.importexport.DELETE_DATA";

    private static ImportExportMapComponent instance;

    private final List<Importer> importers = new ArrayList<>();

    private ImportExportMapComponent() {
        AtakBroadcast.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String uri = intent.getStringExtra("uri");
                if (uri != null)
                    deleteData(intent.getStringExtra("contentType"), new File(uri));
            }
        }, new AtakBroadcast.DocumentedIntentFilter(DELETE_DATA));
    }

    public static synchronized ImportExportMapComponent getInstance() {
        if (instance == null)
            instance = new ImportExportMapComponent();
        return instance;
    }

    /** Registers an importer. */
    public synchronized void a(Importer importer) {
        importers.add(importer);
    }

    /** Unregisters an importer. */
    public synchronized void b(Importer importer) {
        importers.remove(importer);
    }

    private void deleteData(String contentType, File file) {
        List<Importer> copy;
        synchronized (this) {
            copy = new ArrayList<>(importers);
        }
        for (Importer i : copy)
            if (i.getContentType().equals(contentType))
                i.deleteData(file);
    }
}
