/*
 * Wraps another frame but answers width and height from its own Size and info from its own
 * metadata, never reading the wrapped frame, which the tests leave null.
 */
package camera;

import android.util.Size;

// A frame with its own size and info.
public class SizedFrame implements Frame {
    public final Frame frame;
    public final Size size;
    public final frames.FrameMetadata info;

    public SizedFrame(Frame frame, Size size, frames.FrameMetadata info) {
        this.frame = frame;
        this.size = size;
        this.info = info;
    }

    @Override
    public int getWidth() {
        return this.size.getWidth();
    }

    @Override
    public int getHeight() {
        return this.size.getHeight();
    }

    @Override
    public frames.FrameMetadata getInfo() {
        return this.info;
    }
}
