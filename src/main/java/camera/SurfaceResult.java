/*
 * Immutable pair of a result code and the surface concerned, handed to a ResultConsumer by the
 * surface session.
 */
package camera;

import android.view.Surface;

// How a surface's session ended: 0 success, 1 cancelled.
public class SurfaceResult {
    public final int code;
    public final Surface surface;

    public SurfaceResult(int code, Surface surface) {
        this.code = code;
        this.surface = surface;
    }
}
