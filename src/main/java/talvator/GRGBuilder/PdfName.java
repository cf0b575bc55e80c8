/*
 * Names in the PDF object model, compared by their text, so a new instance can find a dictionary
 * entry that was stored under another instance with the same text.
 */
package talvator.GRGBuilder;

/**
 * A PDF name; two names are equal when their text is.
 */
public class PdfName implements PdfObject {
    /**
     * Shared keys; DefaultValue holds the text "DV", not its field name.
     */
    public static final PdfName Type = new PdfName("Type"), Subtype = new PdfName("Subtype"),
        Kids = new PdfName("Kids"), GroupType = new PdfName("GroupType"),
        GroupSubtype = new PdfName("GroupSubtype"), DefaultValue = new PdfName("DV"),
        Decode = new PdfName("Decode"), Filter = new PdfName("Filter");

    private final String name;

    public PdfName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        // hashCode uses the same text, so new PdfName("XObject") finds the entry that PdfResources
        // stored under a separate instance.
        return other instanceof PdfName && ((PdfName) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        // Written with PDF's leading slash, e.g. Type gives "/Type".
        return "/" + name;
    }
}
