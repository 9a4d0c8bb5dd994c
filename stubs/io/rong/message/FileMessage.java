/* Stand-in for the IM SDK's file content (local replacement, see README). */
package io.rong.message;

import android.content.Context;
import android.net.Uri;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:FileMsg", flag = 3)
public class FileMessage extends MediaMessageContent {

    private long size;
    private String type;

    /** A file from a picked uri; name, size and extension are read from it. */
    public static FileMessage obtain(Context context, Uri uri) {
        FileMessage message = new FileMessage();
        message.setLocalPath(uri);
        String name = queryName(context, uri);
        message.setName(name);
        message.size = querySize(context, uri);
        int dot = name == null ? -1 : name.lastIndexOf('.');
        message.type = dot < 0 ? "" : name.substring(dot + 1);
        return message;
    }

    /** Size in bytes, -1 if unknown. */
    public long getSize() {
        return size;
    }

    /** File extension without the dot, "" if none. */
    public String getType() {
        return type;
    }
}
