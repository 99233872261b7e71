/*
 * Checks how JwtToken parses claims. exp is read in seconds and returned in milliseconds, and the
 * subject is trimmed, with a blank subject read as null. Malformed input counts as having no
 * claims, and a token with 30 seconds left is not usable.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.Hosts.jwt;

import org.junit.Test;

public class JwtTokenTest {
    @Test public void readsExpiryInMillisAndSubject() {
        JwtToken token = new JwtToken(jwt("{\"exp\":1700000000,\"sub\":\" alice \"}"));
        assertEquals(1700000000000L, token.expiryOrDefault(5L));
        assertEquals("alice", token.getSubject());
        assertNull(new JwtToken(jwt("{\"sub\":\"  \"}")).getSubject());
        // A non-numeric exp gives the default 5 and not an error.
        assertEquals(5L, new JwtToken(jwt("{\"exp\":\"soon\"}")).expiryOrDefault(5L));
    }

    @Test public void malformedTokensHaveNoClaims() {
        assertFalse(new JwtToken("a.b").hasClaims());
        // A token with an extra empty segment has no claims, and neither has a two-part string or
        // null.
        assertFalse(new JwtToken(jwt("{}") + ".").hasClaims());
        assertFalse(new JwtToken(null).hasClaims());
        assertEquals(5L, new JwtToken("not a token").expiryOrDefault(5L));
    }

    @Test public void isUsableWithMoreThanAMinuteLeft() {
        long now = System.currentTimeMillis();
        assertTrue(new JwtToken(jwt("{\"exp\":" + (now / 1000 + 3600) + "}")).isUsableAt(now));
        assertFalse(new JwtToken(jwt("{\"exp\":" + (now / 1000 + 30) + "}")).isUsableAt(now));
        // A token with no exp claim at all is never usable.
        assertFalse(new JwtToken(jwt("{\"sub\":\"alice\"}")).isUsableAt(now));
    }
}
