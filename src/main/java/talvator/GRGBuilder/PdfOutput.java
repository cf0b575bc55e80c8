package talvator.GRGBuilder;

/**
 * An output that PDF values are written to.
 */
public interface PdfOutput {
}
