// Stand-in for GDAL's Java binding (org.gdal.gdalconst.gdalconst): the constants class, which, as in
// GDAL, carries the constants of gdalconstConstants.
package org.gdal.gdalconst;

public class gdalconst implements gdalconstConstants {
}
