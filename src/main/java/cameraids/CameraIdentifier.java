/*
 * Immutable wrapper around a camera id string.
 */
package cameraids;

public class CameraIdentifier {
    public final String id;

    public CameraIdentifier(String id) {
        this.id = id;
    }
}
