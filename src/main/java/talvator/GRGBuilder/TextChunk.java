/*
 * Holds a growable run of text with the font it is drawn in and an optional attribute map. append
 * extends the text in place, while the font and attributes can be replaced at any time.
 */
package talvator.GRGBuilder;

import java.util.Map;

/**
 * A run of text in one font.
 */
public class TextChunk {
    private final StringBuilder text;
    private FontProvider.Font font;
    /**
     * Null until setAttributes is called; the map passed in is stored as given, not copied.
     */
    private Map<String, Object> attributes;

    public TextChunk(String text, FontProvider.Font font) {
        this.text = new StringBuilder(text);
        this.font = font;
    }

    public String getText() {
        return text.toString();
    }

    public void append(String more) {
        text.append(more);
    }

    public FontProvider.Font getFont() {
        return font;
    }

    public void setFont(FontProvider.Font font) {
        this.font = font;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }
}
