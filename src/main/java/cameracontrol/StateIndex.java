/*
 * Maps each controller state to a fixed small integer for use in switches; RELEASED has no case of
 * its own and falls to the default 7.
 */
package cameracontrol;

// The switch tag of each controller state. When a session has closed, tags 1 (closing) and 4
// (releasing) close the device, 5 (reopening) and 6 (opening, after an error) close it to reopen,
// and the rest leave it open.
public final class StateIndex {
    private StateIndex() { }

    public static int of(CameraController.State state) {
        // A null state throws NullPointerException here, as switching on a null enum does.
        switch (state) {
            case CLOSING:
                return 1;
            case INITIALIZED:
                return 2;
            case OPENED:
                return 3;
            case RELEASING:
                return 4;
            case REOPENING:
                return 5;
            case OPENING:
                return 6;
            default:
                return 7;
        }
    }
}
