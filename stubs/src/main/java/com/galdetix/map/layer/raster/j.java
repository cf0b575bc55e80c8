// Stand-in for the map host's raster layer (com.galdetix.map.layer.raster.j): a named layer holding
// raster datasets by name, each shown or hidden.
package com.galdetix.map.layer.raster;

import com.galdetix.map.layer.Layer;

import java.util.LinkedHashMap;
import java.util.Map;

public class j implements Layer {
    private final String name;
    private final Map<String, Boolean> visible = new LinkedHashMap<>();

    public j(String name, e... datasets) {
        this.name = name;
        for (e dataset : datasets)
            visible.put(dataset.a(), true);
    }

    @Override
    public String getName() {
        return name;
    }

    /** Whether the layer holds the dataset and shows it. */
    public boolean d(String datasetName) {
        return Boolean.TRUE.equals(visible.get(datasetName));
    }

    /** Shows or hides a dataset of the layer. */
    public void a(String datasetName, boolean show) {
        if (visible.containsKey(datasetName))
            visible.put(datasetName, show);
    }
}
