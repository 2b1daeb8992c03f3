package registry;

// Shared by all the camera entries of one kind-11 helper.
public class CameraRegistry {
}
