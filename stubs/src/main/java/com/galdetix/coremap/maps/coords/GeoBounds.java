// Stand-in for the host's geographic bounds (coremap GeoBounds): south/west/north/east in degrees.
// A bounds whose west edge is east of its east edge crosses the antimeridian (IDL).
package com.galdetix.coremap.maps.coords;

public class GeoBounds {

    private final double south, west, north, east;

    /** Bounds from two opposite corners (lower-left, upper-right). */
    public GeoBounds(GeoPoint a, GeoPoint b) {
        this(Math.min(a.getLatitude(), b.getLatitude()), a.getLongitude(),
                Math.max(a.getLatitude(), b.getLatitude()), b.getLongitude());
    }

    private GeoBounds(double south, double west, double north, double east) {
        this.south = south;
        this.west = west;
        this.north = north;
        this.east = east;
    }

    /**
     * Smallest bounds holding the points. With wrap180 set, points spread over more than 180
     * degrees of longitude are taken to wrap across the antimeridian, so the bounds run from the
     * westmost eastern longitude to the eastmost western one.
     */
    public static GeoBounds createFromPoints(GeoPoint[] points, boolean wrap180) {
        double south = 90, north = -90, west = 180, east = -180;
        double minPositive = 180, maxNegative = -180;
        for (GeoPoint p : points) {
            south = Math.min(south, p.getLatitude());
            north = Math.max(north, p.getLatitude());
            west = Math.min(west, p.getLongitude());
            east = Math.max(east, p.getLongitude());
            if (p.getLongitude() >= 0)
                minPositive = Math.min(minPositive, p.getLongitude());
            else
                maxNegative = Math.max(maxNegative, p.getLongitude());
        }
        if (wrap180 && east - west > 180 && west < 0 && east >= 0)
            return new GeoBounds(south, minPositive, north, maxNegative);
        return new GeoBounds(south, west, north, east);
    }

    public boolean crossesIDL() {
        return west > east;
    }

    public double getSouth() {
        return south;
    }

    public double getWest() {
        return west;
    }

    public double getNorth() {
        return north;
    }

    public double getEast() {
        return east;
    }
}
