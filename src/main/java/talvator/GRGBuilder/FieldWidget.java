package talvator.GRGBuilder;

/**
 * The widget dictionary of a form field; a widget is its own reference.
 */
public class FieldWidget extends PdfDictionary {
    public PdfObject getReference() {
        return this;
    }
}
