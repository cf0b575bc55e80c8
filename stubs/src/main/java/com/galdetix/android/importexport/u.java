// Stand-in for the host's import-source registry (importexport u): the sources that take in the
// files a user hands to the host.
//
// A plug-in's import source implements u.ImportSource:
//   boolean match(File f)        true when f is a file this source takes;
//   boolean beginImport(File f)  takes f in; true when it was imported.
// When the host receives "com.galdetix.android.importfiles.USER_HANDLE_IMPORT_FILE_ACTION"
// (extra "filepath"), it offers the file to the registered sources in turn: the first one whose
// match() is true gets beginImport().
package com.galdetix.android.importexport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdetix.android.ipc.AtakBroadcast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class u {

    /** A source of imported files; see the top of this file. */
    public interface ImportSource {
        boolean match(File file);

        boolean beginImport(File file);
    }

    private static final String USER_HANDLE_IMPORT_FILE_ACTION =
            "com.galdetix.android.importfiles.USER_HANDLE_IMPORT_FILE_ACTION";

    private static final List<ImportSource> SOURCES = new ArrayList<>();

    private static final BroadcastReceiver RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("filepath");
            if (path != null)
                offer(new File(path));
        }
    };

    public static synchronized void a(ImportSource source) {
        if (SOURCES.isEmpty())
            AtakBroadcast.getInstance().registerReceiver(RECEIVER,
                    new AtakBroadcast.DocumentedIntentFilter(USER_HANDLE_IMPORT_FILE_ACTION));
        SOURCES.add(source);
    }

    public static synchronized void b(ImportSource source) {
        SOURCES.remove(source);
        if (SOURCES.isEmpty())
            AtakBroadcast.getInstance().unregisterReceiver(RECEIVER);
    }

    /** Offers a file to the sources; true when one imported it. */
    public static boolean offer(File file) {
        List<ImportSource> copy;
        synchronized (u.class) {
            copy = new ArrayList<>(SOURCES);
        }
        for (ImportSource s : copy)
            if (s.match(file))
                return s.beginImport(file);
        return false;
    }
}
