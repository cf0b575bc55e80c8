// Stand-in for the simpleKML library's KML model (com.ekito.simpleKML): a GroundOverlay, an image
// (Icon) draped on the map, placed by a gx:LatLonQuad.
package com.ekito.simpleKML.model;

public class GroundOverlay extends Feature {
    private Icon icon;
    private LatLonQuad latLonQuad;

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public LatLonQuad getLatLonQuad() {
        return latLonQuad;
    }

    public void setLatLonQuad(LatLonQuad latLonQuad) {
        this.latLonQuad = latLonQuad;
    }
}
