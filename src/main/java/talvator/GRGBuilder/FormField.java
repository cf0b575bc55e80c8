package talvator.GRGBuilder;

/**
 * A form field of a PDF document.
 */
public interface FormField {
    PdfObject toPdfObject();

    PdfDocument getOwner();
}
