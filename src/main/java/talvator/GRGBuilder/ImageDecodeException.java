package talvator.GRGBuilder;

/**
 * Thrown when an image's data can't be had.
 */
public class ImageDecodeException extends RuntimeException {
}
