package talvator.GRGBuilder;

/**
 * The PDF boolean true.
 */
public enum PdfBoolean implements PdfValue {
    TRUE
}
