// Stand-in for the host's reference ellipsoids (coremap Ellipsoid); only WGS 84 is used.
package com.galdetix.coremap.maps.coords;

public class Ellipsoid {

    public static final Ellipsoid WGS_84 = new Ellipsoid("WGS 84");

    private final String name;

    private Ellipsoid(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
