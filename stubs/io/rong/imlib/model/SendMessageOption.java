/* Stand-in for the IM SDK's send option (local replacement, see README). */
package io.rong.imlib.model;

/** Options of a send; the kit sets none, so it carries nothing. */
public class SendMessageOption {
}
