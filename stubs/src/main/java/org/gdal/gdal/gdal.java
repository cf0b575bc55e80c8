// Stand-in for GDAL's Java binding (org.gdal.gdal.gdal): the entry point of the pure-Java GDAL
// replacement, which reads and writes GeoTIFF ("GTiff") rasters through javax.imageio.
package org.gdal.gdal;

import java.io.File;

public class gdal {

    /** Only the GTiff driver exists here; other names give null. */
    public static Driver GetDriverByName(String name) {
        return "GTiff".equalsIgnoreCase(name) ? new Driver() : null;
    }

    /** Opens a raster file read-only (GA_ReadOnly), or gives null when it can't be read. */
    public static Dataset Open(String path, int access) {
        return Dataset.open(new File(path));
    }
}
