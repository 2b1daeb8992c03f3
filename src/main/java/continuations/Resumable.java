package continuations;

// The continuation a collection runs in.
public interface Resumable {
}
