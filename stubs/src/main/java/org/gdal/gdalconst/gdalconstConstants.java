// Stand-in for GDAL's Java binding (org.gdal): the served jar needs the native gdalalljni library,
// which this machine lacks, so org.gdal is a small pure-Java replacement. These are the constants
// the plug-in and the replacement use, with GDAL's values.
package org.gdal.gdalconst;

public interface gdalconstConstants {
    int GA_ReadOnly = 0;

    int CE_None = 0;
    int CE_Failure = 3;

    int GDT_Byte = 1;
}
