// Stand-in for the map host's capture request (atak.core.rt): the parameters of one map capture,
// filled in by the plug-in and read by the capture renderer (ru) and post-processor (rv).
package atak.core;

import com.galdetix.coremap.maps.coords.GeoPoint;

import java.io.File;

public class rt {
    /** The four corners of the captured area: top-left, top-right, bottom-right, bottom-left */
    public GeoPoint[] a;
    /** Whether the map imagery is captured */
    public boolean b;
    /** The length of the image's shorter side in pixels, when a grid sets it (see rn.a) */
    public int c;
    /** Map resolution, in metres per pixel */
    public double d;
    /** Resolution multiplier (1, 2 or 5): image pixels per map screen pixel */
    public int e;
    /** Whether the capture keeps the map's bearing */
    public boolean f;
    /** Aspect ratio of the image (width / height) */
    public double g;
    /** Render tile size, in pixels */
    public int h;
    /** Output folder */
    public File i;
}
