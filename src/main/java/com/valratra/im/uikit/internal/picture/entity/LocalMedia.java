/*
 * Value object for a gallery selection that can move between Android components as a Parcelable.
 * writeToParcel flattens the four fields, and the Parcel constructor, reached through CREATOR,
 * reads them back in the same order.
 */
package com.valratra.im.uikit.internal.picture.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** One picked or captured image or video: its path (a file path or a content Uri), MIME type and length. */
public class LocalMedia implements Parcelable {

    private String path;
    private String mimeType;
    /** Video length in milliseconds; 0 for images. */
    private long duration;
    /** Whether the original, not a compressed copy, is to be sent. */
    private boolean original;

    public LocalMedia() {
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later field and gives the rebuilt object wrong values.
     */
    protected LocalMedia(Parcel in) {
        path = in.readString();
        mimeType = in.readString();
        duration = in.readLong();
        original = in.readByte() != 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isOriginal() {
        return original;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeLong(duration);
        // The flag travels as byte 1 or 0, and the Parcel constructor treats any non-zero byte as
        // true.
        dest.writeByte((byte) (original ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are flattened, so no content flags are reported.
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
