/*
 * Minimal view of a camera image: its pixel size and the metadata attached to it.
 */
package camera;

// An image from a camera.
public interface Frame {
    int getWidth();

    int getHeight();

    frames.FrameMetadata getInfo();
}
