/*
 * Collector adapter that transforms each value before passing it on, letting a stream be mapped
 * without the upstream knowing.
 */
package collectors;

import streams.StreamCollector;

// Maps each value through the transform and emits it to the downstream collector. The ref holds
// the last mapped value.
public class MappingCollector implements StreamCollector {
    public final refs.ValueRef ref;
    public final StreamCollector downstream;
    public final transforms.Transform transform;

    public MappingCollector(refs.ValueRef ref, StreamCollector downstream, transforms.Transform transform) {
        this.ref = ref;
        this.downstream = downstream;
        this.transform = transform;
    }

    @Override
    public Object emit(Object value, continuations.Resumable continuation) {
        // The mapped value is stored before emitting, so the ref holds it even when downstream
        // suspends; downstream's return, including COROUTINE_SUSPENDED, goes back unchanged.
        this.ref.value = this.transform.apply(value);
        return this.downstream.emit(this.ref.value, continuation);
    }
}
