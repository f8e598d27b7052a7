/*
 * Turns the Uris that pickers and intents hand over into file paths, all through
 * FileUtils.getPathFromUri with the context from AppContext. The String and Intent forms parse or
 * unwrap first and then call the Uri form, so every path lookup ends in the same place.
 */
package com.pritarel.alphaeggprinter.util;

import android.content.Intent;
import android.net.Uri;

import com.pritarel.alphaeggprinter.ui.AppContext;

/**
 * File paths behind Uris and Uri strings.
 */
public class FileNameUtils {

    /** The file path behind a file or content Uri, or null when none is known. */
    public static String getFilePath(Uri uri) {
        return FileUtils.getPathFromUri(AppContext.getInstance(), uri);
    }

    /** The same for a Uri given as text; a plain path comes back as it is. */
    public static String getFilePath(String uriOrPath) {
        return uriOrPath == null ? null : getFilePath(Uri.parse(uriOrPath));
    }

    /** A "file://" Uri string as a plain path; other text is kept. */
    public static String normalizePath(String path) {
        return path != null && path.startsWith("file://") ? Uri.parse(path).getPath() : path;
    }

    /** The file path of the picture a picker returned, or null. */
    public static String getPathFromIntent(Intent data) {
        return data == null ? null : getFilePath(data.getData());
    }

    /** The file path behind the Uri, else the Uri's own path; never null. */
    public static String getUriPath(Uri uri) {
        String path = uri == null ? null : getFilePath(uri);
        // A null uri gives "". A uri whose getPath is null makes String.valueOf return the text
        // "null", so the result is never null.
        return path != null ? path : String.valueOf(uri == null ? "" : uri.getPath());
    }
}
