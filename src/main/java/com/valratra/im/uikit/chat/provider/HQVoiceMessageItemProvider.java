/*
 * Renders a high-quality voice message row with a waveform, play and pause icons, a duration label
 * and, for received messages, a download button. Each bind styles the row by direction and fills
 * the waveform from amplitudes stored in the message extra. It then wires play and pause to the
 * shared AudioPlayManager singleton and restores progress if this message is the one the manager
 * is playing. The UiMessage state, translate status and progress fields carry download and
 * playback progress between binds and callbacks. Received messages also pass through
 * handleDownloadVoiceMessage, which can override the icon visibility set earlier in the bind.
 */
package com.valratra.im.uikit.chat.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.IViewProviderListener;
import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.core.dispatcher.MessageEventDispatcher;
import com.valratra.im.uikit.internal.core.manager.AudioPlay;
import com.valratra.im.uikit.internal.core.manager.AudioPlayManager;
import com.valratra.im.uikit.internal.core.manager.hqvoicemessage.AutoDownloadEntry;
import com.valratra.im.uikit.internal.core.manager.hqvoicemessage.HQVoiceMsgDownloadManager;
import com.valratra.im.uikit.internal.preview.combineV1.CombineMessageUtils;
import com.valratra.im.uikit.internal.utils.AudioUtil;
import com.valratra.im.uikit.internal.utils.RongDateUtil;
import com.valratra.im.uikit.internal.utils.StringUtil;
import com.valratra.im.uikit.internal.utils.ToastUtils;
import com.valratra.im.uikit.internal.widget.LoadProgressButton;
import com.valratra.im.uikit.internal.widget.waveform.WaveformSeekBar;

import io.rong.common.FileUtils;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.HQVoiceMessage;
import io.rong.message.MediaMessageContent;

import java.util.List;

public class HQVoiceMessageItemProvider extends
        BaseMessageItemProvider<HQVoiceMessage> {
    private static final String TAG = "HQVoiceMessageItemProvider";

    /**
     * 根据不同的消息类型创建ViewHolder，每个类型对应一个ViewHolder
     *
     * @param parent   父 ViewGroup，新 View 将被添加到其中的 ViewGroup
     * @param viewType 视图类型
     * @return ViewHolder
     */
    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_hq_voice_message, parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    /**
     * Binds in a fixed order: colours, icon visibility, waveform, click handlers, duration text,
     * text colour, then the download check. The download check runs last because for received
     * messages it may hide both icons set above.
     */
    @Override
    protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, final HQVoiceMessage messageContent, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        boolean isSender = uiMessage.getMessage().getMessageDirection().equals(Message.MessageDirection.SEND);
        WaveformSeekBar waveformSeekBar = holder.getView(R.id.waveformSeekBar);
        if (isSender && !mChatConfig.isAlignOwnMessagesLeft()) {
            //AlignOwnMessagesLeft 为 false 表示右边显示自己的消息
            holder.setImageResource(R.id.iv_voice_play, R.drawable.rc_icon_play_send);
            holder.setImageResource(R.id.iv_voice_pause, R.drawable.rc_icon_pause_send);
            waveformSeekBar.setWaveProgressColor(ContextCompat.getColor(holder.getContext(), R.color.color_theme_5));
            waveformSeekBar.setWaveBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.color_theme_2));

        } else {
            holder.setImageResource(R.id.iv_voice_play, R.drawable.rc_icon_play);
            holder.setImageResource(R.id.iv_voice_pause, R.drawable.rc_icon_pause);
            waveformSeekBar.setWaveProgressColor(ContextCompat.getColor(holder.getContext(), R.color.color_theme_1));
            waveformSeekBar.setWaveBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.color_theme_3));
        }
        // Senders always get the play icon. Receivers get it only in state 0 or in state 5, which
        // the download success callback writes; in any other state both icons stay hidden until
        // the download logic decides.
        if (uiMessage.getState() == 0 || uiMessage.getState() == 5 || isSender) {
            setPlayView(holder, true);
        } else {
            holder.setVisible(R.id.iv_voice_pause, false);
            holder.setVisible(R.id.iv_voice_play, false);
        }
        // Resets progress so a recycled row does not keep another message's position. Playing
        // progress is restored further down.
        waveformSeekBar.setProgress(0F);
        if (messageContent.getExtra() != null) {
            String powers = AudioUtil.parseVoicePowersFromExtra(messageContent.getExtra());
            // Each comma-separated amplitude is a fraction scaled to an int out of 100, so
            // "0.42,0.8" becomes {42, 80}. If one entry fails to parse, the loop stops and the
            // remaining entries keep their default of 0.
            String[] spowers = powers.split(",");
            int[] ipowers = new int[spowers.length];
            try {
                for (int i = 0; i < spowers.length; i++) {
                    ipowers[i] = (int) (Double.parseDouble(spowers[i]) * 100);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            waveformSeekBar.setSample(ipowers);
            //振幅的总级别为100
            waveformSeekBar.setMaxValue(100);
        }

        // Pauses shared playback when the play icon's view is detached from its window, for
        // example when the row's screen goes away.
        holder.getView(R.id.iv_voice_play).getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
            }

            @Override
            public void onWindowDetached() {
                AudioPlayManager.getInstance().pause();
            }
        });
        // New listeners are built on each tap so they close over this holder and message. The
        // manager either resumes the current message or starts it from its local path.
        holder.setOnClickListener(R.id.iv_voice_play, v -> {
            AudioPlay.OnProgressUpdateListener onProgressUpdateListener = (status, positionMs) -> {
                holder.setText(R.id.rc_duration, RongDateUtil.getSightDuration(positionMs / 1000));
                // Progress is the share of the duration in seconds. At 1500 ms into a 6 s clip
                // this gives 1500 / 6000 * 100 = 25.
                waveformSeekBar.setProgress(positionMs / (messageContent.getDuration() * 1000F) * 100);
                uiMessage.setProgress((int) (positionMs / (messageContent.getDuration() * 1000F) * 100));
            };
            AudioPlay.OnUpdateListener onUpdateListener = status -> {
                // Only the PLAYING and PLAY statuses show the pause icon. Any other status shows
                // play again, and complete or stopped also resets the label and waveform.
                setPlayView(holder, !(status == AudioPlay.Status.PLAYING || status == AudioPlay.Status.PLAY));
                if (status == AudioPlay.Status.COMPLETE || status == AudioPlay.Status.STOPPED) {
                    holder.setText(R.id.rc_duration, RongDateUtil.getSightDuration(messageContent.getDuration()));
                    waveformSeekBar.setProgress(0F);
                }
            };
            // If the manager reports this message as its current one, playback resumes from its
            // position with the new listeners instead of restarting.
            if (AudioPlayManager.getInstance().isMessagePlaying(uiMessage.getMessage())) {
                setPlayView(holder, false);
                AudioPlayManager.getInstance().resume(onUpdateListener, onProgressUpdateListener);
            } else {
                AudioPlayManager.getInstance().startPlay(uiMessage.getMessage(), messageContent.getLocalPath(), onUpdateListener, onProgressUpdateListener);
            }
        });
        holder.setOnClickListener(R.id.iv_voice_pause, v -> {
            AudioPlayManager.getInstance().pause();
            setPlayView(holder, true);
        });
        // Restores the waveform and elapsed time for the message being played, so scrolling it
        // back into view keeps its progress.
        if (AudioPlayManager.getInstance().isMessagePlaying(uiMessage.getMessage())) {
            waveformSeekBar.setProgress((AudioPlayManager.getInstance().getCurrentPosition()) / (messageContent.getDuration() * 1000F) * 100);
            holder.setText(R.id.rc_duration, RongDateUtil.getSightDuration(AudioPlayManager.getInstance().getCurrentPosition() / 1000));
        } else {
            holder.setText(R.id.rc_duration, RongDateUtil.getSightDuration(messageContent.getDuration()));
        }
        //设置文本颜色
        int contentColor;
        if (isSender) {
            int senderContentColor = mChatConfig.getRightMessageContentColor();
            // A configured colour overrides the default only when it is positive; 0 or a negative
            // value falls back to the resource colour.
            contentColor = senderContentColor > 0 ? senderContentColor : ContextCompat.getColor(holder.getContext(), R.color.color_text_9);
        } else {
            int receiverContentColor = mChatConfig.getLeftMessageContentColor();
            contentColor = receiverContentColor > 0 ? receiverContentColor : ContextCompat.getColor(holder.getContext(), R.color.color_theme_1);
        }
        holder.setTextColor(R.id.rc_duration, contentColor);
        //只有接收方需要自动下载
        if (!isSender) {
            handleDownloadVoiceMessage(holder, uiMessage, messageContent, holder.getView(R.id.btn_download_progress), isSender);
        }
    }

    /**
     * When isPlay is true the play icon is shown and pause is hidden, otherwise the reverse, so
     * exactly one of the two is visible.
     */
    private void setPlayView(BaseViewHolder holder, boolean isPlay) {
        holder.setVisible(R.id.iv_voice_pause, !isPlay);
        holder.setVisible(R.id.iv_voice_play, isPlay);
    }


    /**
     * Decides whether a received voice file must be fetched and sets the button to match. The
     * button's look comes from the state and translate status fields that the callbacks below
     * write.
     */
    private void handleDownloadVoiceMessage(BaseViewHolder holder, UiMessage uiMessage, MediaMessageContent localMediaMessageContent, LoadProgressButton btnDownload, boolean isSender) {
        // When the combine-forward check says no download is needed, the button is hidden and play
        // is offered at once.
        if (!CombineMessageUtils.getInstance().isMediaNeedDownLoadFromCombineForward(uiMessage.getMessage())) {
            btnDownload.setVisibility(View.GONE);
            setPlayView(holder, true);
            return;
        }
        // A download is needed when there is no local path or the file behind that URI is gone.
        boolean needDownLoad = localMediaMessageContent.getLocalPath() == null || !FileUtils.isFileExistsWithUri(ContextHolder.getContext(), localMediaMessageContent.getLocalPath());
        btnDownload.setVisibility(needDownLoad ? View.VISIBLE : View.GONE);
        if (needDownLoad == false) {//已经下载
            setPlayView(holder, true);
            return;
        } else {//未下载
            holder.setVisible(R.id.iv_voice_pause, false);
            holder.setVisible(R.id.iv_voice_play, false);
        }
        // State 5 is what onSuccess writes, so a finished download shows play even before the file
        // check catches up.
        if (uiMessage.getState() == 5) {
            setPlayView(holder, true);
            btnDownload.setVisibility(View.GONE);
        } else if (uiMessage.getState() == 2 && uiMessage.getTranslateStatus() != 4) {
            btnDownload.setDeterminate();
            btnDownload.setCurrentProgress(uiMessage.getProgress());
        } else {
            btnDownload.setIdle();
        }
        // Unless the user paused it (translate status 4) or it is already downloading (state 2),
        // the button then becomes indeterminate, translate status is set to 2 and the message is
        // queued with NORMAL priority. A paused download keeps its idle button until it is tapped
        // or the download service resumes it; a running one keeps showing its progress.
        if (uiMessage.getTranslateStatus() != 4 && uiMessage.getState() != 2) {
            btnDownload.setIndeterminate();
            uiMessage.setTranslateStatus(2);
            HQVoiceMsgDownloadManager.getInstance().enqueue(null, new AutoDownloadEntry(uiMessage.getMessage(), AutoDownloadEntry.DownloadPriority.NORMAL));
        }
        btnDownload.setOnClickListener(new LoadProgressButton.OnClickListener() {
            @Override
            public void onIdleButtonClick(View v) {
                //调用单条下载消息的 API
                btnDownload.setIndeterminate();
                // Translate status 0 clears any paused mark, so a later rebind treats this as an
                // active request rather than a paused one.
                uiMessage.setTranslateStatus(0);
                MessageEventDispatcher.getInstance().downloadMediaMessage(uiMessage.getMessage(), new IRongCoreCallback.IDownloadMediaMessageCallback() {
                    @Override
                    public void onSuccess(Message message) {
                        // State 5 makes later binds show the play icon for this message.
                        uiMessage.setState(5);
                        btnDownload.setFinish();
                        setPlayView(holder, true);
                        btnDownload.setVisibility(View.GONE);
                    }

                    @Override
                    public void onProgress(Message message, int progress) {
                        // Saving state 2 and progress on the UiMessage lets a rebind of a recycled
                        // row restore the determinate bar.
                        uiMessage.setState(2);
                        uiMessage.setProgress(progress);
                        btnDownload.setDeterminate();
                        btnDownload.setCurrentProgress(progress);

                    }

                    @Override
                    public void onError(Message message, IRongCoreEnum.CoreErrorCode errorCode) {
                        ToastUtils.show(StringUtil.getString(R.string.rc_download_error));
                        // State 1 and an idle button let the user tap again to retry.
                        uiMessage.setState(1);
                        btnDownload.setIdle();
                    }

                    @Override
                    public void onCanceled(Message message) {
                        // Only the state changes here; the button keeps whatever look it had.
                        uiMessage.setState(3);
                    }
                });
            }

            @Override
            public void onCancelButtonClick(View v) {
                // Pauses the transfer and writes translate status 4, which stops the next bind
                // from re-enqueueing it automatically.
                MessageEventDispatcher.getInstance().pauseDownloadMediaMessage(uiMessage.getMessage(), null);
                uiMessage.setTranslateStatus(4);
                btnDownload.setIdle();
            }
        });

    }

    /**
     * 消息item点击事件处理 如果不处理交给外部 返回false
     *
     * @param hqVoiceMessage 消息内容{@link MessageContent}
     * @param uiMessage      消息实体{@link UiMessage}
     */
    @Override
    protected boolean onItemClick(BaseViewHolder holder, HQVoiceMessage hqVoiceMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // With a listener present, the tap is passed on as AUDIO_CLICK and counted as handled;
        // without one, false returns it to the caller.
        if (listener != null) {
            listener.onViewClick(MessageClickType.AUDIO_CLICK, holder.getItemView(), position, uiMessage);
            return true;
        }
        return false;

    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Messages flagged isDestruct are not matched by this provider, even if they are
        // HQVoiceMessage.
        return messageContent instanceof HQVoiceMessage && !messageContent.isDestruct();
    }

    @Override
    public Spannable getSummarySpannable(Context context, HQVoiceMessage content) {
        return new SpannableString(StringUtil.getString(R.string.rc_voice_msg));
    }

    /**
     * 获取会话页当前语种下的，会话页面消息展示所使用的数据
     *
     * @param context 应用上下文
     */
    @Override
    public Spannable getSummarySpannable(Context context, Conversation conversation) {
        return new SpannableString(StringUtil.getString(R.string.rc_voice_msg));
    }

}
