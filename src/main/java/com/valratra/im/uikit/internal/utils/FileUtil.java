/*
 * Static helpers used around sending files. One checks a picked content Uri's size by querying the
 * ContentResolver for OpenableColumns.SIZE. The other reads a whole file and decodes it as UTF-8.
 */
package com.valratra.im.uikit.internal.utils;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.valratra.im.uikit.internal.core.context.ContextHolder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** File helpers: the size limit of sent files, and reading a text file. */
public class FileUtil {

    /** Largest file that may be sent: 100 MB. */
    private static final long MAX_FILE_SIZE = 100L * 1024 * 1024;

    private FileUtil() {
    }

    /** True when the picked document is larger than the limit; an unknown size passes. */
    public static boolean isFileTooLarge(Uri uri) {
        // try-with-resources accepts a null cursor and then skips closing it; the null test below
        // handles that case.
        try (Cursor cursor = ContextHolder.getContext().getContentResolver()
                .query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            // Each short-circuit step lets an unknown size pass: no cursor, no row or a null SIZE
            // all give false. For example, 104857601 bytes gives true, while exactly 104857600
            // gives false.
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0)
                    && cursor.getLong(0) > MAX_FILE_SIZE;
        }
    }

    /** The whole file as UTF-8 text. */
    public static String toString(File file) throws IOException {
        // The buffer is sized from file.length(). readFully either fills it completely or throws
        // EOFException if the file has become shorter.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
