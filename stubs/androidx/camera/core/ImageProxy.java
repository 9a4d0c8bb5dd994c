/* Stand-in for CameraX's ImageProxy, which is not served here (local replacement, see README). */
package androidx.camera.core;

/** An image handed to an analysis listener; the kit only names the type. */
public interface ImageProxy {
}
