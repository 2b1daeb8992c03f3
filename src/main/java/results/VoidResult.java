/*
 * Single value returned when a collection finishes; the test compares it by identity.
 */
package results;

public enum VoidResult {
    // Finished, with no value.
    INSTANCE
}
