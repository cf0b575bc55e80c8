// Stand-in for the map host's multi-layer (com.galdetix.map.layer.g): a named layer made of child
// layers, such as the "GRG" layer with its raster and feature layers.
package com.galdetix.map.layer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class g implements Layer {
    private final String name;
    private final List<Layer> layers;

    public g(String name, Layer... layers) {
        this.name = name;
        this.layers = new ArrayList<>(Arrays.asList(layers));
    }

    @Override
    public String getName() {
        return name;
    }

    /** The child layers. */
    public Iterable<? extends Layer> f() {
        return layers;
    }
}
