package talvator.GRGBuilder;

/**
 * The document being written, with its root dictionary.
 */
public class OutputDocument {
    private final PdfDictionary root = new PdfDictionary(new PdfName("Catalog"));

    public PdfDictionary getRootObject() {
        return root;
    }
}
