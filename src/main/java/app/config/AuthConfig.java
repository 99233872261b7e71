/*
 * Immutable holder of the four sign-in settings given at construction. SessionManager reads the
 * issuer URI for discovery, the client id for every token request and the scope only for the
 * password grant.
 */
package app.config;

import android.net.Uri;

/**
 * The host app's sign-in settings: the issuer whose discovery document is fetched, the client and
 * the redirect that the browser login returns to.
 */
public class AuthConfig {
    private final Uri authServerUri;
    private final String clientId;
    private final String scope;
    private final Uri redirectUri;

    public AuthConfig(Uri authServerUri, String clientId, String scope, Uri redirectUri) {
        this.authServerUri = authServerUri;
        this.clientId = clientId;
        this.scope = scope;
        this.redirectUri = redirectUri;
    }

    public Uri getAuthServerUri() {
        return authServerUri;
    }

    public String getClientId() {
        return clientId;
    }

    public String getScope() {
        return scope;
    }

    public Uri getRedirectUri() {
        return redirectUri;
    }
}
