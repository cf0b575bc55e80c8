package talvator.GRGBuilder;

import com.galdetix.coremap.maps.coords.Ellipsoid;

/**
 * Datums a capture grid can be laid on. The name is what the grid datum preference stores and
 * what the capture footer shows.
 */
public enum Datum {

    /** WGS 84, the datum of every point on the map */
    DEFAULT(Ellipsoid.WGS_84.getName()),

    /** NAD 83, reached from WGS 84 through DatumTransform */
    ALTERNATE("NAD 83");

    private final String datumName;

    Datum(String datumName) {
        this.datumName = datumName;
    }

    public String getName() {
        return datumName;
    }
}
