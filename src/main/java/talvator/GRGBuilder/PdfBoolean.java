package talvator.GRGBuilder;

/**
 * The PDF boolean values.
 */
public enum PdfBoolean implements PdfValue {
    TRUE, FALSE
}
