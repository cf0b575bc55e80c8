package talvator.GRGBuilder;

/**
 * A PDF value that can stand as a field's default value.
 */
public interface PdfValue extends PdfObject {
}
