/*
 * Asks for a name in a text box and, on OK, makes that folder under the chooser's current folder,
 * then lists that folder again so the new one appears.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import luo.speedometergpspro.huawei.R;

/**
 * Asks for a name and makes that folder in the one the chooser shows.
 */
public class NewFolderClickListener implements View.OnClickListener {
    public final DirectoryChooserDialog chooser;

    public NewFolderClickListener(DirectoryChooserDialog chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick(View v) {
        final EditText input = new EditText(chooser.context);
        new AlertDialog.Builder(chooser.context).setTitle(R.string.create_new_folder).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // mkdirs also makes missing folders in a typed path such as a/b; it returns
                    // false when the folder exists or can't be made, and then the list stays as it
                    // was with no message.
                    if (new File(chooser.currentDir, input.getText().toString()).mkdirs())
                        chooser.updateDirectory(chooser.currentDir);
                })
                .setNegativeButton(R.string.cancel, null).show();
    }
}
