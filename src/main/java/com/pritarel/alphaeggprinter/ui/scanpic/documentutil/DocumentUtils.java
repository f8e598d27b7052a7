/*
 * Finds and requests Storage Access Framework grants for folders on the primary shared storage.
 * grantedTree and requestDirectory both name a folder by the document id "primary:" plus its path
 * below the storage root, and relativePath derives that path from an absolute path. A folder asked
 * for with requestDirectory counts in grantedTree only once the picked folder is exactly the
 * requested one and its grant has been persisted. ScanFileLoadTask calls grantedTree to read
 * QQ_DIR and WECHAT_DIR through a DocumentFile tree.
 */
package com.pritarel.alphaeggprinter.ui.scanpic.documentutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/**
 * Storage Access Framework helpers for the folders of other apps under Android/data, which from
 * Android 11 on can only be read through a folder the user picks and grants.
 */
public class DocumentUtils {
    /**
     * Paths below the storage root with no leading slash, so they can follow "primary:" in a
     * document id and also be joined to the root as a File.
     */
    static final String QQ_DIR = "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
    static final String WECHAT_DIR = "Android/data/com.tencent.mm/MicroMsg/Download";
    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    /** Whether a persisted grant covers the folder at this absolute path on the primary storage. */
    public static boolean hasDirectoryPermission(Context context, String absPath) {
        return grantedTree(context, absPath) != null;
    }

    public static void requestQqDirectory(Activity activity, int requestCode) {
        requestDirectory(activity, QQ_DIR, requestCode);
    }

    public static void requestWechatDirectory(Activity activity, int requestCode) {
        requestDirectory(activity, WECHAT_DIR, requestCode);
    }

    /** The granted tree Uri for the folder at this path, or null. */
    static Uri grantedTree(Context context, String absPath) {
        // The id must equal the tree's own id exactly, so a grant on a parent or a child folder
        // does not match the requested folder.
        String docId = "primary:" + relativePath(absPath);
        // Only grants taken with takePersistableUriPermission appear in this list, and a grant
        // without read access is skipped by the check below.
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            Uri uri = permission.getUri();
            if (permission.isReadPermission() && DocumentsContract.isTreeUri(uri)
                    && docId.equals(DocumentsContract.getTreeDocumentId(uri))) {
                return uri;
            }
        }
        return null;
    }

    /** The path below the primary storage root, e.g. "Android/data/x" for "/storage/emulated/0/Android/data/x". */
    static String relativePath(String absPath) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = absPath;
        if (path.startsWith(root)) {
            path = path.substring(root.length());
        } else if (path.startsWith("/storage/emulated/0")) {
            path = path.substring("/storage/emulated/0".length());
        } else if (path.startsWith("/sdcard")) {
            path = path.substring("/sdcard".length());
        }
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return path;
    }

    private static void requestDirectory(Activity activity, String relativeDir, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The initial Uri only opens the picker at the wanted folder; the user can still pick
        // another one, which grantedTree will then not match.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_AUTHORITY, "primary:" + relativeDir));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
