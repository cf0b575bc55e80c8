/*
 * Holds an entry's label chunk and its left and right indents.
 */
package talvator.GRGBuilder;

/**
 * An entry of a list, shown after its label.
 */
public class ListEntry implements ListElement {
    private TextChunk label;
    private float leftIndent;
    private float rightIndent;
    private boolean autoIndent;

    public TextChunk getLabel() {
        return label;
    }

    public void setLabel(TextChunk label) {
        this.label = label;
    }

    /**
     * The indent and the auto-indent flag are always set together.
     */
    public void setLeftIndent(float indent, boolean autoIndent) {
        this.leftIndent = indent;
        this.autoIndent = autoIndent;
    }

    public void setRightIndent(float indent) {
        this.rightIndent = indent;
    }
}
