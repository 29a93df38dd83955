/*
 * Restores track files from a folder the user picks. A tap checks that external storage is
 * mounted, then builds and shows a folder chooser by setting DirectoryChooserDialog's fields by
 * hand and wiring its item, positive, new-folder and key listeners. When the chooser reports a
 * folder through onChosenDir, the fragment remembers it, shows a non-cancelable progress dialog
 * and starts a DownloadFileTask thread. That task is given the chosen folder, the app's gpx folder
 * and the dialog's views. fileNameView, fileCountView and progressIcon are public fields,
 * reachable from the task through the fragment it receives.
 */
package app.backup;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.common.ClickGuard;
import app.dialog.DirItemClickListener;
import app.dialog.DirKeyListener;
import app.dialog.DirPositiveClickListener;
import app.dialog.DirectoryChooserDialog;
import app.dialog.NewFolderClickListener;
import app.util.CheckUtils;
import shared.ui.ToastUtil;
import luo.customview.HookIcon;
import luo.speedometergpspro.huawei.R;

public class RestoreFragment extends Fragment {
    public TextView fileNameView;
    public TextView fileCountView;
    public HookIcon progressIcon;

    /**
     * Last folder chosen in this fragment instance; the next tap opens the chooser there if it is
     * still an existing directory.
     */
    public String folderPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restore, container, false);

        fileNameView = view.findViewById(R.id.tv_file_name);
        fileCountView = view.findViewById(R.id.tv_file_count);
        progressIcon = view.findViewById(R.id.progress_complete);

        ImageButton backupBtn = view.findViewById(R.id.ib_backup);
        backupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick(v.getId())) {
                    return;
                }
                String path = CheckUtils.rootPath;
                // Without mounted external storage no chooser is shown, only a toast.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(
                            getContext(),
                            getString(R.string.restore),
                            new DirectoryChooserDialog.ChosenDirListener() {
                                @Override
                                public void onChosenDir(String chosenDir) {
                                    // Stored first so the next tap starts from the same folder.
                                    folderPath = chosenDir;
                                    View counterView = inflater.inflate(R.layout.dialog_backup_android_q, null);
                                    androidx.appcompat.app.AlertDialog progress = new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                            .setCancelable(false).setView(counterView).create();
                                    progress.show();
                                    progressIcon.setVisibility(View.INVISIBLE);
                                    // The views are looked up here and passed to the task in this
                                    // order: spinner, tv_database, tv_file, numeric bar, then the
                                    // dialog.
                                    new Thread(new DownloadFileTask(RestoreFragment.this, chosenDir, CheckUtils.getStorageRoot(getContext())
                                            + getString(R.string.app_folder) + File.separator + getString(R.string.gpx_folder),
                                            counterView.findViewById(R.id.pb_dialog), counterView.findViewById(R.id.tv_database),
                                            counterView.findViewById(R.id.tv_file), counterView.findViewById(R.id.number_progress_bar), progress)).start();
                                }
                            });
                    // Set before the title view is built, so the new-folder button below is
                    // hidden.
                    directoryChooserDialog.newFolderEnabled = false;

                    // fall back to the default directory when the last chosen folder is gone
                    File folder = new File(folderPath);
                    String dir = !folder.exists() || !folder.isDirectory() ? directoryChooserDialog.sdcardDirectory : folderPath;
                    String canonicalPath;
                    try {
                        // The canonical form resolves relative parts and links, so the path shown
                        // in the title and used to list subfolders is absolute. If it cannot be
                        // resolved, the tap ends with no dialog.
                        canonicalPath = new File(dir).getCanonicalPath();
                    } catch (IOException e) {
                        return;
                    }
                    // These chooser fields are set by hand, and each listener below is given the
                    // same chooser instance.
                    directoryChooserDialog.currentDir = canonicalPath;
                    List subdirs = directoryChooserDialog.subdirs = directoryChooserDialog.getDirectories(canonicalPath);
                    DirItemClickListener itemClickListener = new DirItemClickListener(directoryChooserDialog);

                    AlertDialog.Builder builder = new AlertDialog.Builder(directoryChooserDialog.context);
                    View titleView = LayoutInflater.from(directoryChooserDialog.context).inflate(R.layout.dialog_select_folder_title, null);
                    directoryChooserDialog.pathView = titleView.findViewById(R.id.text_path_folder_select);
                    directoryChooserDialog.pathView.setText(canonicalPath);
                    Button newFolderBtn = titleView.findViewById(R.id.btn_new_folder);
                    newFolderBtn.setText(R.string.create_new_folder);
                    newFolderBtn.setOnClickListener(new NewFolderClickListener(directoryChooserDialog));
                    if (!directoryChooserDialog.newFolderEnabled) {
                        newFolderBtn.setVisibility(View.GONE);
                    }
                    builder.setCustomTitle(titleView);
                    directoryChooserDialog.listAdapter = directoryChooserDialog.new DirAdapter(directoryChooserDialog.context, subdirs);
                    // -1 leaves no row checked at first; a row tap goes to DirItemClickListener.
                    builder.setSingleChoiceItems(directoryChooserDialog.listAdapter, -1, itemClickListener);
                    // Back and outside taps don't cancel it by default; the Cancel button, with a
                    // null listener, just dismisses it.
                    builder.setCancelable(false);
                    builder.setPositiveButton(directoryChooserDialog.buttonText, new DirPositiveClickListener(directoryChooserDialog))
                            .setNegativeButton(R.string.cancel, null);
                    AlertDialog dialog = builder.create();
                    dialog.setOnKeyListener(new DirKeyListener(directoryChooserDialog));
                    dialog.show();
                } else {
                    ToastUtil.showToast(getContext(), "No SD card found!", Toast.LENGTH_LONG);
                }
            }
        });

        return view;
    }
}
