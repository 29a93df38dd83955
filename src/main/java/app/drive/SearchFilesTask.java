/*
 * Runs the same name-contains query as QueryFilesTask but completes the source with a list of
 * (name, id) pairs, in the order Drive returned the files, or with the error.
 */
package app.drive;

import android.util.Pair;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files of a Drive folder whose names contain a suffix, as (name, id) pairs.
 */
public class SearchFilesTask implements Runnable {
    public final DriveClient client;
    /**
     * fields has to ask for each file's name and id, because Drive fills only the fields
     * requested; otherwise the pairs hold nulls.
     */
    public final String parentId, suffix, fields;
    public final TaskCompletionSource<List<Pair<String, String>>> source;

    public SearchFilesTask(DriveClient client, String parentId, String suffix, String fields,
                           TaskCompletionSource<List<Pair<String, String>>> source) {
        this.client = client;
        this.parentId = parentId;
        this.suffix = suffix;
        this.fields = fields;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            List<Pair<String, String>> files = new ArrayList<>();
            for (File file : client.queryFiles(parentId, suffix, fields).getFiles())
                files.add(new Pair<>(file.getName(), file.getId()));
            source.setResult(files);
        } catch (Exception e) {
            source.setException(e);
        }
    }
}
