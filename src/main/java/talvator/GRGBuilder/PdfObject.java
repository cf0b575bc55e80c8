package talvator.GRGBuilder;

/**
 * A value in the PDF object model: a name, dictionary, array or other value.
 */
public interface PdfObject {
}
