/*
 * Drives ContentRenderer through a stub ResultFactory that records every fill and stroke it builds
 * in built. The stub hands out the regions list set by each test and treats an element as drawn
 * when its colour index is above zero. The tests cover images masked in their own format, images
 * drawn on a pushed canvas or recorded as failed, paths gathered into fill, stroke and forced
 * results, and labelled elements turned into named entries.
 */
package talvator.GRGBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ContentRendererTest {
    /**
     * Each entry is the kind, the path and the colour index or layer the factory received.
     */
    private final List<Object[]> built = new ArrayList<>();
    private List<NormalizedRegion> regions;
    private final ResultFactory factory = new ResultFactory() {
        @Override
        public PathBuilder buildFillResult(PathBuilder path, SourceItem sourceItem, float offsetX,
                int index, int colorIndex, float offsetY, StrokeStyle stroke) {
            built.add(new Object[]{"fill", path, colorIndex});
            return path;
        }

        @Override
        public PathBuilder buildStrokeResult(PathBuilder path, SourceItem sourceItem, int layer) {
            built.add(new Object[]{"stroke", path, layer});
            return path;
        }

        @Override
        public List<NormalizedRegion> getRegions(ImageElement imageElement) {
            return regions;
        }

        @Override
        public boolean isDrawn(MapElement mapElement) {
            return mapElement.getStyle().getColorIndex() > 0;
        }
    };
    private final ContentRenderer renderer = new ContentRenderer(new OutputDocument(), factory);

    /**
     * A 200 by 100 all-black image encoded in the given format.
     */
    private static byte[] blackImage(String format) throws Exception {
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    @Test
    public void regionsOfARealImageAreBlankedInItsOwnFormat() throws Exception {
        regions = Collections.singletonList(new NormalizedRegion(0.1, 0.2, 0.4, 0.5));
        // The renderer is reset for each format, so entry 0 is always that format's image.
        for (String format : new String[]{"png", "jpg", "tiff"}) {
            renderer.reset();
            renderer.drawImage(new ImageElement(new ImageData(blackImage(format), new PdfDictionary()),
                    new PdfDictionary()));
            ResultEntry.Image entry = (ResultEntry.Image) renderer.getEntries().get(0);
            assertTrue(entry.ok);
            BufferedImage masked = ImageIO.read(new ByteArrayInputStream(entry.bytes));
            // y 0.2 to 0.5 from the bottom are rows 50 to 79
            for (int[] white : new int[][]{{20, 50}, {79, 79}}) {
                assertTrue(format, new Color(masked.getRGB(white[0], white[1])).getRed() > 240);
            }
            for (int[] black : new int[][]{{18, 50}, {81, 50}, {20, 48}, {20, 81}}) {
                assertTrue(format, new Color(masked.getRGB(black[0], black[1])).getRed() < 15);
            }
        }
    }

    @Test
    public void imagesWithoutFormAreDrawnOnTheCanvasAndFailuresRecorded() throws Exception {
        PdfDictionary dictionary = new PdfDictionary();
        // The dictionary carries a Filter entry, and the element has no form.
        dictionary.put(PdfName.Filter, PdfBoolean.TRUE);
        ImageElement image = new ImageElement(new ImageData(blackImage("png"), dictionary), null);
        // An empty region list leaves no entry and draws nothing.
        regions = Collections.emptyList();
        renderer.drawImage(image);
        assertTrue(renderer.getEntries().isEmpty());
        regions = Collections.singletonList(new NormalizedRegion(0, 0, 1, 1));
        // With a pushed context and a full region, the image is written to the canvas as an
        // identity transform and a Do of /Im1, and still no entry is added.
        renderer.pushContext(new PdfDictionary(), null);
        renderer.drawImage(image);
        assertEquals("q 1.0 0.0 0.0 1.0 0.0 0.0 cm /Im1 Do Q\n", renderer.peekContext().getCanvas().getContent());
        assertTrue(renderer.getEntries().isEmpty());

        // The image with no data and the null region list each leave one entry, and the second is
        // marked failed.
        renderer.drawImage(new ImageElement(null, null));
        regions = null;
        renderer.drawImage(image);
        assertEquals(2, renderer.getEntries().size());
        assertFalse(((ResultEntry.Image) renderer.getEntries().get(1)).ok);
    }

    @Test
    public void pathsBecomeFillStrokeAndForcedResults() {
        renderer.drawPath(new PathOp(1, 0f, 0f));
        renderer.drawPath(new PathOp(2, 10f, 0f));
        renderer.drawPath(new PathOp(7, 0f, 0f, 5f, 5f));
        StyleSource style = new StyleSource(new SourceItem(), new StrokeStyle(), 1, 7, 0, 0);
        // A primary style returns null. Its fill takes the bounds of the three path ops, 10 wide
        // and 5 tall, and is built with colour index 7 from the style.
        PathBuilder fill = renderer.prepareResult(new StyleInfo(StyleInfo.STYLE_PRIMARY, style));
        assertEquals(null, fill);
        assertEquals(new Rectangle2D.Float(0, 0, 10, 5), renderer.getFillResult().getBounds2D());
        assertEquals(7, built.get(0)[2]);

        // After forceLevel(2), both styles with STYLE_RIGHT make the stroke result current. Its
        // bounds, from x 1 to 4 and y 1 to 3, come only from the ops added since, and it is a
        // different result from the fill.
        renderer.forceLevel(2);
        renderer.drawPath(new PathOp(1, 1f, 1f));
        renderer.drawPath(new PathOp(3, 2f, 2f, 3f, 3f, 4f, 1f));
        int both = StyleInfo.STYLE_PRIMARY | StyleInfo.STYLE_SECONDARY;
        PathBuilder current = renderer.prepareResult(new StyleInfo(both, StyleInfo.STYLE_RIGHT, style));
        assertSame(renderer.getStrokeResult(), current);
        assertEquals(new Rectangle2D.Float(1, 1, 3, 2), renderer.getStrokeResult().getBounds2D());
        assertNotEquals(renderer.getFillResult(), renderer.getStrokeResult());
        // A secondary style alone then builds a stroke at the forced layer 2 and returns a new
        // current result that is still empty.
        PathBuilder forced = renderer.prepareResult(new StyleInfo(StyleInfo.STYLE_SECONDARY, style));
        assertEquals(Arrays.asList("stroke", 2), Arrays.asList(built.get(built.size() - 1)[0], built.get(built.size() - 1)[2]));
        assertSame(forced, renderer.getCurrentResult());
        assertTrue(forced.getBounds2D().isEmpty());
    }

    @Test
    public void labelledElementsShareOneIndexPerParent() {
        // The first ElementStyle argument decides the colour index the stub tests, so shown is
        // drawn and hidden is not.
        ElementStyle shown = new ElementStyle(3, 1), hidden = new ElementStyle(0, 2);
        MapElement child = new MapElement(new TextChunk("road", null), shown, Collections.emptyList());
        MapElement other = new MapElement(new TextChunk("river", null), hidden, Collections.emptyList());
        // Three parents give three entries. The first is drawn, the second has index 1 and is not
        // drawn, and the last has index 2, stroke index 2 and the label of its child other.
        renderer.collectEntries(new MapElement(new TextChunk("", null), shown, Arrays.asList(child)));
        renderer.collectEntries(new MapElement(new TextChunk("legend", null), shown, Arrays.asList(child, other)));
        renderer.collectEntries(new MapElement(new TextChunk("more", null), shown, Arrays.asList(other)));
        List<ResultEntry> entries = renderer.getEntries();
        assertEquals(3, entries.size());
        ResultEntry.Named first = (ResultEntry.Named) entries.get(0), last = (ResultEntry.Named) entries.get(2);
        assertTrue(first.drawn);
        assertEquals(1, ((ResultEntry.Named) entries.get(1)).index);
        assertFalse(((ResultEntry.Named) entries.get(1)).drawn);
        assertEquals(2, last.index);
        assertEquals(2, last.strokeIndex);
        assertSame(other.getLabel(), last.label);
    }
}
