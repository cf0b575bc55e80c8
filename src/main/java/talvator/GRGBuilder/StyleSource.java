/*
 * Holds one item's style values so they travel together; every field is set only in the
 * constructor.
 */
package talvator.GRGBuilder;

/**
 * The style values of an item: stroke, index, colour index and offset.
 */
public class StyleSource {
    /**
     * Package-private with no getter, so only code in this package reads it.
     */
    final SourceItem sourceItem;
    private final StrokeStyle stroke;
    private final int index;
    private final int colorIndex;
    private final float offsetX;
    private final float offsetY;

    /**
     * The order here differs from ResultFactory.buildFillResult, which puts offsetX before index
     * and colorIndex and puts offsetY after them.
     */
    public StyleSource(SourceItem sourceItem, StrokeStyle stroke, int index, int colorIndex,
            float offsetX, float offsetY) {
        this.sourceItem = sourceItem;
        this.stroke = stroke;
        this.index = index;
        this.colorIndex = colorIndex;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public StrokeStyle getStroke() {
        return stroke;
    }

    public int getIndex() {
        return index;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }
}
