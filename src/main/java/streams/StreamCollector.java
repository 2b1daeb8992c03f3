/*
 * Receives stream values one at a time along with the continuation.
 */
package streams;

// Takes each collected value; returns SuspendState.COROUTINE_SUSPENDED when it suspended.
public interface StreamCollector {
    Object emit(Object value, continuations.Resumable continuation);
}
