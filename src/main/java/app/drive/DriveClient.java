package app.drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's Drive calls (Drive v3), run one at a time on its executor.
 */
public class DriveClient {
    public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    public final Drive drive;
    public final Executor executor = Executors.newSingleThreadExecutor();

    public DriveClient(Drive drive) {
        this.drive = drive;
    }

    static String quoted(String text) {
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /** The folders of this name. */
    public Task<FileList> queryFolders(String name, String fields) {
        return Tasks.call(executor, () -> drive.files().list()
                .setQ("mimeType = " + quoted(FOLDER_MIME_TYPE) + " and name = " + quoted(name) + " and trashed = false")
                .setSpaces("drive").setFields(fields).execute());
    }

    /** The files in a folder whose names contain suffix. */
    public FileList queryFiles(String parentId, String suffix, String fields) throws java.io.IOException {
        return drive.files().list()
                .setQ(quoted(parentId) + " in parents and name contains " + quoted(suffix) + " and trashed = false")
                .setSpaces("drive").setFields(fields).execute();
    }

    /** Uploads a file into the folders; the task gives the new file's id. */
    public Task<String> uploadFile(java.io.File localFile, String name, List<String> parentIds) {
        return Tasks.call(executor, () -> {
            Drive.Files.Create create = drive.files().create(new File().setName(name).setParents(parentIds),
                    new FileContent("application/gpx+xml", localFile)).setFields("id");
            create.getMediaHttpUploader().setDirectUploadEnabled(true);
            return create.execute().getId();
        });
    }
}
