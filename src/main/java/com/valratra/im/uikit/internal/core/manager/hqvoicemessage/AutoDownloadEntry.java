/*
 * Pairs a message with a download priority that can change and with a creation number. The
 * ordering makes a PriorityQueue return HIGH before NORMAL, and the oldest first within one
 * priority.
 */
package com.valratra.im.uikit.internal.core.manager.hqvoicemessage;

import androidx.annotation.NonNull;

import io.rong.imlib.model.Message;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A received HQ voice message waiting for its file. Entries order by priority, HIGH first, then
 * by the order they were made.
 */
public class AutoDownloadEntry implements Comparable<AutoDownloadEntry> {

    /**
     * Shared by all entries and atomic, so entries made on different threads still get distinct
     * numbers.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    public enum DownloadPriority {
        /** A message that has just arrived in the open chat. */
        HIGH,
        /** A message shown in the list. */
        NORMAL
    }

    private final Message message;
    private DownloadPriority priority;
    private final long sequence = SEQUENCE.getAndIncrement();

    public AutoDownloadEntry(@NonNull Message message, @NonNull DownloadPriority priority) {
        this.message = message;
        this.priority = priority;
    }

    @NonNull
    public Message getMessage() {
        return message;
    }

    @NonNull
    public DownloadPriority getPriority() {
        return priority;
    }

    /**
     * Package-private so only the download manager changes it; the manager removes and re-adds the
     * entry around the change because a PriorityQueue does not reorder in place.
     */
    void setPriority(@NonNull DownloadPriority priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(AutoDownloadEntry other) {
        // Enum order puts HIGH before NORMAL; ties fall to sequence, e.g. NORMAL entries numbered
        // 5 and 7 return 5 first.
        int byPriority = priority.compareTo(other.priority);
        return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
    }
}
