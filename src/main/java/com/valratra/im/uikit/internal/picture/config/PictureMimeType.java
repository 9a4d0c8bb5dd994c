/*
 * Maps a file name's extension to a MIME type through Android's MimeTypeMap, falling back to the
 * generic binary type. It also holds the bit flags that the gallery combines to choose which media
 * kinds it lists.
 */
package com.valratra.im.uikit.internal.picture.config;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/** Media kinds the gallery can show, and MIME types of picked or captured files. */
public final class PictureMimeType {

    /** Bit of {@link #ofAll()} that shows images. */
    public static final int TYPE_IMAGE = 1;
    /** Bit of {@link #ofAll()} that shows videos. */
    public static final int TYPE_VIDEO = 2;

    private static final String MIME_GIF = "image/gif";
    private static final String MIME_UNKNOWN = "application/octet-stream";

    private PictureMimeType() {
    }

    /** Images and videos. */
    public static int ofAll() {
        // The two bits do not overlap, so their union is 3, and either kind can be tested with a
        // bitwise AND.
        return TYPE_IMAGE | TYPE_VIDEO;
    }

    /** MIME type from the file name's extension; "application/octet-stream" when unknown. */
    public static String fileToType(File file) {
        String name = file.getName();
        // Takes everything after the last dot and lower-cases it without locale rules, so
        // "Photo.JPG" gives "jpg". With no dot, lastIndexOf is -1, so the whole name becomes the
        // extension.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType == null ? MIME_UNKNOWN : mimeType;
    }

    public static boolean isGif(String mimeType) {
        return MIME_GIF.equals(mimeType);
    }
}
