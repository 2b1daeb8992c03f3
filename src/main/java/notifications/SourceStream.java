package notifications;

// The upstream of a mapped stream.
public interface SourceStream extends streams.ValueStream {
}
