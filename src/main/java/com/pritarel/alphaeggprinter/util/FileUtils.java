/*
 * Groups helpers for the app's files: copying content Uris into app-specific storage, finding and
 * ordering IMG_LE_ mp4 recordings, resolving Uris back to filesystem paths, querying and deleting
 * MediaStore image rows, building shareable Uris and formatting sizes. Most methods are static and
 * take paths or a Context directly, while a few take their Context from AppContext.getInstance().
 * The directory helpers mkdirsWithParents, createFileWithParents and deleteRecursively are
 * instance methods, so they are reached through getInstance(), whose first call also sets the
 * static baseDir.
 */
package com.pritarel.alphaeggprinter.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.pritarel.alphaeggprinter.ui.AppContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FileUtils {

    /**
     * 文件名包含 IMG_LE_ 的 mp4 视频文件
     */
    public static boolean isLeVideoFile(String fileName) {
        // Both checks are case-insensitive, so "img_le_5.MP4" matches as well as "IMG_LE_5.mp4".
        return fileName.toLowerCase().contains("IMG_LE_".toLowerCase()) && fileName.toLowerCase().endsWith(".mp4");
    }

    /**
     * Copies the content behind uri into getExternalFilesDir(path)/fileName and returns that file,
     * or null when the Uri cannot be opened or the copy fails. An existing file with the same name
     * is returned untouched, so the name acts as a cache key and existing content is never
     * refreshed.
     */
    public static File copyUriToFile(Uri uri, String path, String fileName, Context context) {

        File externalFilesDir = context.getExternalFilesDir(path);
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdir();
        }

        File saveFile = new File(externalFilesDir, fileName);
        if (saveFile.exists()) {
            return saveFile;
        }

        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // FileNotFoundException is only logged; the null check below turns it into a null
            // result.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (parcelFileDescriptor == null) {
            return null;
        }

        // Copies in 1024-byte chunks until read returns -1; both streams are closed by the
        // try-with-resources even when the copy throws.
        try (FileInputStream input = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
             FileOutputStream fos = new FileOutputStream(saveFile)) {
            byte[] buff = new byte[1024];
            int len = 0;
            while (-1 != (len = input.read(buff))) {
                fos.write(buff, 0, len);
            }
            input.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partial copy, since the exists check above would otherwise return it as
            // complete on the next call with the same name.
            saveFile.delete();
            return null;
        }

        return saveFile;
    }

    /**
     * Deletes an image in three steps: removes the MediaStore row whose DATA column equals the
     * path, broadcasts a media scan for that path, then deletes the file itself if it is a regular
     * file. An empty or null path does nothing.
     */
    public static void deleteMediaFile(Context context, String imgFileAbsolutePath) {
        if (!TextUtils.isEmpty(imgFileAbsolutePath)) {
            Uri albumUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            context.getContentResolver().delete(albumUri, MediaStore.Images.Media.DATA + "=?", new String[]{imgFileAbsolutePath});

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File imgFile = new File(imgFileAbsolutePath);
            Uri uri = Uri.fromFile(imgFile);
            intent.setData(uri);

            context.sendBroadcast(intent);
            if (imgFile.isFile() && imgFile.exists()) {
                imgFile.delete();
            }
        }
    }

    /**
     * Returns absolute paths of non-empty IMG_LE_ mp4 files directly inside directory, ordered by
     * the number after the last underscore. A missing directory or no matches gives an empty list.
     */
    public static ArrayList<String> listLeImagesSorted(String directory, boolean ascending) {
        ArrayList<String> images = new ArrayList<>();
        File dir = new File(directory);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(pathname -> {
                String path = pathname.getAbsolutePath();
                // Zero-length files are skipped before the name check.
                if (pathname.length() == 0) {
                    return false;
                }
                return isLeVideoFile(path);
            });
            if (files != null && files.length > 0) {
                for (File file : files) {
                    String absolutePath = file.getAbsolutePath();
                    images.add(absolutePath);
                }
            }
        }

        // Example with ascending true: ".../IMG_LE_7.mp4" and ".../IMG_LE_42.mp4" yield 7 and 42,
        // so 7 sorts first; false reverses that. The marker test here is case-sensitive and only
        // looks at o1, so lower-case names take the reverse string order branch.
        Collections.sort(images, (o1, o2) -> {
            try {
                if (o1.contains("IMG_LE_")) {
                    String s1 = o1.substring(o1.lastIndexOf("_") + 1, o1.lastIndexOf("."));
                    String s2 = o2.substring(o2.lastIndexOf("_") + 1, o2.lastIndexOf("."));
                    return ascending ? Long.compare(Long.parseLong(s1), Long.parseLong(s2)) : Long.compare(Long.parseLong(s2), Long.parseLong(s1));
                } else {
                    return o2.compareTo(o1);
                }
            } catch (Exception e) {
                return o2.compareTo(o1);
            }
        });

        return images;
    }

    /**
     * Looks up the first external image whose DISPLAY_NAME equals fileName and returns its _ID, or
     * -1 when the query gives no cursor or no row. Uses the application Context from AppContext.
     */
    public static long queryMediaIdByName(String fileName) {
        String[] projection = {MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DISPLAY_NAME + "=?";
        String[] selectionArgs = {fileName};
        Cursor cursor = AppContext.getInstance().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                if (idIndex > -1) {
                    long id = cursor.getInt(idIndex);
                    // Closes the cursor before the early return, because the close below is
                    // skipped on this path.
                    cursor.close();
                    return id;
                }
            }
            cursor.close();
        }
        return -1;
    }

    /**
     * Turns a Uri into a filesystem path. No scheme or the file scheme gives the Uri path; the
     * content scheme reads the DATA column and, if that yields nothing, builds a path from
     * FileProvider-style root segments. Returns null for a null Uri, for other schemes, or when no
     * rule matches.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String filename = null;
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null) filename = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            filename = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The column index comes from CursorUtils.getDataColumnIndex; -1 leaves
                    // filename null for the fallback below.
                    int index = CursorUtils.getDataColumnIndex(cursor);
                    if (index > -1) {
                        filename = cursor.getString(index);
                        if (TextUtils.isEmpty(filename) || filename.endsWith("/")) {
                            index = CursorUtils.getDataColumnIndex(cursor);
                            if (index > -1) filename = cursor.getString(index);
                        }
                    }
                }
                cursor.close();
            }
            if (TextUtils.isEmpty(filename)) {
                String path = uri.getPath();
                if (path != null && path.length() > 0) {
                    // Splits off the first path segment as the root name. Example:
                    // "/external_files/DCIM/a.jpg" becomes "external_files@DCIM/a.jpg", so paths
                    // is {"external_files", "DCIM/a.jpg"} and name is "DCIM/a.jpg". If the path
                    // already holds an "@", the split has more parts and name is paths[0].
                    String docPath = path.replaceFirst("/", "").replaceFirst("/", "@");
                    String[] paths = docPath.split("@");
                    String name = paths.length == 2 ? paths[1] : paths[0];
                    String authority = uri.getAuthority();
                    // The authority with its last dot segment dropped is used as the package
                    // directory, e.g. "a.b.provider" gives "a.b". Branches are checked in order
                    // and the first match wins.
                    if (path.contains("/external_file_path") && !TextUtils.isEmpty(authority)) {
                        filename = "/storage/emulated/0/Android/data/" + authority.substring(0, uri.getAuthority().lastIndexOf(".")) + "/files/" + name;
                    } else if (path.contains("/external_cache_path") && !TextUtils.isEmpty(authority)) {
                        filename = "/storage/emulated/0/Android/data/" + authority.substring(0, uri.getAuthority().lastIndexOf(".")) + "/cache/" + name;
                    } else if (path.contains("/external_files")) {
                        // Continuing the example, "/external_files/DCIM/a.jpg" resolves to
                        // "/storage/emulated/0/DCIM/a.jpg".
                        filename = "/storage/emulated/0/" + name;
                    } else if (path.contains("/files-path") && !TextUtils.isEmpty(authority)) {
                        filename = "/data/data/" + authority.substring(0, uri.getAuthority().lastIndexOf(".")) + "/files/" + name;
                    } else if (path.contains("/cache-path") && !TextUtils.isEmpty(authority)) {
                        filename = "/data/data/" + authority.substring(0, uri.getAuthority().lastIndexOf(".")) + "/cache/" + name;
                    }
                }
            }
        }
        return filename;
    }


    /**
     * Picks the unit by thresholds (B under 1024, KB under 1048576, MB under 1073741824, else GB)
     * and formats with two decimals. Example: 1536 is 1.5 KB, printed "1.50KB". The "#" makes the
     * integer part optional, so 0 prints ".00B". Locale.ENGLISH keeps the decimal separator a dot
     * in every device locale.
     */
    public static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.ENGLISH));
        if (size < 1024) {
            return format.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            double kb = (double) size / 1024;
            return format.format(kb) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            double mb = (double) size / (1024 * 1024);
            return format.format(mb) + "MB";
        } else {
            double gb = (double) size / (1024 * 1024 * 1024);
            return format.format(gb) + "GB";
        }
    }

    /**
     * Same unit steps as formatSize, applied to file.length(). A directory gives an empty string
     * and a missing path gives "0B".
     */
    public static String formatFileSize(File file) {
        String result = "";
        if (file.exists() && file.isFile()) {
            long l = file.length();
            DecimalFormat format = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.ENGLISH));
            if (l < 1024) {
                return format.format((double) l) + "B";
            } else if (l < 1024 * 1024) {
                double kb = (double) l / 1024;
                return format.format(kb) + "KB";
            } else if (l < 1024 * 1024 * 1024) {
                double mb = (double) l / (1024 * 1024);
                return format.format(mb) + "MB";
            } else {
                double gb = (double) l / (1024 * 1024 * 1024);
                return format.format(gb) + "GB";
            }
        } else if (file.exists() && file.isDirectory()) {
            return result;
        } else {
            return "0B";
        }
    }

    /**
     * Lists the bare names of all entries directly in the directory, files and subdirectories
     * alike, in no guaranteed order. A missing directory is created first with a single-level
     * mkdir, so the result is then empty.
     */
    public static List<String> listFileNames(String directoryPath) {
        List<String> fileNames = new ArrayList<>();
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            directory.mkdir();
        }

        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                fileNames.add(file.getName());
            }
        }
        return fileNames;
    }

    /**
     * Same as listFileNames but collects absolute paths.
     */
    public static List<String> listFilePaths(String directoryPath) {
        List<String> filePaths = new ArrayList<>();
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            directory.mkdir();
        }

        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                filePaths.add(file.getAbsolutePath());
            }
        }
        return filePaths;
    }

    public static Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT < 24) {
            return Uri.fromFile(file);
        } else {
            return FileProvider.getUriForFile(AppContext.getInstance().getApplicationContext(), "com.pritarel.alphaeggprinter.fileprovider", file);
        }
    }

    /**
     * Creates every missing ancestor first, top-down through the recursion, then dir itself. The
     * return value reflects only the final mkdir, so it is false when dir already exists.
     */
    public boolean mkdirsWithParents(File dir) {
        if (dir.getParentFile() != null && !dir.getParentFile().exists()) {
            mkdirsWithParents(dir.getParentFile());
        }
        return dir.mkdir();
    }

    /**
     * Creates missing parent directories, then the file; returns false if the file already exists
     * or creation throws. The file must have a parent, since getParentFile is dereferenced
     * directly.
     */
    public boolean createFileWithParents(File file) {
        try {
            if (!file.getParentFile().exists()) {
                mkdirsWithParents(file.getParentFile());
            }
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes depth-first: children go before their directory because File.delete fails on a
     * non-empty directory. A path that is neither a file nor a directory, such as a missing one,
     * is left alone.
     */
    public void deleteRecursively(File file) {
        if (!file.isFile()) {
            if (file.isDirectory()) {
                File[] childList = file.listFiles();
                if (childList == null || childList.length == 0) {
                    file.delete();
                    return;
                }
                for (File child : childList) {
                    deleteRecursively(child);
                }
                file.delete();
            }
            return;
        }
        file.delete();
    }

    /**
     * Chooses baseDir once, on the first getInstance call: "/alphaegg/" under external storage
     * when it is mounted, otherwise the app's external cache directory without a trailing slash.
     */
    private FileUtils() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/alphaegg/";
        } else {
            baseDir = AppContext.getInstance().getExternalCacheDir().getAbsolutePath();
        }
    }

    private static String baseDir;
    private static FileUtils instance;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two racing
     * first calls from both constructing it.
     */
    public static FileUtils getInstance() {
        if (instance == null)
            synchronized (FileUtils.class) {
                if (instance == null)
                    instance = new FileUtils();
            }
        return instance;
    }

    /**
     * 获取 DCIM/alphaegg/ 路径
     */
    public static String getAlphaEggDir() {
        // Returns the public DCIM path with "/alphaegg/" appended, trailing slash included;
        // nothing is created on disk.
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        dir = dir.concat("/alphaegg/");
        return dir;
    }

    /**
     * Same Uri choice as getFileUri but with the caller's Context; a null context or file throws
     * NullPointerException at once.
     */
    public static Uri getFileUriWithContext(Context context, File file) {
        if (context != null && file != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                return FileProvider.getUriForFile(context.getApplicationContext(), "com.pritarel.alphaeggprinter.fileprovider", file);
            } else {
                return Uri.fromFile(file);
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Returns the "video_yj" folder path under the app-specific external files directory, ending
     * with a separator; the folder is not created here.
     */
    public static String getVideoDirectory(Activity activity) {
        String dir = activity.getExternalFilesDir(null).getAbsolutePath();
        dir = dir + File.separator + "video_yj" + File.separator;
        return dir;
    }

    /**
     * 判断文件是否存在
     *
     * @param filepath 文件路径
     * @return true存在，反之false
     */
    public static boolean isFileExists(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }

        try {
            File file = new File(filepath);
            // Directories count as absent because only regular files pass.
            if ((!file.isFile()) || (!file.exists())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 判断文件大小是否大于25K
     *
     * @param filepath 文件路径
     * @return true大于，反之false
     */
    public static boolean isFileOverMinSize(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }

        try {
            File file = new File(filepath);
            if (!file.exists()) {
                return false;
            }

            // Strictly greater than 25 × 1024 = 25600 bytes, so a file of exactly 25600 bytes
            // returns false.
            if (file.length() > 25 * 1024) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Writes data as UTF-8, replacing any earlier content since the stream is opened without
     * append. The parent directory must already exist, and IO errors are only printed, so callers
     * get no failure signal.
     */
    public static void writeTextFile(String data, String path) {
        BufferedWriter writer = null;
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(path);
            if (!file.exists())
                file.createNewFile();

            fileOutputStream = new FileOutputStream(file);
            writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "utf-8"));
            writer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the writer flushes buffered text before the streams are released.
                if (writer != null)
                    writer.close();
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
            }
        }
    }
}
