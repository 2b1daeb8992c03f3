/*
 * In the camera test, streams are lambdas that call emit synchronously for each value.
 */
package streams;

// A stream of values: collecting it emits each value to the collector.
public interface ValueStream {
    Object collectFlow(StreamCollector collector, continuations.Resumable continuation);
}
