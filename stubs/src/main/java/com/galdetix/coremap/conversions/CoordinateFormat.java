// Stand-in for the host's coordinate text formats (coremap CoordinateFormat); MGRS is used.
package com.galdetix.coremap.conversions;

public enum CoordinateFormat {
    MGRS
}
