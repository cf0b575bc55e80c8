// Stand-in for the host's point marker (maps ar): an item at a point with an icon.
package com.galdetix.android.maps;

import com.galdetix.coremap.maps.assets.Icon;
import com.galdetix.coremap.maps.coords.GeoPoint;

public class ar extends am {

    private GeoPoint point;
    private Icon icon;
    private int state;
    private int iconVisibility;
    private boolean clickable = true;

    public ar(String uid, GeoPoint point) {
        super(uid);
        this.point = point;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public int getState() {
        return state;
    }

    public int getIconVisibility() {
        return iconVisibility;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
