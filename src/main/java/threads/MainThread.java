/*
 * Each call returns a new Handler on the main looper; none is cached.
 */
package threads;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    private MainThread() { }

    // A handler on the main looper.
    public static Handler handler() {
        return new Handler(Looper.getMainLooper());
    }
}
