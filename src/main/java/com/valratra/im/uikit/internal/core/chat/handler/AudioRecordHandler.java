/*
 * Drives voice recording for one conversation and sends the result as a voice message. Requests
 * from handleAudio and audio-focus loss become messages on a main-looper Handler, so start, stop,
 * cancel, abort, timeout and timer steps run one at a time on the main thread. While recording, a
 * one-second timer publishes the elapsed seconds through notifyDataChange. Stop or timeout passes
 * the recorded length to sendAudioFile, which rejects short takes and sends an HQ or standard
 * voice message through MessageEventDispatcher. Once stop() has run, no events are queued or
 * handled.
 */
package com.valratra.im.uikit.internal.core.chat.handler;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.internal.consts.RecordMode;
import com.valratra.im.uikit.internal.core.chat.helper.AudioRecordHelper;
import com.valratra.im.uikit.internal.core.dispatcher.MessageEventDispatcher;
import com.valratra.im.uikit.internal.core.manager.AudioPlayManager;
import com.valratra.im.uikit.internal.interfaces.IAudioHandler;
import com.valratra.im.uikit.internal.utils.AudioUtil;
import com.valratra.im.uikit.internal.utils.StringUtil;
import com.valratra.im.uikit.internal.utils.ToastUtils;

import io.rong.common.RLog;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.SendMessageOption;
import io.rong.imlib.typingmessage.TypingMessageManager;
import io.rong.message.HQVoiceMessage;
import io.rong.message.VoiceMessage;

import java.io.File;

public class AudioRecordHandler extends DataHandler<Integer> implements IAudioHandler {
    private final String TAG = "AudioRecordHandler";
    private final static int EVENT_START = 1;
    private final static int EVENT_STOP = 2;
    private final static int EVENT_CANCEL = 3;
    private final static int EVENT_TIMEOUT = 6;
    private final static int EVENT_ABORT = 7;
    private final static int EVENT_TIMER = 8;
    /**
     * 60 000 ms cap on a recording; the timeout message fires 500 ms later, at 60 500 ms.
     */
    public final static int RECORD_MAX_TIME = 60 * 1000;
    /**
     * Also serves as the timer tick, so each EVENT_TIMER adds one second to the counter.
     */
    private final static int TIME_TOO_SHORT = 1000;
    /**
     * Recordings under 100 ms are treated as a tap rather than a long press.
     */
    private final static int TIME_CLICK_SINGLE = 100;
    private boolean isHighVoice = true;
    private final ConversationIdentifier conversationIdentifier;
    private final AudioRecordHelper audioRecordHelper = new AudioRecordHelper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), this::handleMessage);

    /**
     * Returns false in every case; messages arriving after stop() are dropped before the switch.
     */
    private boolean handleMessage(Message msg) {
        if (!isAlive()) {
            return false;
        }
        switch (msg.what) {
            case EVENT_START:
                mainHandler.removeMessages(EVENT_TIMEOUT);
                mainHandler.removeMessages(EVENT_TIMER);
                // The timeout is armed before recording starts, so a recording with no stop
                // request still ends and is sent at 60.5 s.
                sendEvent(EVENT_TIMEOUT, RECORD_MAX_TIME + 500);
                audioRecordHelper.startRecord();
                // Resets the counter and publishes 0 so observers restart their display; the first
                // increment comes one second later.
                recordDuration = 0;
                notifyDataChange(recordDuration);
                sendEvent(EVENT_TIMER, TIME_TOO_SHORT);
                break;
            case EVENT_STOP:
            case EVENT_TIMEOUT:
                mainHandler.removeMessages(EVENT_TIMEOUT);
                mainHandler.removeMessages(EVENT_TIMER);
                // The returned length is compared in sendAudioFile against millisecond thresholds,
                // and it decides whether anything is sent.
                int audioTime = audioRecordHelper.stopRecord();
                sendAudioFile(audioTime);
                break;
            case EVENT_CANCEL:
            // Cancel and focus-loss abort both stop recording and discard the result; only stop
            // and timeout send it.
            case EVENT_ABORT:
                mainHandler.removeMessages(EVENT_TIMEOUT);
                mainHandler.removeMessages(EVENT_TIMER);
                audioRecordHelper.stopRecord();
                break;
            case EVENT_TIMER:
                recordDuration++;
                notifyDataChange(recordDuration);
                sendEvent(EVENT_TIMER, TIME_TOO_SHORT);
                break;
        }
        return false;
    }

    /**
     * Whole seconds elapsed in the current recording, written only on the main thread by
     * handleMessage.
     */
    private int recordDuration = 0;

    public AudioRecordHandler(ConversationIdentifier conversationIdentifier) {
        this.conversationIdentifier = conversationIdentifier;
        // Losing audio focus is routed through the main handler as EVENT_ABORT, so the recording
        // is dropped in order with other pending events.
        audioRecordHelper.setAudioLossFocusListener(aBoolean -> sendEvent(EVENT_ABORT, 0));
    }

    @Override
    public void init() {
    }

    @Override
    public void stop() {
        super.stop();
        // sendEvent and handleMessage are inert once super.stop() has run, so recording is stopped
        // directly and every queued message is then cleared.
        audioRecordHelper.stopRecord();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void handleAudio(RecordMode recordMode) {
        if (recordMode == RecordMode.START) {
            AudioPlayManager.getInstance().pause();
            sendEvent(EVENT_START, 0);
            sendTypingStatus(conversationIdentifier);
        } else if (recordMode == RecordMode.STOP) {
            sendEvent(EVENT_STOP, 0);
        } else if (recordMode == RecordMode.CANCEL) {
            sendEvent(EVENT_CANCEL, 0);
        }
    }

    private void sendEvent(int what, long delayMillis) {
        if (!isAlive()) {
            return;
        }
        // Clearing earlier messages with the same code keeps at most one pending of each kind, so
        // a repeated request replaces the earlier one instead of adding to it.
        mainHandler.removeMessages(what);
        if (delayMillis <= 0) {
            mainHandler.sendEmptyMessage(what);
        } else {
            mainHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    /**
     * 发起正在输入状态
     *
     * @param conversationIdentifier 会话标识符
     */
    private void sendTypingStatus(ConversationIdentifier conversationIdentifier) {
        // A typing notice is sent only when typing display is enabled and the conversation is
        // private; other types get none.
        if (TypingMessageManager.getInstance().isShowMessageTyping()){
            if (conversationIdentifier.getType().equals(Conversation.ConversationType.PRIVATE)) {
                RongCoreClient.getInstance().sendTypingStatus(conversationIdentifier.getType(), conversationIdentifier.getTargetId(), "RC:VcMsg");
            }
        }
    }

    private void sendAudioFile(int audioTime) {
        // Example: 80 ms shows the long-press hint, 700 ms shows the too-short hint, and 1 500 ms
        // goes on to be sent.
        if (audioTime < TIME_CLICK_SINGLE) {
            ToastUtils.show(StringUtil.getString(R.string.rc_long_press_recording));
            return;
        }
        if (audioTime < TIME_TOO_SHORT) {
            ToastUtils.show(StringUtil.getString(R.string.rc_record_time_short));
            return;
        }

        Uri audioPath = audioRecordHelper.getAudioPath();
        RLog.d(TAG, "sendAudioFile path = " + audioPath);
        if (audioPath != null) {
            File file = new File(audioPath.getPath());
            // A missing or empty file ends the send silently apart from the log, for example when
            // recording produced no data.
            if (!file.exists() || file.length() == 0) {
                RLog.e(TAG,
                        "sendAudioFile fail cause of file length 0 or audio permission denied");
                return;
            }

            if (isHighVoice) {
                HQVoiceMessage hqVoiceMessage =
                        HQVoiceMessage.obtain(audioPath, Math.min(audioTime, RECORD_MAX_TIME) / 1000);
                // The message extra carries the sampled volume levels as JSON, alongside the audio
                // itself.
                hqVoiceMessage.setExtra(AudioUtil.convertVoicePowers2JsonStr(audioRecordHelper.obtainSimpleVolume()));
                io.rong.imlib.model.Message message =
                        io.rong.imlib.model.Message.obtain(conversationIdentifier, hqVoiceMessage);
                MessageEventDispatcher.getInstance().sendMediaMessage(message, null, null,
                        new SendMessageOption(), null);
            } else {
                VoiceMessage voiceMessage =
                        VoiceMessage.obtain(audioPath, Math.min(audioTime, RECORD_MAX_TIME) / 1000);
                MessageEventDispatcher.getInstance().sendMessage(io.rong.imlib.model.Message.obtain(conversationIdentifier, voiceMessage), null, null, null, null);
            }
        }
    }
}
