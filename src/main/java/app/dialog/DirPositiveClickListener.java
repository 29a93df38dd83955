/*
 * When the positive button is pressed, hands the folder the chooser shows to its
 * ChosenDirListener; with no listener the press does nothing more.
 */
package app.dialog;

import android.content.DialogInterface;

/**
 * The chooser's positive button chooses the folder it shows.
 */
public class DirPositiveClickListener implements DialogInterface.OnClickListener {
    public final DirectoryChooserDialog chooser;

    public DirPositiveClickListener(DirectoryChooserDialog chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (chooser.listener != null)
            chooser.listener.onChosenDir(chooser.currentDir);
    }
}
