/*
 * Content provider for tests that serves files registered through add, and answers two shapes of
 * query. If a uri's last segment is a registered numeric id, it is an item: query returns one row
 * of the file's name and size, and openFile opens it read-only. Any other uri is a listing: every
 * registered row with id, media type, mime type and duration, in the order added. Registration is
 * static, so it must happen before the provider is queried, and it lasts for the rest of the JVM.
 */
package com.valratra.im.uikit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The media store (authority "media") or a document picker: a listing gives the files added; an
 * item uri (ending in its id) gives name and size, and opens its file. Closing what it opens
 * needs --add-opens java.base/java.io=ALL-UNNAMED.
 */
public class FakeFileProvider extends ContentProvider {

    /**
     * Both maps are keyed by the id taken from the item uri. LinkedHashMap keeps the listing rows
     * in insertion order.
     */
    private static final Map<Long, Object[]> ROWS = new LinkedHashMap<>();
    private static final Map<Long, File> FILES = new LinkedHashMap<>();

    public static void add(Uri item, File file, String mimeType, long durationMs) {
        // The item uri must end in a number, or parseLong throws NumberFormatException. Adding the
        // same id again replaces the earlier row and file.
        long id = Long.parseLong(item.getLastPathSegment());
        // The columns line up with the listing's fixed projection in query: id, media type, mime
        // type, duration. Any mime type not starting with "video" is filed as an image.
        ROWS.put(id, new Object[] {id, mimeType.startsWith("video")
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, mimeType, durationMs});
        FILES.put(id, file);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        File file = file(uri);
        // A listing ignores the requested projection and always uses its four fixed columns. An
        // item row follows the projection as given.
        MatrixCursor cursor = new MatrixCursor(file == null
                ? new String[] {"_id", "media_type", "mime_type", "duration"} : projection);
        if (file == null) {
            ROWS.values().forEach(cursor::addRow);
            return cursor;
        }
        Object[] row = new Object[projection.length];
        for (int i = 0; i < row.length; i++) {
            // Every requested column except OpenableColumns.SIZE gets the file name. For
            // projection {DISPLAY_NAME, SIZE} and a 40 KiB beach.jpg, the row is {"beach.jpg",
            // 40960}.
            row[i] = OpenableColumns.SIZE.equals(projection[i]) ? file.length() : file.getName();
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // The file opens read-only whatever mode is requested.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static File file(Uri uri) {
        String id = uri.getLastPathSegment();
        // The digit check stops parseLong from throwing on non-numeric segments. A numeric id that
        // was never added also yields null. query then answers with the listing, and openFile
        // throws FileNotFoundException.
        return id != null && id.matches("\\d+") ? FILES.get(Long.parseLong(id)) : null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
