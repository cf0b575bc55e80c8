// Stand-in for the host's compass directions (coremap DirectionType).
package com.galdetix.coremap.maps.coords;

/**
 * Eight compass points 45 degrees apart; UNKNOWN has an empty abbreviation and a NaN angle.
 */
public enum DirectionType {
    NORTH("N", 0),
    NORTHEAST("NE", 45),
    EAST("E", 90),
    SOUTHEAST("SE", 135),
    SOUTH("S", 180),
    SOUTHWEST("SW", 225),
    WEST("W", 270),
    NORTHWEST("NW", 315),
    UNKNOWN("", Double.NaN);

    private final String abbreviation;
    private final double angle;

    DirectionType(String abbreviation, double angle) {
        this.abbreviation = abbreviation;
        this.angle = angle;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    /** Degrees clockwise from north. */
    public double getAngle() {
        return angle;
    }
}
