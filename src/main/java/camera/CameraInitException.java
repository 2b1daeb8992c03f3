package camera;

public class CameraInitException extends Exception {
    public CameraInitException(String message) {
        super(message);
    }
}
