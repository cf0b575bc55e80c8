package talvator.GRGBuilder;

/**
 * Writes the document it belongs to.
 */
public class PdfWriter {
    private final PdfDocument document;

    public PdfWriter(PdfDocument document) {
        this.document = document;
    }

    public PdfDocument getPdfDocument() {
        return document;
    }
}
