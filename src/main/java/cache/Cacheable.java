package cache;

// Marks what a cache may hold.
public interface Cacheable {
}
