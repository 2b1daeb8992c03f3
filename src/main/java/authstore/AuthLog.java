/*
 * Static helper that sends debug-level messages to Android's Log under the given tag.
 */
package authstore;

import android.util.Log;

public final class AuthLog {
    private AuthLog() { }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
