package talvator.GRGBuilder;

import com.galdetix.coremap.maps.coords.GeoPoint;

/**
 * Moves a WGS 84 point to the alternate datum (NAD 83) with a seven-parameter Helmert
 * transformation between earth-centred coordinates.
 */
public final class DatumTransform {

    /**
     * ITRF2008 (taken for WGS 84) to NAD 83(2011) at epoch 2010.0: translations X, Y, Z in
     * metres, rotations X, Y, Z in milliarcseconds and the scale in parts per billion.
     */
    public static final double[] PARAMETERS = {
            0.99343, -1.90331, -0.52655, 25.91467, -9.42645, -11.59935, 1.71504
    };

    // Where NAD 83 is defined: south, north, west and east limits in degrees
    private static final double SOUTH = 14.92, NORTH = 86.46, WEST = -172.54, EAST = -47.74;

    private static final double A = 6378137.0;
    private static final double WGS84_F = 1 / 298.257223563;
    private static final double GRS80_F = 1 / 298.257222101;
    private static final double MAS = Math.PI / (180.0 * 3600.0 * 1000.0);

    private DatumTransform() {
    }

    /**
     * @param p WGS 84 point on the ellipsoid
     * @param params Helmert parameters in the order of {@link #PARAMETERS}
     * @return The same place in the alternate datum
     * @throws IllegalArgumentException when the point lies outside the datum's area
     */
    public static GeoPoint convert(GeoPoint p, double[] params) {
        double lat = p.getLatitude(), lon = p.getLongitude();
        if (!(lat >= SOUTH && lat <= NORTH && lon >= WEST && lon <= EAST))
            throw new IllegalArgumentException("NAD 83 is not defined at " + p);

        // Geodetic to earth-centred on the WGS 84 ellipsoid
        double e2 = WGS84_F * (2 - WGS84_F);
        double phi = Math.toRadians(lat), lam = Math.toRadians(lon);
        double n = A / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
        double x = n * Math.cos(phi) * Math.cos(lam);
        double y = n * Math.cos(phi) * Math.sin(lam);
        double z = n * (1 - e2) * Math.sin(phi);

        // Coordinate frame rotation, as the parameters are published
        double rx = params[3] * MAS, ry = params[4] * MAS, rz = params[5] * MAS;
        double m = 1 + params[6] * 1e-9;
        double x2 = params[0] + m * x + rz * y - ry * z;
        double y2 = params[1] - rz * x + m * y + rx * z;
        double z2 = params[2] + ry * x - rx * y + m * z;

        // Earth-centred to geodetic on the GRS 80 ellipsoid, by iteration
        e2 = GRS80_F * (2 - GRS80_F);
        double r = Math.hypot(x2, y2);
        double phi2 = Math.atan2(z2, r * (1 - e2));
        for (int i = 0; i < 5; i++) {
            double n2 = A / Math.sqrt(1 - e2 * Math.sin(phi2) * Math.sin(phi2));
            double h = r / Math.cos(phi2) - n2;
            phi2 = Math.atan2(z2, r * (1 - e2 * n2 / (n2 + h)));
        }
        return new GeoPoint(Math.toDegrees(phi2), Math.toDegrees(Math.atan2(y2, x2)));
    }
}
