// Stand-in for the simpleKML library's KML model (com.ekito.simpleKML): a Placemark at a point,
// given as KML coordinates.
package com.ekito.simpleKML.model;

public class Placemark extends Feature {
    private Coordinates coordinates;

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }
}
