package talvator.GRGBuilder;

/**
 * An entry a ContentRenderer records: a labelled element or a masked image.
 */
public abstract class ResultEntry {

    public static class Named extends ResultEntry {
        public final TextChunk label;
        public final int colorIndex;
        public final int strokeIndex;
        public final boolean drawn;
        public final int index;

        public Named(TextChunk label, int colorIndex, int strokeIndex, boolean drawn, int index) {
            this.label = label;
            this.colorIndex = colorIndex;
            this.strokeIndex = strokeIndex;
            this.drawn = drawn;
            this.index = index;
        }
    }

    // ok is false when the image could not be read; bytes then are null.
    public static class Image extends ResultEntry {
        public final boolean ok;
        public final byte[] bytes;

        public Image(boolean ok, byte[] bytes) {
            this.ok = ok;
            this.bytes = bytes;
        }
    }
}
