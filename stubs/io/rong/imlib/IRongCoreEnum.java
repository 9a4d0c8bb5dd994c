/* Stand-in for the IM SDK's enum container (local replacement, see README). */
package io.rong.imlib;

public interface IRongCoreEnum {

    /** Error codes handed to the failure callbacks. */
    enum CoreErrorCode {
        UNKNOWN(-1),
        /** Not connected: no user is logged in. */
        RC_NET_UNAVAILABLE(1),
        /** A parameter is missing or invalid. */
        PARAMETER_ERROR(2),
        /** The message or conversation is not in the store. */
        RC_MESSAGE_NOT_FOUND(3),
        /** A media file could not be read, copied or written. */
        RC_MEDIA_EXCEPTION(4),
        RC_GIF_MSG_SIZE_LIMIT_EXCEED(5),
        RC_VIDEO_COMPRESS_FAILED(6);

        public final int code;

        CoreErrorCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }

        public int getCode() {
            return code;
        }

        /** The constant with this code, {@link #UNKNOWN} for an unknown code. */
        public static CoreErrorCode valueOf(int code) {
            for (CoreErrorCode value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    /** Notification level of a conversation; its value is stored on the conversation. */
    enum PushNotificationLevel {
        PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE(0),
        PUSH_NOTIFICATION_LEVEL_BLOCKED(1);

        private final int value;

        PushNotificationLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The level with this value, ALL_MESSAGE for an unknown value. */
        public static PushNotificationLevel valueOf(int value) {
            for (PushNotificationLevel level : values()) {
                if (level.value == value) {
                    return level;
                }
            }
            return PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE;
        }
    }
}
