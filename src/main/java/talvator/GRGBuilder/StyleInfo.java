/*
 * Pairs a bit-flag word and a layer number with a StyleSource and passes every source query
 * straight through. ContentRenderer tests the flags with STYLE_PRIMARY (1) for fill and
 * STYLE_SECONDARY (2) for stroke, so flags 3 asks for both.
 */
package talvator.GRGBuilder;

public class StyleInfo {

    public static final int STYLE_PRIMARY = 1;
    public static final int STYLE_SECONDARY = 2;
    public static final int STYLE_NONE = 0;
    public static final int STYLE_LEFT = 1, STYLE_RIGHT = 2;
    private StyleSource source;
    private int flags;
    private int layer;

    public StyleInfo(int flags, int layer, StyleSource source) {
        this.flags = flags;
        this.layer = layer;
        this.source = source;
    }

    /**
     * Uses STYLE_LEFT, whose value is 1, as the layer.
     */
    public StyleInfo(int flags, StyleSource source) {
        this(flags, STYLE_LEFT, source);
    }

    public SourceItem getSourceItem() {
        return source.sourceItem;
    }

    public StrokeStyle getStroke() {
        return source.getStroke();
    }

    public int getIndex() {
        return source.getIndex();
    }

    public int getColorIndex() {
        return source.getColorIndex();
    }

    public float getOffsetX() {
        return source.getOffsetX();
    }

    public float getOffsetY() {
        return source.getOffsetY();
    }

    public int getFlags() {
        return this.flags;
    }

    public int getLayer() {
        return layer;
    }

}
