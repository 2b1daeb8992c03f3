/*
 * Mutable box; MappingCollector writes each mapped value into it.
 */
package refs;

public class ValueRef {
    public Object value;
}
