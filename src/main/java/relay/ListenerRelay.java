/*
 * Lets a wrapping queue register on an inner source yet report itself: the queue the source passes
 * in is ignored, and the owner goes to the listener instead, as the camera test checks.
 */
package relay;

import imaging.ImageAvailableListener;
import imaging.ImageQueue;

// Given to a source in place of the listener; passes each call on with the owner as the queue.
public class ListenerRelay implements ImageAvailableListener {
    public final int kind;
    public final ImageQueue owner;
    public final ImageAvailableListener listener;

    public ListenerRelay(int kind, ImageQueue owner, ImageAvailableListener listener) {
        this.kind = kind;
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onImageAvailable(ImageQueue queue) {
        this.listener.onImageAvailable(this.owner);
    }
}
