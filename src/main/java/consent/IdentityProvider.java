/*
 * Asynchronously fetches an identity token for an activity, reporting either the token or an
 * error.
 */
package consent;

import androidx.appcompat.app.AppCompatActivity;

interface IdentityProvider {
    interface IdentityCallback { void onResult(String token, Exception error); }
    void fetchIdentity(AppCompatActivity activity, IdentityCallback callback);
}
