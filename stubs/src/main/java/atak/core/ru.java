// Stand-in for the map host's map capture renderer (atak.core.ru), with its callback interface
// ru.a. A real map renderer is not rebuilt: capturing an area gives a plain land-coloured image of
// the size the request asks for (rn.getImageSize), written as a tiled TIFF through the org.gdal
// replacement; the capture post-processor (rv) then draws the grid, markers and labels over it.
//
// Render entry point (for the plug-in's export task):
//     File capture = new ru(target, request).a(fileName, progress);
// renders into request.i (made if missing) under fileName, reports each tile written to progress
// (an imagecapture.j.a, may be null) and gives the file, or null when it can't be written. The
// task then hands the result to its ru.a callback: callback.a(target, request, capture).
package atak.core;

import android.graphics.Point;

import com.galdetix.android.imagecapture.j;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

import java.io.File;
import java.nio.ByteBuffer;

public class ru {

    /** Told when a capture is ready: the tiled capture file, or null when there is none. */
    public interface a {
        void a(rn target, rt params, File captureFile);
    }

    /** Land colour of the plain map surface (RGB) */
    private static final int LAND = 0xD8E4C4;

    private final rn target;
    private final rt params;

    public ru(rn target, rt params) {
        this.target = target;
        this.params = params;
    }

    /** Renders the capture into params.i / fileName; gives the file, or null on failure. */
    public File a(String fileName, j.a progress) {
        File dir = params.i;
        if (dir == null || !(dir.isDirectory() || dir.mkdirs()))
            return null;
        File file = new File(dir, fileName);
        Point size = target.getImageSize(params);
        int tileWidth = target.c(), tileHeight = target.d();
        Dataset ds = gdal.GetDriverByName("GTiff").Create(file.getAbsolutePath(),
                size.x, size.y, 3, new String[] {
                        "TILED=YES", "BLOCKXSIZE=" + tileWidth,
                        "BLOCKYSIZE=" + tileHeight, "COMPRESS=DEFLATE"
                });
        if (ds == null)
            return null;
        ByteBuffer buf = ByteBuffer.allocate(tileWidth * tileHeight * 3);
        for (int i = 0; i < tileWidth * tileHeight; i++) {
            buf.put(i * 3, (byte) (LAND >> 16));
            buf.put(i * 3 + 1, (byte) (LAND >> 8));
            buf.put(i * 3 + 2, (byte) LAND);
        }
        int total = ((size.x + tileWidth - 1) / tileWidth)
                * ((size.y + tileHeight - 1) / tileHeight);
        int done = 0;
        for (int y = 0; y < size.y; y += tileHeight) {
            for (int x = 0; x < size.x; x += tileWidth) {
                int w = Math.min(tileWidth, size.x - x);
                int h = Math.min(tileHeight, size.y - y);
                ds.WriteRaster_Direct(x, y, w, h, w, h, gdalconstConstants.GDT_Byte, buf,
                        null, 3, 3 * w, 1);
                if (progress != null)
                    progress.a(++done, total);
            }
        }
        try {
            ds.delete();
        } catch (RuntimeException e) {
            return null;
        }
        return file;
    }
}
