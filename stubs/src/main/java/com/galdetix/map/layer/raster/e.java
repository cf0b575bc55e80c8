// Stand-in for the map host's raster dataset descriptor (com.galdetix.map.layer.raster.e): the name
// and URI of one imported raster, such as a GRG image.
package com.galdetix.map.layer.raster;

public class e {
    private final String name;
    private final String uri;

    public e(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    /** The dataset name (its file name). */
    public String a() {
        return name;
    }

    /** The dataset URI. */
    public String f() {
        return uri;
    }
}
