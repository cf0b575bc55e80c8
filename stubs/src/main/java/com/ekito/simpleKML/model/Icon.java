// Stand-in for the simpleKML library's KML model (com.ekito.simpleKML): an Icon, the link to an
// image.
package com.ekito.simpleKML.model;

public class Icon {
    private String href;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
