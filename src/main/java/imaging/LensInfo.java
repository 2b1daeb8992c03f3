/*
 * Reads lens facing and sensor orientation from camera characteristics and combines them with the
 * display rotation into one angle in degrees.
 */
package imaging;

import android.hardware.camera2.CameraCharacteristics;
import android.view.Surface;

// A camera's lens, read from its characteristics.
public class LensInfo {
    public final CameraCharacteristics characteristics;

    public LensInfo(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    public int getLensFacing() {
        return this.characteristics.get(CameraCharacteristics.LENS_FACING);
    }

    // Degrees from the display's rotation (a Surface.ROTATION_ value) to the sensor's.
    public int getSensorRotation(int displayRotation) {
        int degrees;
        // Any value other than the three listed, including ROTATION_0, counts as 0 degrees.
        switch (displayRotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        int sensor = this.characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // Front lenses add the display degrees and back lenses subtract them, with +360 keeping
        // the value nonnegative before the modulo: back sensor 90 with ROTATION_270 gives
        // (90-270+360)%360 = 180, and front sensor 270 with ROTATION_90 gives (270+90)%360 = 0.
        if (getLensFacing() == CameraCharacteristics.LENS_FACING_FRONT) {
            return (sensor + degrees) % 360;
        }
        return (sensor - degrees + 360) % 360;
    }
}
