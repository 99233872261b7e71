/*
 * Holds the tokens of one sign-in. The access fields are fixed at construction, and the id token
 * and its expiry are set afterwards. AuthStore and toSession build it this way with empty strings
 * and 0 in place of null.
 */
package app.session;

/**
 * The tokens of one sign-in. Expiries are epoch milliseconds.
 */
public class AuthSession {
    private final String accessToken;
    private final String refreshToken;
    private final long accessTokenExpiry;
    /**
     * Stays null until setIdToken is called.
     */
    private String idToken;
    private long idTokenExpiry;

    public AuthSession(String accessToken, String refreshToken, long accessTokenExpiry) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.accessTokenExpiry = accessTokenExpiry;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getAccessTokenExpiry() {
        return accessTokenExpiry;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public long getIdTokenExpiry() {
        return idTokenExpiry;
    }

    public void setIdTokenExpiry(long idTokenExpiry) {
        this.idTokenExpiry = idTokenExpiry;
    }
}
