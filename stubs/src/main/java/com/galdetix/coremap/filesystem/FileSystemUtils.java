// Stand-in for the host's file helpers (coremap FileSystemUtils). The host's data root is a
// setting: the system property "host.root", by default target/host-root under the working
// folder, so runs and tests write under the build folder.
package com.galdetix.coremap.filesystem;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FileSystemUtils {

    /** The host's data root. */
    public static File getRoot() {
        return new File(System.getProperty("host.root", "target/host-root"));
    }

    /** A folder under the host's data root, made if missing. */
    public static File getItem(String name) {
        File f = new File(getRoot(), name);
        f.mkdirs();
        return f;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(File f) {
        return f != null && FileUtils.deleteQuietly(f);
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    /** True when the file starts with the zip signature "PK\3\4". */
    public static boolean isZip(File f) {
        if (!isFile(f))
            return false;
        try (InputStream in = new FileInputStream(f)) {
            byte[] b = new byte[4];
            return in.read(b) == 4 && b[0] == 'P' && b[1] == 'K' && b[2] == 3 && b[3] == 4;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isFile(File f) {
        return f != null && f.isFile();
    }

    /** Replaces the characters that can't stand in a file name with '_'. */
    public static String sanitizeFilename(String s) {
        if (s == null)
            return null;
        return s.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    /** The file's extension, "" when it has none. */
    public static String getExtension(File f, boolean upperCase, boolean withDot) {
        String ext = f == null ? "" : FilenameUtils.getExtension(f.getName());
        if (upperCase)
            ext = ext.toUpperCase(Locale.US);
        return withDot && !ext.isEmpty() ? "." + ext : ext;
    }

    public static void copyFile(File src, File dst) throws IOException {
        FileUtils.copyFile(src, dst);
    }
}
