/* Stand-in for the IM SDK's history paging option (local replacement, see README). */
package io.rong.imlib.model;

/**
 * One page of history: ASCEND = sent after dataTime, oldest first; DESCEND = sent before
 * dataTime (0 = from the newest), newest first. dataTime itself is excluded.
 */
public class HistoryMessageOption {

    public enum PullOrder {
        ASCEND,
        DESCEND
    }

    private long dataTime;
    private int count;
    private PullOrder order = PullOrder.DESCEND;

    public long getDataTime() {
        return dataTime;
    }

    public void setDataTime(long dataTime) {
        this.dataTime = dataTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public PullOrder getOrder() {
        return order;
    }

    public void setOrder(PullOrder order) {
        this.order = order;
    }
}
