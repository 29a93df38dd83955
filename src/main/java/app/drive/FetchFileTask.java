/*
 * Streams a Drive file's content into localPath and completes the source with that path, or with
 * the error.
 */
package app.drive;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads a Drive file to a local path and completes the source with that path.
 */
public class FetchFileTask implements Runnable {
    public final DriveClient client;
    public final String localPath, fileId;
    /**
     * Raw type, so setResult is an unchecked call; the annotation on run hides that warning.
     */
    public final TaskCompletionSource source;

    public FetchFileTask(DriveClient client, String localPath, String fileId, TaskCompletionSource source) {
        this.client = client;
        this.localPath = localPath;
        this.fileId = fileId;
        this.source = source;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // Opening the stream creates or empties the local file first, so a failed download can
        // leave an empty or partial file; try-with-resources closes it either way.
        try (OutputStream out = new FileOutputStream(localPath)) {
            client.drive.files().get(fileId).executeMediaAndDownloadTo(out);
            source.setResult(localPath);
        } catch (Exception e) {
            source.setException(e);
        }
    }
}
