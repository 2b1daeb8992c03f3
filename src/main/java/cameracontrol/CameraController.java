/*
 * Mutable record of one camera's lifecycle whose fields callers write directly, with no locking;
 * closingSessions keeps insertion order and ignores duplicates.
 */
package cameracontrol;

import android.hardware.camera2.CameraDevice;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

// The state of one opened camera: its device, and the capture sessions still closing on it.
public class CameraController {
    public enum State { INITIALIZED, OPENING, OPENED, CLOSING, REOPENING, RELEASING, RELEASED }

    public final Set<CaptureSession> closingSessions = new LinkedHashSet<>();
    public State state = State.INITIALIZED;
    // Nonzero after the device reported an error.
    public int errorCode;
    public CameraDevice device;

    /**
     * Logs at debug level with the throwable's stack trace under a fixed tag.
     */
    public void debugLog(String message, Throwable error) {
        Log.d("CameraController", message, error);
    }
}
