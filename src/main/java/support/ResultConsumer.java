/*
 * Single-method sink for a result; the surface test passes a list's add.
 */
package support;

public interface ResultConsumer {
    void accept(Object result);
}
