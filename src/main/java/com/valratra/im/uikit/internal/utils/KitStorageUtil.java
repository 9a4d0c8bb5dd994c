/*
 * Copies a local photo or video into the shared Movies or Pictures collection so it shows up in
 * the gallery. From Android 10, a MediaStore row is inserted with a relative path and the bytes
 * are streamed through that row's output stream. Earlier versions write the file straight into the
 * public directory and then hand it to MediaScannerConnection for indexing. An IOException is
 * logged and reported as false.
 */
package com.valratra.im.uikit.internal.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.valratra.im.uikit.internal.log.RLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies captured media into the shared gallery folders. */
public class KitStorageUtil {

    private static final String TAG = "KitStorageUtil";

    private KitStorageUtil() {
    }

    /**
     * Copies the file into Movies ("video") or Pictures (any other type): through MediaStore from
     * Android 10, into the public folder (then scanned) before. Returns whether the copy was made.
     */
    public static boolean saveMediaToPublicDir(Context context, File file, String type) {
        // Only the exact string "video" selects the video path; null or any other value is treated
        // as an image.
        boolean isVideo = "video".equals(type);
        String directory = isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        // The extension comes from the file name, and a name without a usable extension gives no
        // MIME type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Falls back by media kind; for example, a file named "photo" with type "image" gets
        // "image/jpeg".
        if (mimeType == null) {
            mimeType = isVideo ? "video/mp4" : "image/jpeg";
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                // RELATIVE_PATH needs API 29, which the version check above guarantees. It places
                // the row under the chosen folder.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                Uri collection = isVideo
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = context.getContentResolver();
                // A null row means the provider refused the insert; false is returned before
                // anything is written.
                Uri uri = resolver.insert(collection, values);
                if (uri == null) {
                    return false;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    copy(file, out);
                }
            } else {
                // On these versions writing by File path needs the app to hold external-storage
                // write permission.
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                // An existing file with the same name is truncated and overwritten.
                File dest = new File(dir, file.getName());
                // The result of mkdirs is ignored. A folder that still does not exist makes
                // FileOutputStream throw, which ends in the IOException branch and returns false.
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(dest)) {
                    copy(file, out);
                }
                // Registers the new file with the media database so gallery apps can list it. The
                // callback is null, so true is returned before the scan finishes.
                MediaScannerConnection.scanFile(context, new String[]{dest.getPath()}, new String[]{mimeType}, null);
            }
            return true;
        } catch (IOException e) {
            RLog.i(TAG, "saveMediaToPublicDir failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Streams the file in 8 KB chunks so large videos are never held whole in memory. Only the
     * input is closed here; the caller owns the output stream and closes it.
     */
    private static void copy(File file, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
