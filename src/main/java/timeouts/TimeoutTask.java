package timeouts;

// Posted on a request's handler to time the request out.
public interface TimeoutTask extends Runnable {
}
