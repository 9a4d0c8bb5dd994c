/* Stand-in for the IM SDK's receive listener (local replacement, see README). */
package io.rong.imlib.listener;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReceivedProfile;

/** Told of every new incoming message, already stored. */
public abstract class OnReceiveMessageWrapperListener {

    public abstract void onReceivedMessage(Message message, ReceivedProfile profile);
}
