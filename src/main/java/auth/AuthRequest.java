/*
 * Holds what a login request needs in order to answer: the Android context, the handler its
 * timeout is posted on, and the listener that receives the outcome.
 */
package auth;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

// A login request: its timeout is posted on the handler, and its result goes back to the listener
// that made it.
public class AuthRequest {
    public final Context context;
    public final Handler handler;
    public final AuthResultListener listener;

    public AuthRequest(Context context, Handler handler, AuthResultListener listener) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Calls the listener directly, so it runs on whatever thread calls this; the handler is not
     * used here.
     */
    public void dispatchResult(String code, String message, authparams.RequestParams params, JSONObject json) {
        this.listener.onAuthResult(code, message, params, json);
    }
}
