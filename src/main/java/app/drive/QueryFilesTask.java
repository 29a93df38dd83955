/*
 * Runs the blocking DriveClient.queryFiles on whatever thread executes it and completes the source
 * with the FileList, so callers get a Task instead of a blocking call.
 */
package app.drive;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.services.drive.model.FileList;

/**
 * Lists the files of a Drive folder whose names contain a suffix.
 */
public class QueryFilesTask implements Runnable {
    public final DriveClient client;
    public final String parentId, suffix, fields;
    public final TaskCompletionSource<FileList> source;

    public QueryFilesTask(DriveClient client, String parentId, String suffix, String fields, TaskCompletionSource<FileList> source) {
        this.client = client;
        this.parentId = parentId;
        this.suffix = suffix;
        this.fields = fields;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            source.setResult(client.queryFiles(parentId, suffix, fields));
        } catch (Exception e) {
            // Any error, from the network or the query, fails the source instead of escaping from
            // run, so the Task's listeners see it.
            source.setException(e);
        }
    }
}
