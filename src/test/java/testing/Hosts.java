/*
 * Starts the OAuth2 mock server over TLS on loopback and builds AuthConfig objects that point at
 * it. idleUntil pumps the Robolectric main looper while callbacks are pending, and jwt builds
 * unsigned tokens. Callers start the server first, pass it to config, and shut it down themselves.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import app.config.AuthConfig;
import no.nav.security.mock.oauth2.MockOAuth2Server;
import no.nav.security.mock.oauth2.OAuth2Config;

/**
 * What the tests and the example share: the sign-in stand-in over TLS on this machine, the config
 * that points at it, and a bounded wait that runs the main looper.
 */
public final class Hosts {
    private Hosts() {}

    public static MockOAuth2Server startSignIn() throws Exception {
        // The keystore path is read from the tls.keystore system property, which the test run must
        // set.
        MockOAuth2Server server = new MockOAuth2Server(OAuth2Config.Companion.fromJson(
                "{\"httpServer\":{\"type\":\"NettyWrapper\",\"ssl\":{\"keyPassword\":\"changeit\",\"keystoreFile\":\""
                        + System.getProperty("tls.keystore")
                        + "\",\"keystoreType\":\"PKCS12\",\"keystorePassword\":\"changeit\"}}}"));
        // Port 0 lets the OS pick a free port, and config reads the chosen port back from baseUrl.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    public static AuthConfig config(MockOAuth2Server server) {
        // The issuer is the server's port with the /default path.
        return config("https://localhost:" + server.baseUrl().port() + "/default");
    }

    public static AuthConfig config(String issuer) {
        // Uses the same client id, scope and redirect URI as ExampleActivity.
        return new AuthConfig(Uri.parse(issuer), "host-app", "openid offline_access", Uri.parse("app.example:/callback"));
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so a condition that already holds returns
        // without idling. Otherwise at most 1000 rounds of 10 ms run, about ten seconds plus idle
        // time. The method returns quietly when time runs out, so callers must check the state
        // themselves.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Sleeping gives background threads time to post their results, and idle then runs
            // whatever they posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** An unsigned token with the given claims, for code that reads claims alone. */
    public static String jwt(String claimsJson) {
        // Uses URL-safe Base64 without padding, as JWT segments do. For example, claims
        // {"sub":"alice"} come out as header.claims.sig, with the literal "sig" as the third part.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claimsJson.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }
}
