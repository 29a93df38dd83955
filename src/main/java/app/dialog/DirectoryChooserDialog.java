package app.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.CheckUtils;
import luo.speedometergpspro.huawei.R;

/**
 * A folder chooser: its list shows the folders of currentDir; a tap walks into one, Back goes up,
 * and the positive button chooses currentDir.
 */
public class DirectoryChooserDialog {
    public final Context context;
    public final ChosenDirListener listener;
    public boolean newFolderEnabled = true;
    public String sdcardDirectory = CheckUtils.rootPath;
    public String currentDir;
    public List<String> subdirs = new ArrayList<>();
    public TextView pathView;
    public ListAdapter listAdapter;
    /** The positive button's text: the title the chooser was given. */
    public final String buttonText;

    public DirectoryChooserDialog(Context context, String title, ChosenDirListener listener) {
        this.context = context;
        this.buttonText = title;
        this.listener = listener;
    }

    /** The names of the folders in dir, in name order. */
    public List<String> getDirectories(String dir) {
        List<String> dirs = new ArrayList<>();
        File[] children = new File(dir).listFiles();
        if (children != null)
            for (File child : children)
                if (child.isDirectory())
                    dirs.add(child.getName());
        Collections.sort(dirs);
        return dirs;
    }

    /** Shows dir: its path in the title and its folders in the list. */
    public void updateDirectory(String dir) {
        currentDir = dir;
        subdirs.clear();
        subdirs.addAll(getDirectories(dir));
        pathView.setText(dir);
        ((DirAdapter) listAdapter).notifyDataSetChanged();
    }

    public interface ChosenDirListener {
        void onChosenDir(String chosenDir);
    }

    public class DirAdapter extends ArrayAdapter<String> {
        public DirAdapter(Context context, List<String> dirs) {
            super(context, R.layout.item_folder, R.id.tv_folder, dirs);
        }
    }
}
