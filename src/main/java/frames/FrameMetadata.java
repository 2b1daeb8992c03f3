/*
 * Thin wrapper over ImmutableInfo; getTimestamp reads its timestamp with no conversion.
 */
package frames;

// A frame's info: its tags and timestamp.
public class FrameMetadata {
    public final metadata.ImmutableInfo info;

    public FrameMetadata(metadata.ImmutableInfo info) {
        this.info = info;
    }

    public long getTimestamp() {
        return this.info.timestamp;
    }
}
