/*
 * One-argument function whose invoke may throw any checked exception.
 */
package functions;

public interface UnaryFunction {
    Object invoke(Object arg) throws Exception;
}
