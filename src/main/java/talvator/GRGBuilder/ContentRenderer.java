/*
 * Turns drawing callbacks into path results, numbered entries and masked images. drawPath gathers
 * path operations in pathBuilder until prepareResult hands a copy to the ResultFactory as a fill
 * and/or stroke result and starts a fresh builder, so the operations must arrive before the
 * prepareResult call that uses them. collectEntries and drawImage both append to one shared entry
 * list, which reset clears. drawImage paints regions of an image white and then either places the
 * result on the canvas of the top render context, which pushContext must have supplied, or records
 * it as an entry.
 */
package talvator.GRGBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.commons.imaging.ImageFormats;
import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.tiff.constants.TiffConstants;

class ContentRenderer implements ContentSink {

    private static final Color DEFAULT_BACKGROUND = Color.WHITE;
    /**
     * Only set by prepareResult while a level is forced, so it stays null until such a call.
     */
    private PathBuilder currentResult;
    private List<ResultEntry> entries = new ArrayList<>();
    private OutputDocument document;
    /**
     * Set by forceLevel and cleared only through setForced; reset leaves it alone.
     */
    private boolean forced;
    private int forcedValue;
    private Stack<RenderContext> contextStack = new Stack<>();
    /**
     * Number given to the entries of the next labelled parent in collectEntries; starts at 1 and
     * is restored to 1 by reset.
     */
    private int nextIndex = 1;
    /**
     * Holds the operations from drawPath since the last prepareResult.
     */
    private PathBuilder pathBuilder = new PathBuilder();
    private PathBuilder fillResult = new PathBuilder();
    private PathBuilder strokeResult = new PathBuilder();
    private ResultFactory resultFactory;

    public ContentRenderer(OutputDocument document, ResultFactory resultFactory) {
        this.document = document;
        this.resultFactory = resultFactory;
    }

    /**
     * Region coordinates are fractions of the image size with Y counted upward, so Y is flipped
     * for image rows counted downward. Example: on a 100x200 image, a region of x 0.1..0.5 and y
     * 0.25..0.75 gives x1 = 10, y1 = 200 - 150 = 50, x2 = 50, height = 150 - 50 = 100, so a 40x100
     * white rectangle is filled at (10, 50).
     */
    private void fillRegions(BufferedImage image, List<NormalizedRegion> regions) {
        Graphics2D g2d = image.createGraphics();
        g2d.setColor(DEFAULT_BACKGROUND);
        for (NormalizedRegion region : regions) {
            int x1 = (int) Math.ceil(region.getMinX() * image.getWidth());
            int y1 = (int) Math.floor(region.getMaxY() * image.getHeight()) * -1 + image.getHeight();
            int x2 = (int) Math.floor(region.getMaxX() * image.getWidth());
            int height = (int) Math.floor(region.getMaxY() * image.getHeight()) - (int) Math.ceil(region.getMinY() * image.getHeight());
            g2d.fillRect(x1, y1, x2 - x1, height);
        }
        g2d.dispose();
    }

    /**
     * A null stream is ignored; an IOException from close is rethrown wrapped in a
     * RuntimeException rather than swallowed.
     */
    private void closeQuietly(OutputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Wraps pathBuilder.copy() in a new builder, so the factory gets its own builder and not the
     * shared one that prepareResult replaces afterwards. Fill results use the offsets, indexes and
     * stroke; stroke results use only the layer.
     */
    private PathBuilder buildResult(SourceItem sourceItem, boolean fill, int layer, float offsetX, int index, int colorIndex, float offsetY, StrokeStyle stroke) {
        PathBuilder builder = new PathBuilder(pathBuilder.copy());
        if (fill) {
            return resultFactory.buildFillResult(builder, sourceItem, offsetX, index, colorIndex, offsetY, stroke);
        }
        return resultFactory.buildStrokeResult(builder, sourceItem, layer);

    }

    private List<NormalizedRegion> extractRegions(ImageElement imageElement) {
        return resultFactory.getRegions(imageElement);
    }

    private byte[] encodeJpeg(BufferedImage image) {
        ByteArrayOutputStream outputStream = null;
        try {
            // Takes the first registered JPEG writer; if none exists, next() throws and the catch
            // below rethrows it as a RuntimeException.
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // 1.0 is the highest quality the ImageIO compression setting accepts.
            param.setCompressionQuality(1.0f);   // Set encoding quality
            outputStream = new ByteArrayOutputStream();
            MemoryCacheImageOutputStream imageStream = new MemoryCacheImageOutputStream(outputStream);
            writer.setOutput(imageStream);
            writer.write(null, new IIOImage(image, null, null), param);
            writer.dispose();
            // Closing the cache stream writes what it still holds to outputStream.
            imageStream.close();
            outputStream.flush();
            return outputStream.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            closeQuietly(outputStream);
        }
    }

    /**
     * With no regions the input array itself is returned, and drawImage compares by reference to
     * spot this. Otherwise the image is decoded, painted, and written back in its own format: JPEG
     * through encodeJpeg, TIFF with LZW compression, and any other format with default parameters.
     */
    private byte[] maskImage(byte[] imageBytes, List<NormalizedRegion> regions) {
        if (regions.isEmpty()) {
            return imageBytes;
        }
        try {
            BufferedImage image = Imaging.getBufferedImage(imageBytes);
            ImageInfo info = Imaging.getImageInfo(imageBytes);
            fillRegions(image, regions);
            if (info.getFormat() == ImageFormats.JPEG) {
                return encodeJpeg(image);
            }
            Map params = new HashMap();
            if (info.getFormat() == ImageFormats.TIFF) {
                params.put("COMPRESSION", TiffConstants.TIFF_COMPRESSION_LZW);
            }
            return Imaging.writeImageToBytes(image, info.getFormat(), params);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void forceLevel(int layer) {
        // Sticky: later prepareResult calls keep building results for this layer until
        // setForced(false).
        forced = true;
        forcedValue = layer;
    }

    @Override
    public void drawPath(PathOp pathOp) {
        List<Float> coords = pathOp.getCoordinates();
        // Types 1 to 7 map to move, line, cubic curve, quadratic curve, arc, close and rectangle,
        // and read 2, 2, 6, 4, 4, 0 and 4 coordinates. Any other type is ignored.
        switch (pathOp.getType()) {
            case 1:
                pathBuilder.moveTo(coords.get(0), coords.get(1));
                break;
            case 2:
                pathBuilder.lineTo(coords.get(0), coords.get(1));
                break;
            case 3:
                pathBuilder.curveTo(coords.get(0), coords.get(1), coords.get(2), coords.get(3), coords.get(4), coords.get(5));
                break;
            case 4:
                pathBuilder.quadTo(coords.get(0), coords.get(1), coords.get(2), coords.get(3));
                break;
            case 5:
                pathBuilder.arcTo(coords.get(0), coords.get(1), coords.get(2), coords.get(3));
                break;
            case 6:
                pathBuilder.closePath();
                break;
            case 7:
                pathBuilder.rectTo(coords.get(0), coords.get(1), coords.get(2), coords.get(3));
                break;
        }
    }

    @Override
    public void collectEntries(MapElement mapElement) {
        // A parent with an empty label adds nothing and does not use up a number.
        if (mapElement.getLabel().getText().length() == 0) {
            return;
        }
        // Every child shares the same number. Example: the first labelled parent with three
        // children adds three entries numbered 1, then nextIndex becomes 2; a labelled parent with
        // no children still moves the number on.
        for (MapElement item : mapElement.getChildren()) {
            boolean drawn = resultFactory.isDrawn(item);
            ElementStyle style = item.getStyle();
            entries.add(new ResultEntry.Named(item.getLabel(), style.getColorIndex(), style.getStrokeIndex(), drawn, nextIndex));
        }
        nextIndex++;
    }

    @Override
    public PathBuilder prepareResult(StyleInfo styleInfo) {
        // Bit 1 asks for a fill result and bit 2 for a stroke result, so flags 3 builds both and
        // flags 0 builds neither. Results not rebuilt keep their value from the previous call.
        boolean fill = (styleInfo.getFlags() & StyleInfo.STYLE_PRIMARY) != 0;
        boolean stroke = (styleInfo.getFlags() & StyleInfo.STYLE_SECONDARY) != 0;
        float offsetX = styleInfo.getOffsetX();
        int index = styleInfo.getIndex();
        int colorIndex = styleInfo.getColorIndex();
        float offsetY = styleInfo.getOffsetY();
        StrokeStyle strokeStyle = styleInfo.getStroke();
        if (fill) {
            // Fill results are always built with layer -1.
            fillResult = buildResult(styleInfo.getSourceItem(), true, -1, offsetX, index, colorIndex, offsetY, strokeStyle);
        }
        if (stroke) {
            strokeResult = buildResult(styleInfo.getSourceItem(), false, styleInfo.getLayer(), offsetX, index, colorIndex, offsetY, strokeStyle);
        }
        // Example: with forcedValue 2, a stroke request on layer 2 reuses strokeResult, while a
        // fill-only request or a stroke on layer 1 builds one more stroke result at layer 2. When
        // nothing is forced, currentResult keeps its earlier value.
        if (forced) {
            if (stroke && styleInfo.getLayer() == forcedValue) {
                //use stroke result's path builder if layer matches forced layer
                currentResult = strokeResult;
            } else {
                currentResult = buildResult(styleInfo.getSourceItem(), false, forcedValue, offsetX, index, colorIndex, offsetY, strokeStyle);
            }
        }
        // Done after all builds so they share the same operations, and the next shape starts from
        // an empty path.
        pathBuilder = new PathBuilder();
        return currentResult;
    }

    @Override
    public void onEnd() {

    }

    @Override
    public void drawImage(ImageElement imageElement) {
        // A null region list counts as a failed image and yields an entry; an empty list leaves
        // the image as it is and adds nothing.
        List<NormalizedRegion> regions = extractRegions(imageElement);
        if (regions == null) {
            entries.add(new ResultEntry.Image(false, null));
            return;
        }
        if (regions.size() > 0) {
            try {
                ImageData imageData = imageElement.getImageData();
                byte[] masked = maskImage(imageData.getBytes(), regions);
                // With no form, the masked image is drawn on the top context's canvas, which fails
                // if no context was pushed. With a form, an entry is added only when masking
                // returned a different array.
                if (imageElement.getForm() == null) {
                    PdfDictionary dictionary = imageData.getDictionary();
                    PdfObject decode = dictionary.get(PdfName.Decode);
                    PdfImage image = PdfImage.fromBytes(masked);
                    // Filter is consulted only when there is no Decode entry, and the image is
                    // inverted only when the chosen value equals PdfBoolean.TRUE.
                    if (decode == null) {
                        decode = dictionary.get(PdfName.Filter);
                    }
                    if (decode != null && decode.equals(PdfBoolean.TRUE)) {
                        image.invert();
                    }
                    peekContext().getCanvas().addImage(image, 1, 0, 0, 1, 0, 0, true);
                } else if (masked != imageData.getBytes()) {
                    entries.add(new ResultEntry.Image(true, masked));
                }
            } catch (ImageDecodeException e) {
                entries.add(new ResultEntry.Image(false, null));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Clears only entries and numbering; the forced level, results and context stack stay as they
     * are.
     */
    public void reset() {
        entries.clear();
        this.nextIndex = 1;
    }

    public List<ResultEntry> getEntries() {
        return entries;
    }

    public boolean isForced() {
        return forced;
    }

    public int getForcedValue() {
        return forcedValue;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    /**
     * Stack.peek throws EmptyStackException when no context has been pushed.
     */
    public RenderContext peekContext() {
        return contextStack.peek();
    }

    public void pushContext(PdfDictionary dictionary, PdfResources pdfResources) {
        // A null resource set is replaced by one built from the document's root object.
        if (pdfResources == null) {
            pdfResources = new PdfResources(document.getRootObject());
        }
        contextStack.push(new RenderContext(dictionary, pdfResources));
    }

    public void popContext() {
        this.contextStack.pop();
    }

    public PathBuilder getStrokeResult() {
        return strokeResult;
    }

    public PathBuilder getFillResult() {
        return fillResult;
    }

    public PathBuilder getCurrentResult() {
        return currentResult;
    }
}
