/*
 * Records a voice message from the microphone into a cache file while sampling loudness for a
 * waveform. startRecord takes transient audio focus, configures a MediaRecorder (AAC in ADTS when
 * isHighVoice, otherwise 8 kHz AMR-NB) and starts a main-thread loop in which updateMicStatus
 * stores one volume sample and reposts itself every 200 ms while isRecording holds. stopRecord
 * ends that loop, gives up focus, releases the recorder and returns the elapsed time. getAudioPath
 * and obtainSimpleVolume then give the output file and a thinned, comma-separated list of the
 * samples. A permanent loss of focus is reported through the listener set with
 * setAudioLossFocusListener.
 */
package com.valratra.im.uikit.internal.core.chat.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.valratra.im.uikit.interfaces.OnDataChangeListener;
import com.valratra.im.uikit.internal.core.context.ContextHolder;

import io.rong.common.RLog;
import io.rong.imlib.common.SavePathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioRecordHelper {
    private final String TAG = AudioRecordHelper.class.getSimpleName();

    private static final int EVENT_AUDIO_VOLUME = 2;
    /**
     * Delay in milliseconds between volume samples, so about five samples are stored per second of
     * recording.
     */
    private static final int SAMPLE_INTERVAL = 200;
    /**
     * Sample count above which obtainSimpleVolume thins the list; as traced there, the thinned
     * result can still be longer than this.
     */
    private static final int MAX_SAMPLE_VOLUME = 15;
    /**
     * Divisor applied to the raw peak amplitude before it is converted to decibels.
     */
    private static final double BASE = 2d;
    private int audioNBEncodingBitRate = 12650;
    private final int audioWBEncodingBitRate = 7950;
    private static final int AUDIO_AAC_ENCODING_BIT_RATE = 32000;

    private final AudioManager mAudioManager;
    private MediaRecorder mMediaRecorder;
    private Uri mAudioPath;

    /**
     * When true, startRecord uses AAC at 32000 bps; when false, AMR-NB at 8000 Hz and 7950 bps.
     */
    private boolean isHighVoice = true;

    /**
     * Gates the sampling loop: once this is false, the handler ignores EVENT_AUDIO_VOLUME messages
     * and no further sample is taken.
     */
    private boolean isRecording = false;
    private long startRecordTime = 0;
    private long endRecordTime = 0;

    /**
     * Formatted volume samples for the current recording, cleared at the start of each
     * startRecord.
     */
    private final List<String> sampleVolume = new ArrayList<>();

    private OnDataChangeListener<Boolean> audioLossFocusListener;

    public Uri getAudioPath() {
        return mAudioPath;
    }

    public AudioRecordHelper() {
        mAudioManager = (AudioManager) ContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Releases any focus registered under mAfChangeListener, so no recording starts with focus
        // already held.
        mAudioManager.abandonAudioFocus(mAfChangeListener);
    }

    public void setAudioLossFocusListener(OnDataChangeListener<Boolean> audioLossFocusListener) {
        this.audioLossFocusListener = audioLossFocusListener;
    }

    private final AudioManager.OnAudioFocusChangeListener mAfChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            RLog.d(TAG, "OnAudioFocusChangeListener " + focusChange);
            // Only a permanent loss is acted on; transient losses and gains are just logged. On a
            // permanent loss focus is given up and the listener, if set, receives true.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                mAudioManager.abandonAudioFocus(mAfChangeListener);
                if (audioLossFocusListener != null) {
                    audioLossFocusListener.onDataChange(true);
                }
            }
        }
    };

    public void startRecord() {
        RLog.d(TAG, "startRecord");
        try {
            isRecording = true;
            sampleVolume.clear();
            // Removing pending volume messages keeps a loop left over from an earlier recording
            // from running alongside the one updateMicStatus starts below.
            mainHandler.removeMessages(EVENT_AUDIO_VOLUME);
            muteAudioFocus(mAudioManager, true);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOnErrorListener((mr, what, extra) -> RLog.e(TAG, "MediaRecorder:onError: what = " + what + ", extra = " + extra));
            // The bit rate and sampling rate are set before the source; only the sampling rate
            // differs in kind, and it is set only for AMR-NB.
            if (isHighVoice) {
                mMediaRecorder.setAudioEncodingBitRate(AUDIO_AAC_ENCODING_BIT_RATE);
            } else {
                mMediaRecorder.setAudioSamplingRate(SamplingRate.RC_SAMPLE_RATE_8000.getValue());
                mMediaRecorder.setAudioEncodingBitRate(audioWBEncodingBitRate);
            }
            mMediaRecorder.setAudioChannels(1);
            // MediaRecorder needs the audio source before the output format, and the format before
            // the encoder, so these calls keep that order.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (isHighVoice) {
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            // The save directory must already exist. If it is not writable, the code tries to make
            // it writable for the owner only and throws IOException when that fails.
            File savePath = SavePathUtils.getSavePath(ContextHolder.getContext().getCacheDir());
            if (!savePath.exists()) {
                throw new FileNotFoundException(savePath.getPath());
            }
            if (!savePath.canWrite()) {
                if (!savePath.setWritable(true, true)) {
                    String msg = new StringBuilder(savePath.getPath())
                            .append(" could not be writable.").toString();
                    throw new IOException(msg);
                }
            }
            // The file name is the current millisecond time followed by temp.voice, so each
            // recording gets its own file.
            mAudioPath = Uri.fromFile(new File(savePath, System.currentTimeMillis() + "temp.voice"));
            mMediaRecorder.setOutputFile(mAudioPath.getPath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // The start time uses the elapsed-realtime clock, the same clock stopRecord reads. The
            // first updateMicStatus call takes a sample and starts the 200 ms loop.
            startRecordTime = SystemClock.elapsedRealtime();
            updateMicStatus();
        } catch (IOException | RuntimeException e) {
            RLog.e(TAG, "startRec", e);
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
    }

    /**
     * Returns the milliseconds between the last recorded start and this call, cast to int. Errors
     * from stop() are logged, the recorder is still released and the duration is still returned.
     */
    public int stopRecord() {
        RLog.d(TAG, "stopRecord");
        try {
            // The sampling loop is stopped first so that no sample is read from a recorder that is
            // being stopped.
            mainHandler.removeMessages(EVENT_AUDIO_VOLUME);
            isRecording = false;
            endRecordTime = SystemClock.elapsedRealtime();
            muteAudioFocus(mAudioManager, false);
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } catch (Exception e) {
            RLog.e(TAG, "stopRecord", e);
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
        // Example: start at elapsed 10000 ms and stop at 13500 ms returns 3500.
        return (int) (endRecordTime - startRecordTime);
    }

    /**
     * 请求或释放音频焦点
     */
    private void muteAudioFocus(AudioManager audioManager, boolean bMute) {
        if (audioManager == null) {
            RLog.e(TAG, "audioManager is null");
            return;
        }

        // true requests transient focus on the music stream, with later changes going to
        // mAfChangeListener; false abandons that focus.
        if (bMute) {
            audioManager.requestAudioFocus(mAfChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            audioManager.abandonAudioFocus(mAfChangeListener);
        }
    }

    /**
     * Sampling rates in Hz; startRecord uses only the 8000 value, for AMR-NB.
     */
    enum SamplingRate {
        RC_SAMPLE_RATE_8000(8000),
        RC_SAMPLE_RATE_16000(16000);
        private int value;

        SamplingRate(int sampleRate) {
            this.value = sampleRate;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Main-looper handler that drives the sampling loop: each EVENT_AUDIO_VOLUME message calls
     * updateMicStatus while recording, and that call posts the next message. Returning false lets
     * Handler.handleMessage run as well, which does nothing here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (isRecording) {
            if (msg.what == EVENT_AUDIO_VOLUME) {
                updateMicStatus();
            }
        }
        return false;
    });

    private void updateMicStatus() {
        if (mMediaRecorder == null) {
            return;
        }
        // getMaxAmplitude gives the peak since its previous call, so each sample covers the last
        // interval. Example: a peak of 2000 gives ratio 1000, which is 60 dB, and (60 - 35) / 100
        // = 0.25 is stored. A ratio of 1 or less, or 35 dB or less, stores 0.00, formatted in the
        // default locale.
        double ratio = mMediaRecorder.getMaxAmplitude() / BASE;
        double db = 0;
        if (ratio > 1) {
            db = 20 * Math.log10(ratio);
        }
        // 分贝值减去 35 后除以 100，作为一次音量采样
        sampleVolume.add(String.format(Locale.getDefault(), "%.2f", (float) Math.max(0, (db - 35)) / 100));
        mainHandler.sendEmptyMessageDelayed(EVENT_AUDIO_VOLUME, SAMPLE_INTERVAL);
    }

    public String obtainSimpleVolume() {
        List<String> fixSampleVolume;
        // Thinning starts at index 2 and takes every interval-th sample, where interval is size /
        // 15 rounded down. Example: 40 samples give interval 2 and indices 2, 4, ..., 38, which is
        // 19 values; 16 samples give interval 1 and 14 values. With 15 or fewer samples the whole
        // list is used, and an empty list yields an empty string.
        if (sampleVolume.size() > MAX_SAMPLE_VOLUME) {
            fixSampleVolume = new ArrayList<>();
            int interval = sampleVolume.size() / MAX_SAMPLE_VOLUME;
            for (int i = 2; i < sampleVolume.size(); i += interval) {
                fixSampleVolume.add(sampleVolume.get(i));
            }
        } else {
            fixSampleVolume = sampleVolume;
        }
        return String.join(",", fixSampleVolume);
    }

}
