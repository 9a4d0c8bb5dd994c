/* Stand-in for the IM SDK's callback types (local replacement, see README). */
package io.rong.imlib;

import java.util.List;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.model.Message;

/** Callbacks of the client calls; the client delivers them all on the main thread. */
public interface IRongCoreCallback {

    /** One result. The client hands it to {@link #onCallback}, which passes it on to onSuccess. */
    abstract class ResultCallback<T> {

        public abstract void onSuccess(T t);

        public abstract void onError(CoreErrorCode errorCode);

        public void onCallback(T t) {
            onSuccess(t);
        }
    }

    /** An operation without a result. */
    abstract class OperationCallback {

        public abstract void onSuccess();

        public abstract void onError(CoreErrorCode errorCode);
    }

    /** Three results at once. */
    abstract class ResultCallbackEx<T, K, V> {

        public abstract void onSuccess(T t, K k, V v);

        public abstract void onError(CoreErrorCode errorCode);
    }

    interface ISendMessageCallback {

        /** The message is stored (positive id, SENDING). */
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, CoreErrorCode errorCode);
    }

    interface ISendMediaMessageCallback extends ISendMessageCallback {

        /** Upload progress, 0 to 100. */
        void onProgress(Message message, int progress);

        void onCanceled(Message message);
    }

    interface IDownloadMediaMessageCallback {

        /** The content's local path points at the downloaded file. */
        void onSuccess(Message message);

        void onProgress(Message message, int progress);

        void onError(Message message, CoreErrorCode errorCode);

        void onCanceled(Message message);
    }

    interface IDownloadMediaFileCallback {

        void onSuccess();

        void onProgress(int progress);

        void onError(CoreErrorCode code);

        void onCanceled();

        /** The file was saved under another name in the same folder. */
        default void onFileNameChanged(String newFileName) {}
    }

    /** A page of history. */
    interface IGetMessageCallback {

        void onComplete(List<Message> messages, CoreErrorCode errorCode);
    }

    /** A page of history with sync details. */
    interface IGetMessageCallbackEx {

        void onComplete(List<Message> messages, long syncTimestamp, boolean hasMoreMsg, CoreErrorCode errorCode);

        void onFail(CoreErrorCode errorCode);
    }
}
