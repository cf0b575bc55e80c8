package talvator.GRGBuilder;

/**
 * The encoded bytes of an image and its stream dictionary.
 */
public class ImageData {
    private final byte[] bytes;
    private final PdfDictionary dictionary;

    public ImageData(byte[] bytes, PdfDictionary dictionary) {
        this.bytes = bytes;
        this.dictionary = dictionary;
    }

    // Always the same array.
    public byte[] getBytes() {
        return bytes;
    }

    public PdfDictionary getDictionary() {
        return dictionary;
    }
}
