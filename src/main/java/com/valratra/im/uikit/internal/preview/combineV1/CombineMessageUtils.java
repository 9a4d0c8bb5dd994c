/*
 * Helpers for merged-forward messages. getCombineV2FilePath fixes where a forwarded media file
 * lives under the app's private files directory. isMediaNeedDownLoadFromCombineForward uses that
 * path to decide whether a carried message still needs its media fetched, and points the content
 * at the file when it already exists. getTitle and getSummary turn the forward's names and summary
 * lines into the card's text. One shared instance is created lazily through the holder class.
 */
package com.valratra.im.uikit.internal.preview.combineV1;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.internal.core.context.ContextHolder;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.MediaMessageContent;

import java.io.File;
import java.util.List;

/**
 * Merged-forward helpers: where the media of a forwarded message is stored, whether it still has
 * to be downloaded, and the title and summary of a merged-forward card.
 */
public class CombineMessageUtils {
    private static final String COMBINE_DIR = "combine";

    private CombineMessageUtils() {
    }

    public static CombineMessageUtils getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * {@code <files dir>/combine/<type name, ':' as '_'>/<file name>}; the file name is the
     * content's name, else the last segment of its remote address.
     */
    public String getCombineV2FilePath(@NonNull MediaMessageContent content, @NonNull String objectName) {
        // Each ':' in the type name is replaced so the name can serve as a directory: "X:Img"
        // becomes directory "X_Img".
        File dir = new File(new File(ContextHolder.getContext().getFilesDir(), COMBINE_DIR), objectName.replace(':', '_'));
        // A stored name wins; otherwise the last path segment of the media address is used, so
        // ".../files/a.jpg" gives "a.jpg".
        String name = !TextUtils.isEmpty(content.getName()) ? content.getName() : content.getMediaUrl().getLastPathSegment();
        return new File(dir, name).getPath();
    }

    /**
     * A stored message (positive id) goes through the normal download check: true. A message
     * carried inside a merged forward (never stored) needs a download unless its file is already
     * at {@link #getCombineV2FilePath}; then the content is pointed at that file and false is
     * returned. Content without media needs none.
     */
    public boolean isMediaNeedDownLoadFromCombineForward(@NonNull Message message) {
        if (!(message.getContent() instanceof MediaMessageContent)) {
            return false;
        }
        // A positive id marks a message saved in the local store, whose media goes through the
        // usual download check, so the combine directory is not looked at.
        if (message.getMessageId() > 0) {
            return true;
        }
        MediaMessageContent content = (MediaMessageContent) message.getContent();
        File file = new File(getCombineV2FilePath(content, message.getObjectName()));
        if (!file.exists()) {
            return true;
        }
        // Points the content at the file that was found so it is shown from disk; this changes the
        // message passed in.
        content.setLocalPath(Uri.fromFile(file));
        return false;
    }

    /**
     * "Group chat history" for a group; else "A's chat history" or "A and B's chat history" from
     * the first names; "Chat history" with no names.
     */
    public String getTitle(@NonNull Context context, Conversation.ConversationType conversationType, List<String> nameList) {
        // A group conversation always gets the group title, even when names are given.
        if (Conversation.ConversationType.GROUP.equals(conversationType)) {
            return context.getString(R.string.rc_combine_group_title_row);
        }
        if (nameList == null || nameList.isEmpty()) {
            return context.getString(R.string.rc_combine_chat_history_row);
        }
        if (nameList.size() == 1) {
            return context.getString(R.string.rc_combine_one_title_row, nameList.get(0));
        }
        // Only the first two names are used: ["Ann", "Bo", "Cy"] gives the two-name title with Ann
        // and Bo.
        return context.getString(R.string.rc_combine_two_title_row, nameList.get(0), nameList.get(1));
    }

    /**
     * The summary lines, one per line.
     */
    public String getSummary(List<String> summaryList) {
        // Null and an empty list both give an empty string; ["a", "b"] gives "a" and "b" on two
        // lines.
        return summaryList == null ? "" : TextUtils.join("\n", summaryList);
    }

    private static class SingletonHolder {
        private static final CombineMessageUtils sInstance = new CombineMessageUtils();
    }
}
