// Stand-in for GDAL's Java binding (org.gdal.gdal.Dataset): a raster of byte bands held in memory
// (a java.awt.image.BufferedImage), read from and written to a TIFF file through javax.imageio
// (the JDK's TIFF plug-in). An opened dataset is read-only; a created one is written to its file
// by delete().
package org.gdal.gdal;

import org.gdal.gdalconst.gdalconstConstants;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class Dataset {

    private final File file;
    private final String[] options;
    private final boolean writable;
    private BufferedImage image;

    /** A new raster (Driver.Create), filled with zeros. */
    Dataset(File file, int width, int height, int bands, String[] options) {
        this.file = file;
        this.options = options != null ? options : new String[0];
        this.writable = true;
        this.image = createImage(width, height, bands);
    }

    private Dataset(File file, BufferedImage image) {
        this.file = file;
        this.options = new String[0];
        this.writable = false;
        this.image = image;
    }

    static Dataset open(File file) {
        if (!file.isFile())
            return null;
        try {
            BufferedImage read = ImageIO.read(file);
            if (read == null)
                return null;
            // Copy into the plain interleaved byte layout that the raster calls use
            Raster src = read.getRaster();
            BufferedImage img = createImage(read.getWidth(), read.getHeight(),
                    src.getNumBands());
            img.getRaster().setRect(src);
            return new Dataset(file, img);
        } catch (Exception e) {
            return null;
        }
    }

    private static BufferedImage createImage(int width, int height, int bands) {
        boolean alpha = bands == 4;
        ColorSpace cs = ColorSpace.getInstance(bands == 1 ? ColorSpace.CS_GRAY
                : ColorSpace.CS_sRGB);
        ComponentColorModel cm = new ComponentColorModel(cs, alpha, false,
                alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE,
                DataBuffer.TYPE_BYTE);
        WritableRaster raster = Raster.createInterleavedRaster(
                DataBuffer.TYPE_BYTE, width, height, bands, null);
        return new BufferedImage(cm, raster, false, null);
    }

    public int GetRasterXSize() {
        return image.getWidth();
    }

    public int GetRasterYSize() {
        return image.getHeight();
    }

    public int GetRasterCount() {
        return image.getRaster().getNumBands();
    }

    /**
     * Reads a window of byte samples of all bands into buf (the callers pass no band list):
     * sample (band b, column x, row y) goes to byte offset y * lineSpace + x * pixelSpace
     * + b * bandSpace. No resampling: the buffer size must equal the window size.
     */
    public int ReadRaster_Direct(int xoff, int yoff, int xsize, int ysize,
            int bufXsize, int bufYsize, int bufType, ByteBuffer buf,
            int[] bandList, int pixelSpace, int lineSpace, int bandSpace) {
        if (!checkWindow(xoff, yoff, xsize, ysize, bufXsize, bufYsize, bufType, buf))
            return gdalconstConstants.CE_Failure;
        Raster raster = image.getRaster();
        int nb = raster.getNumBands();
        int[] row = new int[xsize * nb];
        for (int y = 0; y < ysize; y++) {
            raster.getPixels(xoff, yoff + y, xsize, 1, row);
            for (int x = 0; x < xsize; x++) {
                for (int b = 0; b < nb; b++) {
                    int index = y * lineSpace + x * pixelSpace + b * bandSpace;
                    if (index < 0 || index >= buf.capacity())
                        return gdalconstConstants.CE_Failure;
                    buf.put(index, (byte) row[x * nb + b]);
                }
            }
        }
        return gdalconstConstants.CE_None;
    }

    /** Writes a window of byte samples from buf, laid out as in ReadRaster_Direct. */
    public int WriteRaster_Direct(int xoff, int yoff, int xsize, int ysize,
            int bufXsize, int bufYsize, int bufType, ByteBuffer buf,
            int[] bandList, int pixelSpace, int lineSpace, int bandSpace) {
        if (!writable
                || !checkWindow(xoff, yoff, xsize, ysize, bufXsize, bufYsize, bufType, buf))
            return gdalconstConstants.CE_Failure;
        WritableRaster raster = image.getRaster();
        int nb = raster.getNumBands();
        int[] row = new int[xsize * nb];
        for (int y = 0; y < ysize; y++) {
            for (int x = 0; x < xsize; x++) {
                for (int b = 0; b < nb; b++) {
                    int index = y * lineSpace + x * pixelSpace + b * bandSpace;
                    if (index < 0 || index >= buf.capacity())
                        return gdalconstConstants.CE_Failure;
                    row[x * nb + b] = buf.get(index) & 0xFF;
                }
            }
            raster.setPixels(xoff, yoff + y, xsize, 1, row);
        }
        return gdalconstConstants.CE_None;
    }

    /** Whether the request is valid: byte samples, no resampling, a window inside the raster. */
    private boolean checkWindow(int xoff, int yoff, int xsize, int ysize,
            int bufXsize, int bufYsize, int bufType, ByteBuffer buf) {
        return image != null && buf != null && bufType == gdalconstConstants.GDT_Byte
                && xsize == bufXsize && ysize == bufYsize && xsize > 0 && ysize > 0
                && xoff >= 0 && yoff >= 0 && xoff + xsize <= image.getWidth()
                && yoff + ysize <= image.getHeight();
    }

    /** Closes the dataset; a created raster is written to its file first. */
    public void delete() {
        if (image != null && writable)
            write();
        image = null;
    }

    private void write() {
        boolean tiled = false;
        int tileWidth = 256, tileHeight = 256;
        String compression = null;
        for (String option : options) {
            String[] kv = option.split("=", 2);
            if (kv.length < 2)
                continue;
            String key = kv[0].trim().toUpperCase();
            String value = kv[1].trim().toUpperCase();
            if (key.equals("TILED"))
                tiled = value.equals("YES");
            else if (key.equals("BLOCKXSIZE"))
                tileWidth = Integer.parseInt(value);
            else if (key.equals("BLOCKYSIZE"))
                tileHeight = Integer.parseInt(value);
            else if (key.equals("COMPRESS"))
                compression = value.equals("DEFLATE") ? "Deflate" : null;
        }
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("TIFF");
        if (!writers.hasNext())
            throw new IllegalStateException("No TIFF writer");
        ImageWriter writer = writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (tiled) {
            param.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
            param.setTiling(tileWidth, tileHeight, 0, 0);
        }
        if (compression != null) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType(compression);
        }
        file.delete();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to write " + file, e);
        } finally {
            writer.dispose();
        }
    }
}
