/* Stand-in for the IM SDK's hardware resource kinds (local replacement, see README). */
package io.rong.imlib.model;

public class HardwareResource {

    /** A device resource a module may ask for. */
    public enum ResourceType {
        VIDEO,
        AUDIO
    }
}
