/*
 * Decodes the payload of a three-part dot-separated token into a JSON claims object once, at
 * construction, and answers every query from it. A null token becomes empty, and a malformed one
 * leaves claims null, so each reader checks for that first. Expiry comes from the exp claim in
 * seconds and is returned in milliseconds, with a caller's default for missing, out-of-range or
 * unreadable values.
 */
package app.auth;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class JwtToken {

    /**
     * These bound exp before the long conversion, so longValue never wraps a value outside long
     * range.
     */
    private static final BigDecimal MIN_SECONDS = BigDecimal.valueOf(Long.MIN_VALUE);
    private static final BigDecimal MAX_SECONDS = BigDecimal.valueOf(Long.MAX_VALUE);

    private final String token;
    private final JsonObject claims;

    public JwtToken(final String token) {
        this.token = token == null ? "" : token;
        this.claims = parseClaims(this.token);
    }

    public long expiryOrDefault(final long defaultMillis) {
        if (claims != null && claims.has("exp")) {
            try {
                final BigDecimal exp = claims.get("exp").getAsJsonPrimitive().getAsBigDecimal();

                // "exp" is in seconds; converted to milliseconds
                if (exp.compareTo(MIN_SECONDS) >= 0 && exp.compareTo(MAX_SECONDS) <= 0) {
                    // For example, exp 90 gives 90000; multiplyExact throws on overflow, and the
                    // catch below turns that into the default.
                    return Math.multiplyExact(exp.longValue(), 1_000L);
                }
            } catch (RuntimeException ignored) {
                return defaultMillis;
            }
        }

        return defaultMillis;
    }

    public String getToken() {
        return token;
    }

    public String getSubject() {
        if (claims != null && claims.has("sub")) {
            final JsonElement element = claims.get("sub");

            // A numeric, object or null-valued sub yields null, and a blank string does too,
            // below.
            if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                return null;
            }

            final String subject = element.getAsString().trim();
            return subject.isEmpty() ? null : subject;
        }

        return null;
    }

    // Requires more than a minute left before exp at the given time; a token without exp is unusable
    public boolean isUsableAt(final long nowEpochMillis) {
        return hasClaims() && !token.isEmpty() && expiryOrDefault(0L) > nowEpochMillis + 60_000L;
    }

    public boolean hasClaims() {
        return claims != null;
    }

    private static JsonObject parseClaims(final String token) {
        // The -1 limit keeps trailing empty segments, so "a.b." splits into three and then fails
        // the empty check.
        final String[] segments = token.split("\\.", -1);
        if (segments.length != 3 || segments[0].isEmpty() || segments[1].isEmpty() || segments[2].isEmpty()) {
            return null;
        }

        try {
            // The payload is the second, base64url-encoded segment
            final byte[] decoded = Base64.getUrlDecoder().decode(segments[1]);
            final JsonElement element = JsonParser.parseString(new String(decoded, StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception ignored) {
            return null;
        }
    }
}
