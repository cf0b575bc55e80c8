package talvator.GRGBuilder;

/**
 * An image XObject made from encoded image bytes.
 */
public class PdfImage extends PdfDictionary {
    private final byte[] bytes;
    private boolean inverted;

    private PdfImage(byte[] bytes) {
        super(new PdfName("XObject"));
        put(PdfName.Subtype, new PdfName("Image"));
        this.bytes = bytes;
    }

    public static PdfImage fromBytes(byte[] bytes) {
        return new PdfImage(bytes);
    }

    // Swaps dark and light.
    public void invert() {
        inverted = !inverted;
    }
}
