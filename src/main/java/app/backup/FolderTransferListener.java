package app.backup;

/**
 * Reports the uploads into a newly made Drive folder, as TransferListener does for an existing one.
 */
public class FolderTransferListener extends TransferListener {
    public FolderTransferListener(FolderCreatedListener parent, int[] successCounts, int[] failCounts, int total) {
        super(new FileDiffListener(parent.parent), successCounts, failCounts, total);
    }
}
