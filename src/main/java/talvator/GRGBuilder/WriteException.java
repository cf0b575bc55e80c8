package talvator.GRGBuilder;

/**
 * Thrown when a value cannot be written.
 */
public class WriteException extends Exception {
}
