// Stand-in for the map host's tiled capture image (com.galdetix.android.imagecapture.j): a map
// capture kept on disk as a tiled TIFF (read and written through the org.gdal replacement). It is
// a Canvas whose size is the image's, so layout code can measure it; the pixels are read, cropped,
// drawn over by a capture post-processor (rv) and exported to JPEG or PNG.
package com.galdetix.android.imagecapture;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import atak.core.rv;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class j extends Canvas {

    /** Progress of a pass over the tiles. */
    public interface a {
        void a(int progress, int max);
    }

    private final File file;
    private final int tileWidth;
    private final int tileHeight;
    private int width;
    private int height;
    private int bands;

    public j(File file, int tileWidth, int tileHeight) {
        this.file = file;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        Dataset ds = gdal.Open(file.getAbsolutePath(), gdalconstConstants.GA_ReadOnly);
        if (ds != null) {
            width = ds.GetRasterXSize();
            height = ds.GetRasterYSize();
            bands = ds.GetRasterCount();
            ds.delete();
        }
    }

    /** The image file. */
    public File a() {
        return file;
    }

    /** Tile width in pixels. */
    public int b() {
        return tileWidth;
    }

    /** Tile height in pixels. */
    public int c() {
        return tileHeight;
    }

    /** Number of bands (bytes per pixel). */
    public int d() {
        return bands;
    }

    /** Number of tiles. */
    public int e() {
        return ((width + tileWidth - 1) / tileWidth)
                * ((height + tileHeight - 1) / tileHeight);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /** Reads a part of the image as a mutable bitmap, or gives null when it can't be read. */
    public Bitmap a(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0 || x < 0 || y < 0 || x + w > width || y + h > height)
            return null;
        Dataset ds = gdal.Open(file.getAbsolutePath(), gdalconstConstants.GA_ReadOnly);
        if (ds == null)
            return null;
        try {
            ByteBuffer buf = ByteBuffer.allocate(w * h * bands);
            if (ds.ReadRaster_Direct(x, y, w, h, w, h, gdalconstConstants.GDT_Byte, buf,
                    null, bands, bands * w, 1) != gdalconstConstants.CE_None)
                return null;
            int[] colors = new int[w * h];
            for (int i = 0; i < colors.length; i++) {
                int o = i * bands;
                int r = buf.get(o) & 0xFF;
                int g = bands >= 3 ? buf.get(o + 1) & 0xFF : r;
                int b = bands >= 3 ? buf.get(o + 2) & 0xFF : r;
                int alpha = bands == 4 ? buf.get(o + 3) & 0xFF : 0xFF;
                colors[i] = alpha << 24 | r << 16 | g << 8 | b;
            }
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.setPixels(colors, 0, w, 0, 0, w, h);
            return bmp;
        } finally {
            ds.delete();
        }
    }

    /** Writes the whole image to a JPEG or PNG file. */
    public boolean a(File out, Bitmap.CompressFormat format, int quality) {
        Bitmap bmp = a(0, 0, width, height);
        if (bmp == null)
            return false;
        try (FileOutputStream os = new FileOutputStream(out)) {
            return bmp.compress(format, quality, os);
        } catch (Exception e) {
            return false;
        } finally {
            bmp.recycle();
        }
    }

    /**
     * Draws the post-processor's overlays over the image and writes it back tile by tile,
     * reporting each tile written.
     */
    public boolean a(rv postProcessor, a progress) {
        Bitmap bmp = a(0, 0, width, height);
        if (bmp == null)
            return false;
        postProcessor.a(new Canvas(bmp));

        Driver driver = gdal.GetDriverByName("GTiff");
        Dataset out = driver.Create(file.getAbsolutePath(), width, height, bands,
                new String[] {
                        "TILED=YES", "BLOCKXSIZE=" + tileWidth,
                        "BLOCKYSIZE=" + tileHeight, "COMPRESS=DEFLATE"
                });
        int total = e();
        int done = 0;
        ByteBuffer buf = ByteBuffer.allocate(tileWidth * tileHeight * bands);
        int[] colors = new int[tileWidth * tileHeight];
        for (int y = 0; y < height; y += tileHeight) {
            for (int x = 0; x < width; x += tileWidth) {
                int w = Math.min(tileWidth, width - x);
                int h = Math.min(tileHeight, height - y);
                bmp.getPixels(colors, 0, w, x, y, w, h);
                for (int i = 0; i < w * h; i++) {
                    int c = colors[i];
                    int o = i * bands;
                    if (bands >= 3) {
                        buf.put(o, (byte) (c >> 16));
                        buf.put(o + 1, (byte) (c >> 8));
                        buf.put(o + 2, (byte) c);
                        if (bands == 4)
                            buf.put(o + 3, (byte) (c >>> 24));
                    } else {
                        buf.put(o, (byte) ((((c >> 16) & 0xFF) + ((c >> 8) & 0xFF)
                                + (c & 0xFF)) / 3));
                    }
                }
                out.WriteRaster_Direct(x, y, w, h, w, h, gdalconstConstants.GDT_Byte, buf,
                        null, bands, bands * w, 1);
                if (progress != null)
                    progress.a(++done, total);
            }
        }
        out.delete();
        bmp.recycle();
        return true;
    }
}
