package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Where the app's files live, and small file checks. Every track file path starts at the one
 * storage root, then app_folder/gpx_folder/yyyy/MM/.
 */
public class CheckUtils {

    /** The storage root, ending with a separator: the app's own external files folder. */
    public static String getStorageRoot(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null)
            dir = context.getFilesDir();
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean isNotEmpty(java.util.Collection<?> items) {
        return items != null && !items.isEmpty();
    }

    public static FileInputStream openFile(String path) throws IOException {
        return new FileInputStream(path);
    }
}
