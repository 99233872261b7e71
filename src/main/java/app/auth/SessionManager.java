/*
 * Owns the current AuthSession in memory, restores the stored one at construction and mirrors
 * every change to AuthStore. All token work goes through requestTokens. It fetches the issuer's
 * discovery document and builds a TokenRequest with the client id. The caller's grant lambda then
 * adds the refresh or password fields, and on success the new session is stored before code 0 is
 * reported with the id token. fetchSession and fetchIdToken answer from memory while the tokens
 * are still good and otherwise fall back to refresh.
 */
package app.auth;

import android.app.Activity;

import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.GrantTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

import app.config.AuthConfig;
import app.errors.AuthError;
import app.oauth.TokenRequestAuth;
import app.session.AuthSession;

/**
 * Holds the current session, saves it through the store and runs the token grants through
 * AppAuth. Results use AuthManager's codes: 0 with the id token, 1401 no session, 1403 failure.
 */
public class SessionManager {
    /**
     * Gets a result, or a non-null error.
     */
    public interface Callback<T> { void onResult(T result, Exception error); }

    private final AuthStore store;
    private final AuthConfig config;
    private final AuthorizationService authService;
    /**
     * Null while nothing is signed in; every method here that reads it checks for that first.
     */
    private AuthSession session;

    private SessionManager(AuthStore store, AuthConfig config) {
        this.store = store;
        this.config = config;
        authService = new AuthorizationService(store.context);
        // A session stored by an earlier process is current again.
        session = store.load();
    }

    static SessionManager create(AuthStore store, AuthConfig config) {
        return new SessionManager(store, config);
    }

    void setSession(AuthSession session) {
        this.session = session;
        store.save(session);
    }

    void clear() {
        session = null;
        store.clear();
    }

    void loadSession(Activity activity, Callback<AuthSession> callback) {
        session = store.load();
        callback.onResult(session, session == null ? new IllegalStateException("No stored session") : null);
    }

    boolean hasValidSession() {
        // Only the access token expiry counts here; fetchIdToken checks the id token's own expiry
        // separately.
        return session != null && session.getAccessTokenExpiry() > System.currentTimeMillis();
    }

    public boolean isAuthenticated() {
        // True even for an expired session, unlike hasValidSession.
        return session != null;
    }

    void fetchSession(AuthResultCallback callback) {
        if (hasValidSession()) {
            // Code 0 carries the stored id token, which may be an empty string when the server
            // sent none.
            callback.onResult(new AuthError(session.getIdToken(), 0));
        } else {
            refresh(callback);
        }
    }

    void refresh(AuthResultCallback callback) {
        // Order matters: a missing session gives 1401, while a session without a refresh token
        // gives 1403 and is kept.
        if (session == null) {
            callback.onResult(new AuthError("No session", 1401));
        } else if (session.getRefreshToken().isEmpty()) {
            callback.onResult(new AuthError("No refresh token", 1403));
        } else {
            // Copied to a local so that the lambda keeps this token even if the session is
            // replaced before discovery completes.
            String refreshToken = session.getRefreshToken();
            requestTokens(builder -> builder.setGrantType(GrantTypeValues.REFRESH_TOKEN).setRefreshToken(refreshToken), callback);
        }
    }

    /**
     * The password grant; a null otp or device id is left out of the request.
     */
    void loginWithCredentials(Activity activity, String username, String password, String otp, String deviceId, AuthResultCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("username", username);
        parameters.put("password", password);
        parameters.put("otp", otp);
        parameters.put("device_id", deviceId);
        // For example, with otp null and deviceId device-1, only username, password and device_id
        // are left in the request.
        parameters.values().removeIf(Objects::isNull);
        // Unlike the refresh grant, the password grant also sends the configured scope.
        requestTokens(builder -> builder.setGrantType("password").setScope(config.getScope()).setAdditionalParameters(parameters), callback);
    }

    /**
     * The stored id token while it is usable, else the one a refresh brings.
     */
    public void fetchIdToken(Activity activity, Callback<String> callback) {
        // Usability comes from the token's own exp claim; JwtTokenTest shows that a token with 30
        // seconds left already counts as unusable and is refreshed.
        if (session != null && new JwtToken(session.getIdToken()).isUsableAt(System.currentTimeMillis())) {
            callback.onResult(session.getIdToken(), null);
            return;
        }
        refresh(result -> {
            // On code 0 the message is the new id token; for any other code the message becomes
            // the exception text.
            if (result.code == 0) {
                callback.onResult(result.message, null);
            } else {
                callback.onResult(null, new IllegalStateException(result.message));
            }
        });
    }

    private void requestTokens(UnaryOperator<TokenRequest.Builder> grant, AuthResultCallback callback) {
        // The discovery document is fetched anew for every grant, and an issuer that can't be
        // reached ends here with 1403.
        AuthorizationServiceConfiguration.fetchFromIssuer(config.getAuthServerUri(), (serviceConfig, ex) -> {
            if (ex != null) {
                callback.onResult(new AuthError(ex.errorDescription, 1403));
                return;
            }
            // The builder starts with the discovery config and the client id, and the grant lambda
            // adds its grant type and parameters before build.
            TokenRequest request = grant.apply(new TokenRequest.Builder(serviceConfig, config.getClientId())).build();
            authService.performTokenRequest(request, TokenRequestAuth.DEFAULT, (tokenResponse, exception) -> {
                if (tokenResponse == null) {
                    callback.onResult(new AuthError(exception.errorDescription, 1403));
                    return;
                }
                // The session is stored before the callback runs, so a caller that reads the store
                // inside the callback already sees the new tokens.
                setSession(toSession(tokenResponse));
                callback.onResult(new AuthError(tokenResponse.idToken, 0));
            });
        });
    }

    /**
     * The session that a token response gives.
     */
    static AuthSession toSession(TokenResponse tokenResponse) {
        // Missing fields become empty strings and a missing expiry
        // becomes 0, so AuthSession gets no nulls from here.
        AuthSession authSession =
                new AuthSession(
                        tokenResponse.accessToken == null ? "" : tokenResponse.accessToken,
                        tokenResponse.refreshToken == null ? "" : tokenResponse.refreshToken,
                        tokenResponse.accessTokenExpirationTime == null ? 0L : tokenResponse.accessTokenExpirationTime);

        authSession.setIdToken(tokenResponse.idToken != null ? tokenResponse.idToken : "");

        long idTokenExpiryTime = 0L;
        // For example, an id token with exp 1700000000 gives an expiry of 1700000000000 ms, while
        // a missing or non-numeric exp takes the access token expiry.
        if (tokenResponse.idToken != null && !tokenResponse.idToken.isEmpty()) {
            // Falls back to tokenResponse.accessTokenExpirationTime, or 0 if that is null.
            // Without an id token the expiry stays 0.
            idTokenExpiryTime = new JwtToken(tokenResponse.idToken)
                    .expiryOrDefault(tokenResponse.accessTokenExpirationTime != null ? tokenResponse.accessTokenExpirationTime : 0L);
        }
        authSession.setIdTokenExpiry(idTokenExpiryTime);

        return authSession;
    }
}
