/*
 * Callback that AuthRequest.dispatchResult forwards each login outcome to, unchanged.
 */
package auth;

import org.json.JSONObject;

// Told the result of a login request.
public interface AuthResultListener {
    void onAuthResult(String code, String message, authparams.RequestParams params, JSONObject json);
}
