/*
 * Walks shared storage on a background thread for files with one of eight known extensions and
 * hands them, grouped, to a Callback on the main thread. ALL recurses from the storage root with
 * File listings. QQ or WECHAT reads the matching folder through a persisted tree grant when there
 * is one on Android 11 or later, and with File listings otherwise. Both walks skip hidden entries
 * and empty files and stop early once the task is cancelled. The results are sorted once and then
 * copied into five group lists, so every list keeps that order.
 */
package com.pritarel.alphaeggprinter.ui.scanpic.documentutil;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import com.pritarel.alphaeggprinter.bean.VsonDocument;
import com.pritarel.alphaeggprinter.ui.AppContext;
import com.pritarel.alphaeggprinter.ui.scanpic.ScanFilesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists the documents on the storage (ALL or null), or in the QQ or WeChat download folder, in
 * groups: 0 all, 1 Word, 2 TXT, 3 PDF, 4 Excel and PowerPoint. Each group is newest first.
 */
public class ScanFileLoadTask extends AsyncTask<Void, Void, Map<Integer, List<VsonDocument>>> {

    /** Told the groups on the main thread once the scan ends, unless the task was cancelled. */
    public interface Callback<T> {
        void onLoaded(Map<Integer, List<T>> result);
    }

    /**
     * Both maps are filled by the same addType calls, so every extension in MIME_BY_EXTENSION has
     * a group; the walks admit only extensions listed here.
     */
    private static final Map<String, String> MIME_BY_EXTENSION = new HashMap<>();
    private static final Map<String, Integer> GROUP_BY_EXTENSION = new HashMap<>();

    static {
        addType("doc", "application/msword", 1);
        addType("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", 1);
        addType("txt", "text/plain", 2);
        addType("pdf", "application/pdf", 3);
        addType("xls", "application/vnd.ms-excel", 4);
        addType("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", 4);
        addType("ppt", "application/vnd.ms-powerpoint", 4);
        addType("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", 4);
    }

    private static void addType(String extension, String mime, int group) {
        MIME_BY_EXTENSION.put(extension, mime);
        GROUP_BY_EXTENSION.put(extension, group);
    }

    private final ScanFilesActivity.SHOW_TYPE showType;
    private final Callback<VsonDocument> callback;

    public ScanFileLoadTask(ScanFilesActivity.SHOW_TYPE showType, Callback<VsonDocument> callback) {
        // A null type scans the whole storage.
        this.showType = showType == null ? ScanFilesActivity.SHOW_TYPE.ALL : showType;
        this.callback = callback;
    }

    public static VsonDocument buildDocument(String path, Long added, Long modified, String title, long size, String mime) {
        return new VsonDocument(path, title, added, modified, mime, size);
    }

    @Override
    protected Map<Integer, List<VsonDocument>> doInBackground(Void... voids) {
        List<VsonDocument> found = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        if (showType == ScanFilesActivity.SHOW_TYPE.ALL) {
            scanFolder(root, found);
        } else {
            File dir = new File(root, showType == ScanFilesActivity.SHOW_TYPE.QQ ? DocumentUtils.QQ_DIR : DocumentUtils.WECHAT_DIR);
            Context context = AppContext.getContext();
            // Below Android 11 (R) no tree is looked up and the folder is listed directly.
            Uri tree = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? DocumentUtils.grantedTree(context, dir.getAbsolutePath()) : null;
            DocumentFile treeFile = tree == null ? null : DocumentFile.fromTreeUri(context, tree);
            if (treeFile != null) {
                // The folder's File path is the base for every path, so documents found through
                // the tree get the same paths a File walk would give them.
                scanTree(treeFile, dir.getAbsolutePath(), found);
            } else {
                scanFolder(dir, found);
            }
        }
        // Newest first by getDateModify; sorting before grouping gives every group the same order
        // without sorting each one.
        found.sort((a, b) -> Long.compare(b.getDateModify(), a.getDateModify()));
        Map<Integer, List<VsonDocument>> groups = new HashMap<>();
        // All five groups exist even when empty, so the callback can read any key from 0 to 4
        // without a null check.
        for (int g = 0; g <= 4; g++) {
            groups.put(g, new ArrayList<>());
        }
        for (VsonDocument document : found) {
            groups.get(0).add(document);
            // Every document goes into two lists: group 0 and its type group. The lookup always
            // finds a group because only files with a known extension were added.
            groups.get(GROUP_BY_EXTENSION.get(extension(document.getTitle()))).add(document);
        }
        return groups;
    }

    @Override
    protected void onPostExecute(Map<Integer, List<VsonDocument>> result) {
        // AsyncTask runs this only for a task that was not cancelled; a cancelled task gets
        // onCancelled instead and the partial list is dropped.
        if (callback != null) callback.onLoaded(result);
    }

    private void scanFolder(File dir, List<VsonDocument> found) {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable folder or a non-directory, which ends this
        // branch without error.
        if (files == null) return;
        for (File file : files) {
            if (isCancelled()) return;
            if (file.getName().startsWith(".")) continue;
            if (file.isDirectory()) {
                scanFolder(file, found);
            } else if (MIME_BY_EXTENSION.containsKey(extension(file.getName())) && file.length() > 0) {
                // File gives no creation time, so the last-modified time fills both the added and
                // the modified slot.
                found.add(buildDocument(file.getAbsolutePath(), file.lastModified(), file.lastModified(), file.getName(),
                        file.length(), MIME_BY_EXTENSION.get(extension(file.getName()))));
            }
        }
    }

    /** Walks a granted folder; each document keeps its content Uri, its path is where it lies. */
    private void scanTree(DocumentFile dir, String dirPath, List<VsonDocument> found) {
        for (DocumentFile file : dir.listFiles()) {
            if (isCancelled()) return;
            String name = file.getName();
            if (name == null || name.startsWith(".")) continue;
            if (file.isDirectory()) {
                scanTree(file, dirPath + "/" + name, found);
            } else if (MIME_BY_EXTENSION.containsKey(extension(name)) && file.length() > 0) {
                VsonDocument document = buildDocument(dirPath + "/" + name, file.lastModified(), file.lastModified(), name,
                        file.length(), MIME_BY_EXTENSION.get(extension(name)));
                // The content Uri lets the document be opened through the tree grant.
                document.setqContentUri(file.getUri().toString());
                found.add(document);
            }
        }
    }

    private static String extension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // Lower-cased text after the last dot: "Report.Final.DOCX" gives "docx", while a name with
        // no dot or ending in a dot gives "", which matches no type.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
