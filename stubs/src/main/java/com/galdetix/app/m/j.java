// Stand-in for the host's enter-location constants (app.m j): the "select" value asking the
// enter-location drop-down for a point label.
package com.galdetix.app.m;

public class j {

    public static final String enterLocationTypePointLabel = "point_label";
}
