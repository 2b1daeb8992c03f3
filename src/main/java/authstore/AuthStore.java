/*
 * Process-wide concurrent maps keyed by trace id that any thread may read and write; entries stay
 * until some caller removes them, and both maps reject null keys and values, as ConcurrentHashMap
 * does.
 */
package authstore;

import java.util.concurrent.ConcurrentHashMap;

public final class AuthStore {
    // Trace ids still waiting for the login page, and the request params stored under each.
    public static final ConcurrentHashMap<String, Object> pendingTraces = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, authparams.RequestParams> paramsByTrace = new ConcurrentHashMap<>();

    private AuthStore() { }
}
