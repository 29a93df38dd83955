package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.File;

/**
 * Back in the chooser goes up one folder; at the folder it started from it closes the chooser.
 */
public class DirKeyListener implements DialogInterface.OnKeyListener {
    public final DirectoryChooserDialog chooser;

    public DirKeyListener(DirectoryChooserDialog chooser) {
        this.chooser = chooser;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN)
            return false;
        File parent = new File(chooser.currentDir).getParentFile();
        if (chooser.currentDir.equals(chooser.sdcardDirectory) || parent == null)
            dialog.dismiss();
        else
            chooser.updateDirectory(parent.getPath());
        return true;
    }
}
