// Stand-in for the map host's imported image overlay (com.galdetix.android.grg.ImageOverlay): the
// outline of an imported GRG image on the map, with its raster dataset and bounds.
package com.galdetix.android.grg;

import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.map.layer.raster.e;

public class ImageOverlay {
    private final e layerInfo;
    private final GeoBounds bounds;
    private boolean visible = true;

    public ImageOverlay(e layerInfo, GeoBounds bounds) {
        this.layerInfo = layerInfo;
        this.bounds = bounds;
    }

    /** The raster dataset shown by the overlay. */
    public e getLayerInfo() {
        return layerInfo;
    }

    public GeoBounds getBounds() {
        return bounds;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
