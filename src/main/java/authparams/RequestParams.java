/*
 * String map for request values, where a key that is missing or stored as null reads back as the
 * caller's default.
 */
package authparams;

import java.util.HashMap;

// The values of a login request, by key.
public class RequestParams {
    private final HashMap<String, String> values = new HashMap<>();

    /**
     * A repeated key replaces the earlier value.
     */
    public void putString(String key, String value) {
        this.values.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        String value = this.values.get(key);
        return value != null ? value : defaultValue;
    }
}
