package cameracontrol;

// A capture session on a controller's device.
public class CaptureSession {
}
