package logging;

// The caller's logger.
public interface Logger {
}
