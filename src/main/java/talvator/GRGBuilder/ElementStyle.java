package talvator.GRGBuilder;

/**
 * The colour and stroke indices of a map element.
 */
public class ElementStyle {
    private final int colorIndex;
    private final int strokeIndex;

    public ElementStyle(int colorIndex, int strokeIndex) {
        this.colorIndex = colorIndex;
        this.strokeIndex = strokeIndex;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public int getStrokeIndex() {
        return strokeIndex;
    }
}
