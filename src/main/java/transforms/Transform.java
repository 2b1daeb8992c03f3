/*
 * One-argument mapping that throws no checked exceptions; MappingCollector applies it to each
 * value.
 */
package transforms;

public interface Transform {
    Object apply(Object value);
}
