/*
 * Builds a new Font for each getFont call, with nothing cached, so equal arguments still give
 * distinct objects.
 */
package talvator.GRGBuilder;

/**
 * Gives fonts by family, size and style.
 */
public class FontProvider {

    public static Font getFont(String family, float size, int style) {
        return new Font(family, size, style);
    }

    /**
     * Its fields are final and set only by the package-private constructor, so a Font never
     * changes.
     */
    public static class Font {
        private final String family;
        private final float size;
        private final int style;

        Font(String family, float size, int style) {
            this.family = family;
            this.size = size;
            this.style = style;
        }

        public String getFamily() {
            return family;
        }

        public float getSize() {
            return size;
        }
    }
}
