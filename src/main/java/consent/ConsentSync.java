/*
 * Sends a consent payload for the configured client id after fetching a fresh identity token. When
 * the configuration or the token is missing, the call becomes a logged no-op.
 */
package consent;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

class ConsentSync {
    private final String clientId;
    private final IdentityProvider identityProvider;
    private final ConsentSyncClient syncClient;

    ConsentSync(String clientId, IdentityProvider identityProvider, ConsentSyncClient syncClient) {
        this.clientId = clientId;
        this.identityProvider = identityProvider;
        this.syncClient = syncClient;
    }

    void sync(AppCompatActivity activity, ConsentPayload payload) {
        // A client id made only of spaces counts as unset.
        if (clientId == null || clientId.trim().isEmpty() || identityProvider == null || syncClient == null) {
            Log.d("ConsentSync", "Consent sync skipped; sync client is not configured");
            return;
        }

        identityProvider.fetchIdentity(activity, (token, error) -> {
            // This token comes from its own fetch, separate from the one the controller made for
            // the profile.
            if (error != null || token == null || token.trim().isEmpty()) {
                Log.d("ConsentSync", "Consent sync skipped; no authenticated identity token is available");
                return;
            }
            // Serialization happens only here, after a token is available.
            syncClient.sync(clientId, token, payload.toJson());
        });
    }
}
