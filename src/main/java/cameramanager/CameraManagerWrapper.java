/*
 * Pairs the system CameraManager with the Handler that camera callbacks are to be delivered on.
 */
package cameramanager;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

// A context's CameraManager, with the handler its callbacks run on.
public class CameraManagerWrapper {
    public final CameraManager manager;
    public final Handler handler;

    public CameraManagerWrapper(CameraManager manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    /**
     * Looks the camera service up from the given context; if the service is unavailable,
     * getSystemService returns null and the wrapper holds null without failing here.
     */
    public static CameraManagerWrapper from(Context context, Handler handler) {
        return new CameraManagerWrapper((CameraManager) context.getSystemService(Context.CAMERA_SERVICE), handler);
    }
}
