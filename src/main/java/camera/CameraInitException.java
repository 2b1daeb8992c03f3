package camera;

// A camera that could not be set up.
public class CameraInitException extends Exception {
}
