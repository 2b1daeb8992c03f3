/*
 * Checked exception with only a message; a surface session reports it as a cancellation rather
 * than throwing.
 */
package camera;

// A request that was cancelled before it completed.
public class RequestCancelledException extends Exception {
    public RequestCancelledException(String message) {
        super(message);
    }
}
