package talvator.GRGBuilder;

import java.io.File;

/**
 * Listener interface for file operation results
 */
public interface CaptureFileListener {
    /**
     * Called when the primary file is ready
     * @param file Primary file
     */
    void onPrimaryFileReady(File file);

    /**
     * Called when the secondary file is ready
     * @param file Secondary file
     */
    void onSecondaryFileReady(File file);

    /**
     * Called when a file request has finished
     * @param request Request that finished
     */
    void onRequestFinished(FileRequest request);

    /**
     * Called when a file request has failed
     * @param request Request that failed
     */
    void onRequestFailed(FileRequest request);

    /**
     * Called when a file has been deleted
     * @param file Deleted file
     */
    void onFileDeleted(File file);

    /**
     * Called when a file has been moved
     * @param file New file
     */
    void onFileMoved(File file);

    /**
     * Called when a file has been renamed
     * @param file New file
     */
    void onFileRenamed(File file);

    /**
     * Called when a file has been copied
     * @param file New file
     */
    void onFileCopied(File file);
}
