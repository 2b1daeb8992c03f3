/*
 * Subclass of AuthRequest that adds no fields or behaviour; only its type sets it apart.
 */
package auth;

import android.content.Context;
import android.os.Handler;

// A request still waiting for its result.
public class PendingAuthRequest extends AuthRequest {
    public PendingAuthRequest(Context context, Handler handler, AuthResultListener listener) {
        super(context, handler, listener);
    }
}
