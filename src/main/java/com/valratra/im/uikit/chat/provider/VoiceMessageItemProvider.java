/*
 * Renders plain voice messages and drives their playback through the shared AudioPlayManager,
 * which tracks one current message. Binding sets the icon and label by whether this message is the
 * one playing. If it is, they show the pause mark and elapsed seconds; otherwise they show the
 * play mark and full length. A tap starts, pauses or resumes playback and registers listeners that
 * update this row's holder as status and position change. The icon follows isSendSide, while the
 * text colour follows the raw send direction.
 */
package com.valratra.im.uikit.chat.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.IViewProviderListener;
import com.valratra.im.uikit.internal.core.manager.AudioPlay;
import com.valratra.im.uikit.internal.core.manager.AudioPlayManager;
import com.valratra.im.uikit.internal.utils.RongDateUtil;
import com.valratra.im.uikit.internal.utils.StringUtil;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.VoiceMessage;

import java.util.List;

/**
 * Voice bubble (the plain, non-HQ voice): a play or pause mark and the length, which counts the
 * played time while playing. A tap on the bubble plays, pauses or resumes it through
 * AudioPlayManager.
 */
public class VoiceMessageItemProvider extends BaseMessageItemProvider<VoiceMessage> {

    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_voice_message, parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, VoiceMessage voiceMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        AudioPlayManager playManager = AudioPlayManager.getInstance();
        boolean isSender = uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.SEND;
        // Both checks are needed: the manager may hold this message while paused, and a paused
        // message must still show the play mark and full length.
        boolean isThisPlaying = playManager.isMessagePlaying(uiMessage.getMessage()) && playManager.isPlaying();
        setPlayIcon(holder, isSendSide(uiMessage), !isThisPlaying);
        // Example: while playing at 7400 ms, 7400 / 1000 gives 7 whole seconds on the label;
        // otherwise the full duration is shown.
        holder.setText(R.id.rc_voice_duration, RongDateUtil.getSightDuration(isThisPlaying
                ? playManager.getCurrentPosition() / 1000 : voiceMessage.getDuration()));
        // Colour depends only on direction, unlike the icon, which also depends on whether own
        // messages are aligned left.
        holder.setTextColor(R.id.rc_voice_duration, TextMessageItemProvider.getContentColor(holder.getContext(), mChatConfig, isSender));
    }

    @Override
    protected boolean onItemClick(BaseViewHolder holder, VoiceMessage voiceMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        AudioPlayManager playManager = AudioPlayManager.getInstance();
        AudioPlay.OnUpdateListener onUpdateListener = status -> {
            // Play and playing show the pause mark; every other status shows the play mark.
            setPlayIcon(holder, isSendSide(uiMessage), !(status == AudioPlay.Status.PLAY || status == AudioPlay.Status.PLAYING));
            // On complete or stopped, the label goes back from elapsed time to the full length; a
            // pause keeps the elapsed time shown.
            if (status == AudioPlay.Status.COMPLETE || status == AudioPlay.Status.STOPPED) {
                holder.setText(R.id.rc_voice_duration, RongDateUtil.getSightDuration(voiceMessage.getDuration()));
            }
        };
        // Progress arrives in milliseconds and is shown in whole seconds, truncated.
        AudioPlay.OnProgressUpdateListener onProgressUpdateListener = (status, positionMs) ->
                holder.setText(R.id.rc_voice_duration, RongDateUtil.getSightDuration(positionMs / 1000));
        // If this is not the current message, start it from its URI with fresh listeners. If it is
        // current and playing, pause it. If it is current but paused, resume it with listeners
        // that point at this holder.
        if (!playManager.isMessagePlaying(uiMessage.getMessage())) {
            playManager.startPlay(uiMessage.getMessage(), voiceMessage.getUri(), onUpdateListener, onProgressUpdateListener);
        } else if (playManager.isPlaying()) {
            playManager.pause();
        } else {
            playManager.resume(onUpdateListener, onProgressUpdateListener);
        }
        // True marks the tap as handled in every branch.
        return true;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof VoiceMessage && !messageContent.isDestruct();
    }

    @Override
    public Spannable getSummarySpannable(Context context, VoiceMessage voiceMessage) {
        // The summary is a fixed string, read through StringUtil rather than the context passed
        // in.
        return new SpannableString(StringUtil.getString(R.string.rc_voice_msg));
    }

    /**
     * One's own bubble on the right gets the send-side marks, as in the HQ voice row.
     */
    private boolean isSendSide(UiMessage uiMessage) {
        // With own messages aligned left, sent voices use the default marks instead of the
        // send-side ones.
        return uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.SEND && !mChatConfig.isAlignOwnMessagesLeft();
    }

    private void setPlayIcon(BaseViewHolder holder, boolean sendSide, boolean showPlay) {
        // Picks one of four drawables: play or pause, each in a send-side and a default variant.
        holder.setImageResource(R.id.rc_voice_icon, showPlay
                ? (sendSide ? R.drawable.rc_icon_play_send : R.drawable.rc_icon_play)
                : (sendSide ? R.drawable.rc_icon_pause_send : R.drawable.rc_icon_pause));
    }
}
