/*
 * Single marker value, compared by identity to detect a suspended collector.
 */
package suspension;

public enum SuspendState {
    // Returned by a collector that suspended.
    COROUTINE_SUSPENDED
}
