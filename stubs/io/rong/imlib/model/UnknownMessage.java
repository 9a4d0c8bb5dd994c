/* Stand-in for the IM SDK's content of an undecodable message type (local replacement, see README). */
package io.rong.imlib.model;

/** Content whose type is not registered; it has no MessageTag. */
public class UnknownMessage extends MessageContent {
}
