package talvator.GRGBuilder;

import java.util.List;

/**
 * A labelled element of a map, with its style and child elements.
 */
public class MapElement {
    private final TextChunk label;
    private final ElementStyle style;
    private final List<MapElement> children;

    public MapElement(TextChunk label, ElementStyle style, List<MapElement> children) {
        this.label = label;
        this.style = style;
        this.children = children;
    }

    public TextChunk getLabel() {
        return label;
    }

    public List<MapElement> getChildren() {
        return children;
    }

    public ElementStyle getStyle() {
        return style;
    }
}
