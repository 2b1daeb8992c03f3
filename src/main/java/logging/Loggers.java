/*
 * Static helpers for loggers; wrap returns the very logger it is given.
 */
package logging;

public final class Loggers {
    private Loggers() { }

    // The logger a kind-0 helper keeps; the caller's own, as Logger has nothing to adapt.
    public static Logger wrap(Logger logger) {
        return logger;
    }
}
