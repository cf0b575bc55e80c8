// Stand-in for the simpleKML library's KML model (com.ekito.simpleKML): KML coordinates, a list of
// "longitude,latitude[,altitude]" tuples separated by white space.
package com.ekito.simpleKML.model;

public class Coordinates {
    private final String coordinates;

    public Coordinates(String coordinates) {
        this.coordinates = coordinates.trim();
    }

    @Override
    public String toString() {
        return coordinates;
    }
}
