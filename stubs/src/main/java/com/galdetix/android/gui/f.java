// Stand-in for the host's file picker (gui f): a dialog listing the files of a folder that have
// one of the given extensions. Choosing one calls back a(file); cancelling calls back a().
package com.galdetix.android.gui;

import android.app.AlertDialog;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class f {

    /** What the picker reports. */
    public interface a {
        void a(File chosen);

        void a();
    }

    /**
     * Shows the picker.
     *
     * @param extensions extensions without the dot, matched ignoring case
     * @param includeSubfolders also list the matching files in folders below startDirectory
     */
    public static void a(String title, String startDirectory, String[] extensions,
            final a callback, Context context, boolean includeSubfolders) {
        final List<File> files = new ArrayList<>();
        collect(new File(startDirectory), extensions, includeSubfolders, files);
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = files.get(i).getName();
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(names, (dialog, which) -> callback.a(files.get(which)))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.a())
                .setOnCancelListener(dialog -> callback.a())
                .show();
    }

    private static void collect(File dir, String[] extensions, boolean deep, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null)
            return;
        Arrays.sort(list);
        for (File file : list) {
            if (file.isDirectory()) {
                if (deep)
                    collect(file, extensions, true, out);
                continue;
            }
            String name = file.getName().toLowerCase(Locale.US);
            for (String ext : extensions) {
                if (name.endsWith("." + ext.toLowerCase(Locale.US))) {
                    out.add(file);
                    break;
                }
            }
        }
    }
}
