// Stand-in for the host's file-access provider (coremap IOProviderFactory): plain java.io.
package com.galdetix.coremap.io;

import java.io.File;
import java.io.IOException;

public class IOProviderFactory {

    /** Creates an empty file; false when it exists already or can't be made. */
    public static boolean createNewFile(File f) {
        try {
            return f.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
