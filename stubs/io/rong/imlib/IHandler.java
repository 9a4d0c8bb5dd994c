/* Stand-in for the IM SDK's service handle (local replacement, see README). */
package io.rong.imlib;

/** Handle of the IM service, handed to extension modules when it connects. */
public interface IHandler {}
