/*
 * Callbacks for a recall-edit countdown keyed by message id: ticks with the remaining
 * milliseconds, then a finish.
 */
package com.valratra.im.uikit.internal.core.feature.recall;

public interface IRecallEditCountDownTimerListener {

    void onTick(long millisUntilFinished, String messageId);

    void onFinish(String messageId);
}
