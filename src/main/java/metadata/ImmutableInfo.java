/*
 * Record of a frame's source, tags and timestamp, each set once in the constructor.
 */
package metadata;

public class ImmutableInfo {
    public final Object source;
    public final imaging.ImageTags tags;
    public final long timestamp;

    public ImmutableInfo(Object source, imaging.ImageTags tags, long timestamp) {
        this.source = source;
        this.tags = tags;
        this.timestamp = timestamp;
    }
}
