/*
 * Supplies the single client authentication that SessionManager passes with every token request it
 * sends.
 */
package app.oauth;

import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.NoClientAuthentication;

public abstract class TokenRequestAuth {
    /**
     * The app is a public client: token requests carry the client id and no secret.
     */
    public static final ClientAuthentication DEFAULT = NoClientAuthentication.INSTANCE;
}
