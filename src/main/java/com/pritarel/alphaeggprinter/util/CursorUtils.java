/*
 * Finds where a MediaStore cursor keeps its file path column, so callers can read paths from media
 * query results.
 */
package com.pritarel.alphaeggprinter.util;

import android.database.Cursor;
import android.provider.MediaStore;

public class CursorUtils {

    /** Index of the file path column, or -1 when the cursor has none. */
    public static int getDataColumnIndex(Cursor cursor) {
        return cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
    }
}
