/*
 * Persists one AuthSession as five keys in the private auth_session preferences, so that
 * SessionManager can restore it after a restart. save overwrites the keys, load rebuilds the
 * session from them and clear wipes every key.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

import app.session.AuthSession;

/**
 * Keeps one AuthSession in SharedPreferences, so it outlives the process.
 */
public class AuthStore {
    /**
     * Package-visible so that SessionManager can build its AuthorizationService from the same
     * context.
     */
    final Context context;
    private final SharedPreferences prefs;

    public AuthStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("auth_session", Context.MODE_PRIVATE);
    }

    void save(AuthSession session) {
        // commit writes synchronously, so a load right after save sees the new values, even
        // through a new AuthStore.
        prefs.edit()
                .putString("access_token", session.getAccessToken())
                .putString("refresh_token", session.getRefreshToken())
                .putLong("access_token_expiry", session.getAccessTokenExpiry())
                .putString("id_token", session.getIdToken())
                .putLong("id_token_expiry", session.getIdTokenExpiry())
                .commit();
    }

    /**
     * Returns null when no session is stored.
     */
    AuthSession load() {
        // The access token key alone marks a stored session; after that, a missing id token reads
        // as an empty string and a missing expiry as 0.
        if (!prefs.contains("access_token")) return null;
        AuthSession session = new AuthSession(prefs.getString("access_token", ""),
                prefs.getString("refresh_token", ""), prefs.getLong("access_token_expiry", 0L));
        session.setIdToken(prefs.getString("id_token", ""));
        session.setIdTokenExpiry(prefs.getLong("id_token_expiry", 0L));
        return session;
    }

    void clear() {
        prefs.edit().clear().commit();
    }
}
