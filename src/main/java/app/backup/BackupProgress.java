/*
 * State of one restore run that the download listeners reach by casting their RestoreListener to
 * it. It holds the query listener that started the run, the save folder, the file total, and
 * one-element counters shared by reference so every increment lands in one place.
 */
package app.backup;

public class BackupProgress implements RestoreDriveFragment.RestoreListener {

    public final DriveQueryListener owner;
    public final String path;
    public final int[] successCounts;
    public final int[] failCounts;
    public final int total;

    public BackupProgress(DriveQueryListener parent, String path, int[] successCounts,
                   int[] failCounts,
                   int total) {
        this.owner = parent;
        this.path = path;
        this.successCounts = successCounts;
        this.failCounts = failCounts;
        this.total = total;
    }
}
