package talvator.GRGBuilder;

/**
 * A request for a file operation, reported to a CaptureFileListener.
 */
public class FileRequest {
}
