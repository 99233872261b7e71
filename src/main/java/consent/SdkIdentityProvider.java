/*
 * Gets an ID token from the auth session manager. With no manager or no authenticated user it
 * fails at once with an IllegalStateException; otherwise it hands the manager's result straight to
 * the callback.
 */
package consent;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.SessionManager;

final class SdkIdentityProvider implements IdentityProvider {
    private final SessionManager client;

    SdkIdentityProvider(SessionManager client) { this.client = client; }

    @Override public void fetchIdentity(AppCompatActivity activity, IdentityCallback callback) {
        if (client == null || !client.isAuthenticated()) {
            callback.onResult(null, new IllegalStateException("User is not authenticated"));
            return;
        }
        client.fetchIdToken(activity, callback::onResult);
    }
}
