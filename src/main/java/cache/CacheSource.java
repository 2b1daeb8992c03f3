package cache;

// What a kind-5 cache is filled from.
public interface CacheSource {
}
