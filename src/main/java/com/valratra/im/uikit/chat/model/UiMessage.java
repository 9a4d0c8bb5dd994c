/*
 * Wraps an SDK Message with the UI state the chat list needs: a state code, progress, edit and
 * selection flags, and a change flag. Most getters read through to the wrapped message. The
 * display name and user info are looked up in RongUserInfoManager on every call rather than
 * stored. Setters that alter what a row shows set the change flag, which tells the list which rows
 * to rebind.
 */
package com.valratra.im.uikit.chat.model;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;
import com.valratra.im.uikit.internal.userinfo.model.GroupUserInfo;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * UI wrapper around one message. Equality is identity: lists find and remove entries by the
 * instance they hold.
 *
 * <p>State codes: 0 sent / done, 1 failed, 2 sending or transferring, 3 cancelled, 4 paused,
 * 5 downloaded.
 */
public class UiMessage {
    private Message mMessage;
    /**
     * Starts at 0, and the constructor only moves it for SENDING, FAILED and CANCELED; any other
     * sent status, such as SENT, leaves 0.
     */
    private int mState;
    private int mProgress;
    /**
     * Used by the voice row as its download control flag.
     */
    private int mTranslateStatus;
    private boolean isEdit;
    private boolean isSelected;
    /**
     * Set when the row must be rebound; cleared after each bind.
     */
    private boolean isChange;

    /**
     * The state starts from the message's sent status.
     */
    public UiMessage(@NonNull Message message) {
        mMessage = message;
        Message.SentStatus sentStatus = message.getSentStatus();
        if (sentStatus == Message.SentStatus.SENDING) {
            mState = 2;
        } else if (sentStatus == Message.SentStatus.FAILED) {
            // For example, a message built with SentStatus.FAILED starts at state 1.
            mState = 1;
        } else if (sentStatus == Message.SentStatus.CANCELED) {
            mState = 3;
        }
    }

    public Message getMessage() {
        return mMessage;
    }

    /**
     * Replaces the message only; state and flags are kept.
     */
    public void setMessage(Message message) {
        // Replacing the message does not flag the row, so a caller that needs a rebind calls
        // change().
        mMessage = message;
    }

    public int getMessageId() {
        return mMessage.getMessageId();
    }

    public String getUid() {
        return mMessage.getUId();
    }

    public long getSentTime() {
        return mMessage.getSentTime();
    }

    public MessageContent getContent() {
        return mMessage.getContent();
    }

    public void setContent(MessageContent content) {
        // Writes into the wrapped Message itself, so any other holder of that Message sees the new
        // content; no change flag is set.
        mMessage.setContent(content);
    }

    public Conversation.ConversationType getConversationType() {
        return mMessage.getConversationType();
    }

    public Message.MessageDirection getMessageDirection() {
        return mMessage.getMessageDirection();
    }

    public Message.ReceivedStatus getReceivedStatus() {
        return mMessage.getReceivedStatus();
    }

    /**
     * Marks the row changed, as does setEdit: callers publish the whole list after them.
     */
    public void setSentStatus(Message.SentStatus sentStatus) {
        mMessage.setSentStatus(sentStatus);
        isChange = true;
    }

    public String getObjectName() {
        return mMessage.getObjectName();
    }

    /**
     * The sender's user info, or null when it is not known.
     */
    public UserInfo getUserInfo() {
        return RongUserInfoManager.getInstance().getUserInfo(mMessage.getSenderUserId());
    }

    /**
     * The sender's name: the group nickname in a group, else the user's display name, else the
     * sender id.
     */
    public String getDisplayName() {
        // Every call goes to RongUserInfoManager, so the name follows later updates of its cached
        // info without rebuilding this wrapper.
        if (Conversation.ConversationType.GROUP.equals(mMessage.getConversationType())) {
            GroupUserInfo groupUserInfo = RongUserInfoManager.getInstance()
                    .getGroupUserInfo(mMessage.getTargetId(), mMessage.getSenderUserId());
            if (groupUserInfo != null) {
                return groupUserInfo.getNickname();
            }
        }
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            return RongUserInfoManager.getInstance().getUserDisplayName(userInfo);
        }
        return mMessage.getSenderUserId();
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Setting the state does not flag the row; a caller that needs a rebind calls change().
        mState = state;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // Like setState, this sets no change flag.
        mProgress = progress;
    }

    public int getTranslateStatus() {
        return mTranslateStatus;
    }

    public void setTranslateStatus(int translateStatus) {
        mTranslateStatus = translateStatus;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * A row entering or leaving multi-select must be rebound, to show or hide its checkbox.
     */
    public void setEdit(boolean edit) {
        // Setting the same value again leaves isChange as it was, so an unchanged row is not
        // rebound.
        if (isEdit != edit) {
            isChange = true;
        }
        isEdit = edit;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        // Selection alone does not flag the row.
        isSelected = selected;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    /**
     * Same as setChange(true).
     */
    public void change() {
        isChange = true;
    }
}
