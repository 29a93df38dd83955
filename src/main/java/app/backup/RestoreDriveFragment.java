/*
 * Hosts the restore screen and its download loop. onCreateView binds the status views, which other
 * classes update directly, and attaches RestoreClickListener to the button. downloadFilesAt
 * fetches one remote file at a time through FetchFileTask on the Drive client's executor. When the
 * index passes the end, it hides the secondary bar and starts DownloadReplaceRunnable on a new
 * thread.
 */
package app.backup;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

import app.common.AppUtil;
import app.drive.DriveClient;
import app.drive.FetchFileTask;
import luo.customview.HookIcon;
import luo.speedometergpspro.huawei.R;

public class RestoreDriveFragment extends Fragment {
    public static final String TAG = RestoreDriveFragment.class.getSimpleName();

    public HookIcon progressIcon;
    public TextView fileNameView;
    public TextView fileCountView;

    /**
     * Declares no methods; downloadFilesAt casts it to BackupProgress at the end, so callers must
     * pass that type or null.
     */
    public interface RestoreListener {
    }

    public static void downloadFilesAt(RestoreDriveFragment fragment, DriveClient driveClient,
        List<Pair<String, String>> files, int index, String folderPath,
        RestoreListener listener) {
        // Past the end, which includes an empty list: with a listener, the follow-up step runs on
        // its own thread; with null, nothing more happens.
        if (index >= files.size()) {
            if (listener != null) {
                BackupProgress progress = (BackupProgress) listener;
                progress.owner.holder.runnable.secondaryBar.setVisibility(
                    View.INVISIBLE);
                new Thread(new DownloadReplaceRunnable(progress))
                    .start();
            }
            return;
        }

        Pair<String, String> pair = files.get(index);
        // Each pair holds the file name first and the Drive file id second.
        String id = pair.second;
        String name = pair.first;
        AppUtil.logVerbose(TAG, "downloadFolderPath + fileName=" + folderPath + name);
        // download the file on the client's executor
        TaskCompletionSource source = new TaskCompletionSource<>();
        // The target path joins folderPath and name with no separator added, so folder /x/gpx/ and
        // name a.gpx give /x/gpx/a.gpx.
        driveClient.executor.execute(new FetchFileTask(driveClient, folderPath + name, id, source));
        // The counters and the complete listener each receive the index and pair; the complete
        // listener also gets the client, the list and the folder path.
        source.getTask()
            .addOnSuccessListener(new SuccessCounter(fragment, listener, index, pair))
            .addOnFailureListener(new FailureCounter(fragment, listener, index, pair))
            .addOnCompleteListener(
                new UploadCompleteListener(fragment, listener, index, pair, driveClient, files,
                    folderPath));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_restore_google_drive, container, false);
        fileNameView = view.findViewById(R.id.tv_file_name);
        fileCountView = view.findViewById(R.id.tv_file_count);
        progressIcon = view.findViewById(R.id.progress_complete);

        ImageButton ib = view.findViewById(R.id.ib_backup);

        ib.setOnClickListener(new RestoreClickListener(this));
        return view;
    }
}
