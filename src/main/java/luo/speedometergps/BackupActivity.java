/*
 * Picks one backup or restore fragment from the screen extra and places it in the host layout. A
 * missing or unknown value gives the plain backup screen.
 */
package luo.speedometergps;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.backup.BackupDriveFragment;
import app.backup.BackupFragment;
import app.backup.LegacyBackupFragment;
import app.backup.RestoreDriveFragment;
import app.backup.RestoreFragment;
import luo.speedometergpspro.huawei.R;

/**
 * Hosts one backup or restore screen, named by the "screen" extra.
 */
public class BackupActivity extends AppCompatActivity {
    public static final String EXTRA_SCREEN = "screen";
    /**
     * MainActivity sends its menu item's index as the screen, so these values must stay in the
     * same order as its backupItems array.
     */
    public static final int BACKUP = 0, COPY_BACKUP = 1, RESTORE = 2, DRIVE_BACKUP = 3, DRIVE_RESTORE = 4;
    public Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a duplicate. In that case the fragment field stays null.
        if (savedInstanceState == null) {
            switch (getIntent().getIntExtra(EXTRA_SCREEN, BACKUP)) {
                case COPY_BACKUP:
                    fragment = new LegacyBackupFragment();
                    break;
                case RESTORE:
                    fragment = new RestoreFragment();
                    break;
                case DRIVE_BACKUP:
                    fragment = new BackupDriveFragment();
                    break;
                case DRIVE_RESTORE:
                    fragment = new RestoreDriveFragment();
                    break;
                default:
                    fragment = new BackupFragment();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_host, fragment).commitNow();
        }
    }
}
