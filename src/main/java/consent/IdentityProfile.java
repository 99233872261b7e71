/*
 * Turns a JWT string into a subject identifier and the raw token used for profile sync, or null
 * when the token has no claims or an empty subject.
 */
package consent;

import app.auth.JwtToken;

final class IdentityProfile {
    private final String identifier;
    private final String syncAuth;

    private IdentityProfile(String identifier, String syncAuth) {
        this.identifier = identifier;
        this.syncAuth = syncAuth;
    }

    static IdentityProfile parse(String token) {
        JwtToken jwt = new JwtToken(token);
        String subject = jwt.getSubject();
        if (!jwt.hasClaims() || subject == null || subject.isEmpty()) return null;
        return new IdentityProfile(subject, jwt.getToken());
    }

    String getIdentifier() { return identifier; }
    String getSyncAuth() { return syncAuth; }
}
