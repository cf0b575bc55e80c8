// Stand-in for the map host's image-capture label point (com.galdetix.android.imagecapture.PointA):
// a point that also carries the angle, in degrees clockwise, at which a label is drawn there.
package com.galdetix.android.imagecapture;

import android.graphics.PointF;

public class PointA extends PointF {
    public float a;

    public PointA(PointF p, float a) {
        super(p.x, p.y);
        this.a = a;
    }
}
