/*
 * Callback told which queue now has an image to acquire.
 */
package imaging;

public interface ImageAvailableListener {
    void onImageAvailable(ImageQueue queue);
}
