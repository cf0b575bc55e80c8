// Stand-in for the map host's feature layer (com.galdetix.map.layer.feature.k): a named layer
// holding map features, such as the outlines of imported GRG images.
package com.galdetix.map.layer.feature;

import com.galdetix.map.layer.Layer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class k implements Layer {
    private final String name;
    private final List<Object> features;

    public k(String name, Object... features) {
        this.name = name;
        this.features = new ArrayList<>(Arrays.asList(features));
    }

    @Override
    public String getName() {
        return name;
    }

    /** The features of the layer. */
    public List<Object> getFeatures() {
        return features;
    }
}
