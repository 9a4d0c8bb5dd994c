/* Stand-in for the IM SDK's group read-receipt info (local replacement, see README). */
package io.rong.imlib.model;

import java.util.List;

/** How many members have read a sent group message, of how many, and who. */
public class ReadReceiptInfoV4 {

    private int readCount;
    private int totalCount;
    private List<GroupMessageReader> respondUserIdList;

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<GroupMessageReader> getRespondUserIdList() {
        return respondUserIdList;
    }

    public void setRespondUserIdList(List<GroupMessageReader> respondUserIdList) {
        this.respondUserIdList = respondUserIdList;
    }
}
