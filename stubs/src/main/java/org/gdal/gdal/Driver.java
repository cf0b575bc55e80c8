// Stand-in for GDAL's Java binding (org.gdal.gdal.Driver): the GTiff driver of the pure-Java GDAL
// replacement. It creates a new raster of byte bands, written to its file when the dataset is
// deleted (closed).
package org.gdal.gdal;

import java.io.File;

public class Driver {

    Driver() {
    }

    /**
     * Creates a raster of xsize x ysize pixels with 1, 3 (RGB) or 4 (RGBA) byte bands. Options as
     * in GDAL: TILED=YES, BLOCKXSIZE, BLOCKYSIZE, COMPRESS=DEFLATE; others are ignored.
     *
     * @return the dataset, or null for an invalid size or band count
     */
    public Dataset Create(String path, int xsize, int ysize, int bands, String[] options) {
        if (xsize <= 0 || ysize <= 0 || (bands != 1 && bands != 3 && bands != 4))
            return null;
        return new Dataset(new File(path), xsize, ysize, bands, options);
    }
}
