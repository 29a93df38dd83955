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
    /** The number of files countFiles found; callers reset it before counting. */
    public static int fileCounter;
    /** The device's shared storage, where a folder chooser starts. */
    public static String rootPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();

    /** The storage root, ending with a separator: the app's own external files folder. */
    public static String getStorageRoot(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null)
            dir = context.getFilesDir();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The device's shared storage root, ending with a separator. */
    public static String getExternalRoot() {
        return android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /** Adds the files under path to fileCounter and returns it. */
    public static int countFiles(String path) {
        File[] children = new File(path).listFiles();
        if (children != null)
            for (File child : children) {
                if (child.isDirectory())
                    countFiles(child.getPath());
                else
                    fileCounter++;
            }
        return fileCounter;
    }

    /** Copies the files under src into dest, keeping their folders, and reports each one. */
    public static void copyFolder(String src, String dest, Callback callback) {
        java.util.List<File> files = new java.util.ArrayList<>();
        collect(new File(src), files);
        copyFiles(files, src, dest, callback);
    }

    /** Copies these files from under src to the same places under dest, and reports each one. */
    public static void copyFiles(java.util.List<File> files, String src, String dest, Callback callback) {
        int base = new File(src).getAbsolutePath().length();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            File copy = new File(dest + file.getAbsolutePath().substring(base));
            try {
                copy.getParentFile().mkdirs();
                java.nio.file.Files.copy(file.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                android.util.Log.e("CheckUtils", "copy " + file + ": " + e);
            }
            callback.onProgress(i + 1, files.size(), file.getName());
        }
    }

    /** The files under dir, folder by folder in name order. */
    public static void collect(File dir, java.util.List<File> files) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory())
                collect(child, files);
            else
                files.add(child);
        }
    }

    /** Adds the names of the files under dir that end with "." + ext to out. */
    public static void collectFiles(String dir, String ext, java.util.List<String> out) {
        java.util.List<File> files = new java.util.ArrayList<>();
        collect(new File(dir), files);
        for (File file : files)
            if (file.getName().endsWith("." + ext))
                out.add(file.getName());
    }

    /** Deletes a folder and all it holds. */
    public static void deleteDir(String path) {
        deleteFile(new File(path));
    }

    /** Deletes a file, or a folder and all it holds. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteFile(child);
        file.delete();
    }

    /** The app's private files folder, ending with a separator. */
    public static String getDataPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    public static void makeDir(String path) {
        new File(path).mkdirs();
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

    public interface Callback {
        void onProgress(int count, int total, String fileName);
    }
}
