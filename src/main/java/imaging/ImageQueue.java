/*
 * Contract for a camera image queue: listeners register with the executor they run on, images are
 * taken as next or latest, and close and release are separate calls.
 */
package imaging;

import android.view.Surface;

import java.util.concurrent.Executor;

// A queue of camera images.
public interface ImageQueue {
    void addListener(ImageAvailableListener listener, Executor executor);

    camera.Frame acquireNextImage();

    camera.Frame acquireLatestImage();

    void close();

    int getCapacity();

    int getFormat();

    int getHeight();

    int getWidth();

    Surface getSurface();

    void release();
}
