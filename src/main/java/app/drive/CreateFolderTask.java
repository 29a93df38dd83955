/*
 * Runs on an executor to create a Drive folder with no parent, which Drive places in the user's
 * root, and completes the source with the new folder's id or with the error.
 */
package app.drive;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.services.drive.model.File;

/**
 * Creates a folder in Drive's root and completes the source with its id.
 */
public class CreateFolderTask implements Runnable {
    public final DriveClient client;
    public final String folderName;
    public final TaskCompletionSource<String> source;

    public CreateFolderTask(DriveClient client, String folderName, TaskCompletionSource<String> source) {
        this.client = client;
        this.folderName = folderName;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            File folder = new File().setName(folderName).setMimeType(DriveClient.FOLDER_MIME_TYPE);
            // setFields("id") asks Drive to return only the id, the one field read here.
            source.setResult(client.drive.files().create(folder).setFields("id").execute().getId());
        } catch (Exception e) {
            source.setException(e);
        }
    }
}
