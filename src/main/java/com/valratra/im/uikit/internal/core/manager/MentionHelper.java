/*
 * Keeps a list of mention blocks aligned with an input box's text, shifting or dropping them on
 * each reported change. It also keeps the index of a just-typed "@" that opened the member panel.
 * onTextChanged splits each change into a removal of replaced characters and an insertion, so
 * blocks and the trigger move as the text did. addMentionedMember writes a name and records its
 * block. onDeleteClick widens a backspace to cover a whole block. handleMentionInfo reads the
 * blocks at send time and resets everything. mTextLength must see every change, since the replaced
 * count is derived from it.
 */
package com.valratra.im.uikit.internal.core.manager;

import android.text.Editable;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.interfaces.OnInputModeClickListener;
import com.valratra.im.uikit.internal.consts.InputMode;

import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the "@name " mentions in one input box. Typing "@" asks for the member panel
 * ({@link InputMode#MENTION}); deleting that "@" closes it again ({@link InputMode#MENTION_REMOVE}).
 * A picked member becomes "@name " with its user id; the delete key removes a mention whole; on
 * send the mentioned ids go into the message's {@link MentionedInfo}.
 */
public class MentionHelper {

    private static final char MENTION_CHAR = '@';

    /** Mentions in the text, each covering "@name " from start (inclusive) to end (exclusive). */
    private final List<MentionBlock> mBlocks = new ArrayList<>();
    /** Mentions of a text that was just cleared, kept for the send that cleared it. */
    private final List<MentionBlock> mClearedBlocks = new ArrayList<>();
    /** Position of the "@" that opened the member panel, -1 when none. */
    private int mTriggerIndex = -1;
    /** Length of the text after the last change. */
    private int mTextLength;

    /**
     * Follows a change of the text: start and count describe an insertion of count characters at
     * start, or, when count is negative, the deletion of -count characters ending at start. An
     * insertion that replaced characters (as a keyboard's composing text does) is recognised by
     * the change of the text's length.
     */
    public void onTextChanged(
            int start, int count, @NonNull String text, @Nullable OnInputModeClickListener listener) {
        // delta is the net change in length; with count it tells how many old characters the
        // insertion replaced.
        int delta = text.length() - mTextLength;
        mTextLength = text.length();
        if (count > 0) {
            // E.g. composing text "he" becomes "hel": start 0, count 3, delta 1, so replaced is 2
            // and old positions 0 to 2 are removed before 3 characters are inserted.
            int replaced = count - delta;
            if (replaced > 0) {
                onRemoved(start, start + replaced, text, listener);
            }
            onInserted(start, count);
            int last = start + count - 1;
            // Only a net growth of exactly one whose last inserted character is "@" opens the
            // panel; pasting "x@" (delta 2) does not.
            if (delta == 1 && last < text.length() && text.charAt(last) == MENTION_CHAR) {
                mTriggerIndex = last;
                if (listener != null) {
                    listener.onInputModeClick(InputMode.MENTION);
                }
            }
        } else if (count < 0) {
            // For a deletion start marks the end of the removed range: start 5, count -2 removes
            // old positions 3 to 5.
            onRemoved(start + count, start, text, listener);
        }
    }

    private void onInserted(int start, int count) {
        // Any insertion means the box is no longer empty, so blocks saved from a clear are
        // dropped.
        mClearedBlocks.clear();
        for (MentionBlock block : mBlocks) {
            // A block at or after the insertion point moves right, and one overlapping it is
            // broken; e.g. inserting 1 character at 2 moves block 2..8 to 3..9, while inserting at
            // 5 breaks it.
            if (block.start >= start) {
                block.shift(count);
            } else if (block.end > start) {
                // Typed inside a mention: it is no longer the picked name.
                block.start = -1;
            }
        }
        removeBrokenBlocks();
        // The trigger moves right when the insertion is at or before it.
        if (mTriggerIndex >= start) {
            mTriggerIndex += count;
        }
    }

    /** The characters from start (inclusive) to end (exclusive) of the old text were removed. */
    private void onRemoved(
            int start, int end, @NonNull String text, @Nullable OnInputModeClickListener listener) {
        // When the change empties the box, the blocks are saved before the loop drops them;
        // handleMentionInfo later reads only their ids and names.
        if (text.isEmpty()) {
            mClearedBlocks.clear();
            mClearedBlocks.addAll(mBlocks);
        }
        for (MentionBlock block : mBlocks) {
            // A block entirely after the range shifts left by its length, and one overlapping it
            // is broken; e.g. removing 3..5 moves block 6..12 to 4..10 and breaks block 4..9.
            if (block.start >= end) {
                block.shift(start - end);
            } else if (block.end > start) {
                block.start = -1;
            }
        }
        removeBrokenBlocks();
        // A trigger after the range shifts left; a trigger inside it was deleted, so the panel is
        // told to close.
        if (mTriggerIndex >= end) {
            mTriggerIndex -= end - start;
        } else if (mTriggerIndex >= start) {
            mTriggerIndex = -1;
            if (listener != null) {
                listener.onInputModeClick(InputMode.MENTION_REMOVE);
            }
        }
    }

    /**
     * Called on the delete key before the box deletes a character. With the cursor right after a
     * mention, all of the mention but its last character is removed here, and the box's own
     * deletion removes that last one.
     */
    public void onDeleteClick(@NonNull EditText editText, int selectionStart) {
        // Only a plain cursor is handled; with a selection the box deletes the selection as usual.
        if (editText.getSelectionEnd() != selectionStart) {
            return;
        }
        for (MentionBlock block : mBlocks) {
            if (block.end == selectionStart) {
                // The deletion comes back through onTextChanged, which drops the block.
                editText.getText().delete(block.start, selectionStart - 1);
                return;
            }
        }
    }

    /**
     * Writes "@name " for the member: after the "@" that opened the panel when it is still there,
     * otherwise at the cursor.
     */
    public void addMentionedMember(@Nullable EditText editText, @Nullable UserInfo userInfo) {
        if (editText == null || userInfo == null) {
            return;
        }
        // Falls back to the user id; the block's end is worked out from whichever string is used.
        String name = userInfo.getName() == null ? userInfo.getUserId() : userInfo.getName();
        Editable editable = editText.getText();
        int start;
        // The trigger is reused only when it is in range and still holds "@"; otherwise a new "@"
        // is written at the cursor.
        if (mTriggerIndex >= 0
                && mTriggerIndex < editable.length()
                && editable.charAt(mTriggerIndex) == MENTION_CHAR) {
            start = mTriggerIndex;
            mTriggerIndex = -1;
            editable.insert(start + 1, name + " ");
        } else {
            mTriggerIndex = -1;
            // Math.max turns a -1 selection, when the box has no cursor, into position 0.
            start = Math.max(editText.getSelectionStart(), 0);
            editable.insert(start, MENTION_CHAR + name + " ");
        }
        // The block covers "@", the name and the space: "Ann" at 4 gives end 4 + 3 + 2 = 9.
        int end = start + name.length() + 2;
        mBlocks.add(new MentionBlock(userInfo.getUserId(), name, start, end));
        editText.setSelection(end);
    }

    /**
     * Puts the ids of the members still mentioned in the message text into its MentionedInfo,
     * then forgets all mentions for the next message.
     */
    public void handleMentionInfo(@NonNull TextMessage textMessage) {
        // When the box was cleared before this call, mBlocks is empty, so the blocks saved at the
        // clear are used.
        List<MentionBlock> blocks = mBlocks.isEmpty() ? mClearedBlocks : mBlocks;
        String content = textMessage.getContent() == null ? "" : textMessage.getContent();
        List<String> userIds = new ArrayList<>();
        for (MentionBlock block : blocks) {
            // A member counts only while "@name" still appears in the content, and a user
            // mentioned twice is listed once.
            if (content.contains(MENTION_CHAR + block.name) && !userIds.contains(block.userId)) {
                userIds.add(block.userId);
            }
        }
        // Without any match the message's MentionedInfo is left unchanged.
        if (!userIds.isEmpty()) {
            textMessage.setMentionedInfo(
                    new MentionedInfo(MentionedInfo.MentionedType.PART, userIds));
        }
        mBlocks.clear();
        mClearedBlocks.clear();
        mTriggerIndex = -1;
    }

    private void removeBrokenBlocks() {
        // Walks backwards so that removing by index does not skip the following element.
        for (int i = mBlocks.size() - 1; i >= 0; i--) {
            if (mBlocks.get(i).start < 0) {
                mBlocks.remove(i);
            }
        }
    }

    /**
     * A start of -1 marks a block broken until removeBrokenBlocks drops it.
     */
    private static class MentionBlock {
        final String userId;
        final String name;
        int start;
        int end;

        MentionBlock(String userId, String name, int start, int end) {
            this.userId = userId;
            this.name = name;
            this.start = start;
            this.end = end;
        }

        void shift(int offset) {
            start += offset;
            end += offset;
        }
    }
}
