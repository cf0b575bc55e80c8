// Stand-in for the map host's map layer (com.galdetix.map.layer.Layer): a named layer of the map.
package com.galdetix.map.layer;

public interface Layer {
    String getName();
}
