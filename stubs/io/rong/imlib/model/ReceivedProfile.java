/* Stand-in for the IM SDK's receive-batch info (local replacement, see README). */
package io.rong.imlib.model;

/** Where a received message stands in its delivery batch. */
public class ReceivedProfile {

    private final int left;
    private final boolean hasPackage;
    private final boolean offline;

    public ReceivedProfile(int left, boolean hasPackage, boolean offline) {
        this.left = left;
        this.hasPackage = hasPackage;
        this.offline = offline;
    }

    /** Messages still to come in this batch; 0 for the last one. */
    public int getLeft() {
        return left;
    }

    /** Whether more offline batches are pending. */
    public boolean hasPackage() {
        return hasPackage;
    }

    /** Whether the message came from the offline sync. */
    public boolean isOffline() {
        return offline;
    }
}
