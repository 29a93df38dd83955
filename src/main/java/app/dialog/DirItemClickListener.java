package app.dialog;

import android.content.DialogInterface;

import java.io.File;

/**
 * A tap on a folder of the chooser walks into it.
 */
public class DirItemClickListener implements DialogInterface.OnClickListener {
    public final DirectoryChooserDialog chooser;

    public DirItemClickListener(DirectoryChooserDialog chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        chooser.updateDirectory(chooser.currentDir + File.separator + chooser.subdirs.get(which));
    }
}
