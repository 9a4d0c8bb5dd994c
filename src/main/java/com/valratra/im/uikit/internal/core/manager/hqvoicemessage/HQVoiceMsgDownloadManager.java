/*
 * Runs downloads one at a time. mQueue holds waiting entries, mCurrent the one in flight, and
 * mPending those that failed or were paused. enqueue skips files already on disk, merges requests
 * by message id and calls downloadNext, which starts the head of the queue only when the slot is
 * free. Every outcome returns through finish, which frees the slot and starts the next entry.
 * Callbacks live in mCallbacks, keyed by message id, so a callback given after queuing still hears
 * the result. Reconnect and pause handling exist only after init.
 */
package com.valratra.im.uikit.internal.core.manager.hqvoicemessage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.internal.core.chat.event.MessageDownloadEvent;
import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.core.dispatcher.MessageEventDispatcher;
import com.valratra.im.uikit.internal.core.dispatcher.RongCoreEventDispatcher;
import com.valratra.im.uikit.internal.interfaces.IMessageEventListener;
import com.valratra.im.uikit.internal.interfaces.IRongCoreEventListener;

import io.rong.common.FileUtils;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.model.Message;
import io.rong.message.MediaMessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Fetches the files of received HQ voice messages in the background, one at a time, HIGH
 * priority first, through {@link MessageEventDispatcher} so the rows see the download events.
 * Downloads that fail or are paused wait until {@link #resumeDownloadService()}, the next
 * reconnect or the next enqueue of the same message (a row does not enqueue a download its user
 * paused). Use it from the main thread.
 */
public class HQVoiceMsgDownloadManager {

    /**
     * find walks the queue item by item because a PriorityQueue has no lookup by message id.
     */
    private final PriorityQueue<AutoDownloadEntry> mQueue = new PriorityQueue<>();
    /** Entries whose download failed or was paused, kept for the next resume. */
    private final List<AutoDownloadEntry> mPending = new ArrayList<>();
    /**
     * One callback per message id; a later enqueue with a callback replaces the earlier one.
     */
    private final Map<Integer, IRongCoreCallback.IDownloadMediaMessageCallback> mCallbacks =
            new HashMap<>();
    /**
     * The running entry, null when idle; at most one download runs at a time.
     */
    @Nullable private AutoDownloadEntry mCurrent;

    private HQVoiceMsgDownloadManager() {}

    public static HQVoiceMsgDownloadManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /** Resumes waiting downloads whenever the connection comes back. */
    public void init() {
        RongCoreEventDispatcher.getInstance()
                .addObserverDispatcher(
                        new IRongCoreEventListener() {
                            @Override
                            public void onChanged(
                                    IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) {
                                if (status
                                        == IRongCoreListener.ConnectionStatusListener.ConnectionStatus
                                                .CONNECTED) {
                                    resumeDownloadService();
                                }
                            }
                        });
        // A download paused from its row ends here, so the next entry can start.
        MessageEventDispatcher.getInstance()
                .addMessageEventListener(
                        new IMessageEventListener() {
                            @Override
                            public void onDownloadMessage(@NonNull MessageDownloadEvent event) {
                                // Only a pause of the running entry matters here; parking it lets
                                // a later resume retry it.
                                if (event.getEvent() == MessageDownloadEvent.PAUSE
                                        && mCurrent != null
                                        && mCurrent.getMessage().getMessageId()
                                                == event.getMessage().getMessageId()) {
                                    finish(mCurrent, true);
                                }
                            }
                        });
    }

    /** Puts failed and paused downloads back in the queue and starts the next one. */
    public void resumeDownloadService() {
        // An entry is skipped when its message is already queued, so no message is queued twice.
        for (AutoDownloadEntry entry : mPending) {
            if (find(entry.getMessage().getMessageId()) == null) {
                mQueue.add(entry);
            }
        }
        mPending.clear();
        downloadNext();
    }

    public void enqueue(@NonNull AutoDownloadEntry entry) {
        enqueue(null, entry);
    }

    /**
     * Queues the message's file unless it is already on disk. A message already queued keeps one
     * place, taking the higher of the two priorities; the callback, when given, hears the outcome.
     */
    public void enqueue(
            @Nullable IRongCoreCallback.IDownloadMediaMessageCallback callback,
            @NonNull AutoDownloadEntry entry) {
        Message message = entry.getMessage();
        // Non-media content also counts as downloaded, so it is never queued.
        if (isDownloaded(message)) {
            return;
        }
        int messageId = message.getMessageId();
        if (callback != null) {
            // Stored before the duplicate checks, so a caller joining a running or queued download
            // still hears the outcome.
            mCallbacks.put(messageId, callback);
        }
        // The running download is left alone; only its callback may have changed.
        if (mCurrent != null && mCurrent.getMessage().getMessageId() == messageId) {
            return;
        }
        AutoDownloadEntry queued = find(messageId);
        if (queued != null) {
            // Lower ordinal means higher priority, so HIGH upgrades a queued NORMAL entry, and
            // NORMAL for a HIGH entry changes nothing; the entry is removed and added again so the
            // queue sorts it anew.
            if (entry.getPriority().compareTo(queued.getPriority()) < 0) {
                mQueue.remove(queued);
                queued.setPriority(entry.getPriority());
                mQueue.add(queued);
            }
            return;
        }
        // A fresh request replaces any parked entry for the message, so a later resume does not
        // queue it again; the loop runs backwards so removal by index is safe.
        for (int i = mPending.size() - 1; i >= 0; i--) {
            if (mPending.get(i).getMessage().getMessageId() == messageId) {
                mPending.remove(i);
            }
        }
        mQueue.add(entry);
        downloadNext();
    }

    private void downloadNext() {
        // Does nothing while a download runs or when the queue is empty.
        if (mCurrent != null || mQueue.isEmpty()) {
            return;
        }
        final AutoDownloadEntry entry = mQueue.poll();
        mCurrent = entry;
        MessageEventDispatcher.getInstance()
                .downloadMediaMessage(
                        entry.getMessage(),
                        new IRongCoreCallback.IDownloadMediaMessageCallback() {
                            @Override
                            public void onSuccess(Message message) {
                                // Success and cancel remove the callback; progress and error keep
                                // it, so a retry after an error still reports to it.
                                IRongCoreCallback.IDownloadMediaMessageCallback callback =
                                        mCallbacks.remove(message.getMessageId());
                                // finish runs before the caller's callback, so the next download
                                // has already been started when the caller hears.
                                finish(entry, false);
                                if (callback != null) {
                                    callback.onSuccess(message);
                                }
                            }

                            @Override
                            public void onProgress(Message message, int progress) {
                                IRongCoreCallback.IDownloadMediaMessageCallback callback =
                                        mCallbacks.get(message.getMessageId());
                                if (callback != null) {
                                    callback.onProgress(message, progress);
                                }
                            }

                            @Override
                            public void onError(
                                    Message message, IRongCoreEnum.CoreErrorCode errorCode) {
                                IRongCoreCallback.IDownloadMediaMessageCallback callback =
                                        mCallbacks.get(message.getMessageId());
                                // A failed entry is parked until the next resume, reconnect or
                                // enqueue of the same message.
                                finish(entry, true);
                                if (callback != null) {
                                    callback.onError(message, errorCode);
                                }
                            }

                            @Override
                            public void onCanceled(Message message) {
                                IRongCoreCallback.IDownloadMediaMessageCallback callback =
                                        mCallbacks.remove(message.getMessageId());
                                // A cancel ends the entry for good; it is dropped, not parked.
                                finish(entry, false);
                                if (callback != null) {
                                    callback.onCanceled(message);
                                }
                            }
                        });
    }

    /** Ends the entry's download (once), parking it for a later resume if asked, and goes on. */
    private void finish(AutoDownloadEntry entry, boolean keepPending) {
        // Compared by identity: once this entry has been finished, for example by the pause
        // listener, later outcomes from the same download are ignored.
        if (mCurrent != entry) {
            return;
        }
        mCurrent = null;
        if (keepPending) {
            mPending.add(entry);
        }
        downloadNext();
    }

    @Nullable
    private AutoDownloadEntry find(int messageId) {
        for (AutoDownloadEntry item : mQueue) {
            if (item.getMessage().getMessageId() == messageId) {
                return item;
            }
        }
        return null;
    }

    private boolean isDownloaded(Message message) {
        if (!(message.getContent() instanceof MediaMessageContent)) {
            return true;
        }
        MediaMessageContent content = (MediaMessageContent) message.getContent();
        // A path that is set but whose file no longer exists counts as not downloaded, so the file
        // is fetched again.
        return content.getLocalPath() != null
                && FileUtils.isFileExistsWithUri(ContextHolder.getContext(), content.getLocalPath());
    }

    /**
     * Lazy holder: the single instance is created on the first getInstance call.
     */
    private static class SingletonHolder {
        static final HQVoiceMsgDownloadManager sInstance = new HQVoiceMsgDownloadManager();
    }
}
