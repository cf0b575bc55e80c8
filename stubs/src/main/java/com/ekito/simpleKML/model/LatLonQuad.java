// Stand-in for the simpleKML library's KML model (com.ekito.simpleKML): a gx:LatLonQuad, the four
// corners of a ground overlay (counter-clockwise from the lower left).
package com.ekito.simpleKML.model;

public class LatLonQuad {
    private Coordinates coordinates;

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }
}
