// Stand-in for the host's point marker (maps ar): an item at a point with an icon, exported to KML
// as a placemark.
package com.galdetix.android.maps;

import atak.core.aeq;

import com.ekito.simpleKML.model.Coordinates;
import com.ekito.simpleKML.model.Placemark;
import com.galdetix.android.importexport.ExportFilters;
import com.galdetix.android.importexport.Exportable;
import com.galdetix.coremap.maps.assets.Icon;
import com.galdetix.coremap.maps.coords.GeoPoint;

public class ar extends am implements Exportable {

    private GeoPoint point;
    // the host gives every marker an icon; this one is a framework drawable
    private Icon icon = new Icon("android.resource://android/"
            + android.R.drawable.ic_menu_mylocation, -1, -1, -1);
    private int state;
    private int iconVisibility;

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

    /** Whether taps select the marker; this host's map takes no taps, so nothing changes. */
    public void setClickable(boolean clickable) {
    }

    @Override
    public boolean isSupported(Class<?> target) {
        return target == aeq.class;
    }

    /** A KML document holding a placemark named by the title at the marker's point. */
    @Override
    public Object toObjectOf(Class<?> target, ExportFilters filters) {
        Placemark placemark = new Placemark();
        placemark.setName(getTitle());
        placemark.setCoordinates(new Coordinates(point.getLongitude() + ","
                + point.getLatitude() + ",0"));
        aeq doc = new aeq();
        doc.getFeatureList().add(placemark);
        return doc;
    }
}
