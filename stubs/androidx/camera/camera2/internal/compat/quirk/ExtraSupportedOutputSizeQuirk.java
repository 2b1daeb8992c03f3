// Stand-in for the camera library's quirk type, which no registry serves here: a type only.
package androidx.camera.camera2.internal.compat.quirk;

/**
 * This stub is an empty class implementing nothing, unlike the CameraX class, which is a Quirk
 * supplying extra output sizes.
 */
public class ExtraSupportedOutputSizeQuirk {
}
