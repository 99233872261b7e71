/*
 * Drives AuthManager end to end under Robolectric against a MockOAuth2Server that is started once
 * for the whole class. The tests cover credential login with restore and sign-out, the browser
 * code flow with a refresh, an issuer that can't be reached, and how billing results shape
 * ensureSession. await turns each callback-style call into a value by idling until the callback
 * has fired. AuthStore is read directly to prove what was saved, and where billing answers matter,
 * FakePayments replaces the billing client.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Hosts.idleUntil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.allabex.mobilesdk.payments.PaymentsManager;
import com.nimbusds.jwt.SignedJWT;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.function.Consumer;

import app.config.AuthConfig;
import app.billing.ProgressListener;
import app.billing.RetryListener;
import app.errors.AuthError;
import app.session.AuthSession;
import no.nav.security.mock.oauth2.MockOAuth2Server;
import testing.Hosts;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    private static MockOAuth2Server server;
    private AppCompatActivity activity;
    private AuthConfig config;

    @BeforeClass public static void startServer() throws Exception {
        server = Hosts.startSignIn();
    }

    @AfterClass public static void stopServer() {
        server.shutdown();
    }

    @Before public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        config = Hosts.config(server);
    }

    /**
     * A one-element array lets the lambda hand back its result, and the result is returned only
     * once the callback has set it.
     */
    private static AuthError await(Consumer<AuthResultCallback> call) throws InterruptedException {
        AuthError[] result = new AuthError[1];
        call.accept(error -> result[0] = error);
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    @Test public void credentialLoginIsStoredUntilSignOut() throws Exception {
        AuthManager manager = new AuthManager(activity, config);
        AuthError login = await(cb -> manager.loginWithCredentials(activity, "alice", "secret", "123456", "device-1", cb));
        assertEquals(login.message, 0, login.code);
        assertTrue(manager.isLoggedIn());

        // A new manager, as after a restart: billing is unavailable, so the stored session answers.
        AuthManager restarted = new AuthManager(activity, config);
        AuthError ensured = await(cb -> restarted.ensureSession(activity, false, false, cb));
        assertEquals(0, ensured.code);
        // The same id token as at login shows that the restarted manager answered from storage and
        // not from a new grant.
        assertEquals(login.message, ensured.message);

        restarted.signOut();
        assertFalse(restarted.isLoggedIn());
        AuthManager afterSignOut = new AuthManager(activity, config);
        // After signOut nothing is stored, so a fresh manager has nothing to restore and reports
        // 1401.
        assertEquals(1401, await(cb -> afterSignOut.ensureSession(activity, false, false, cb)).code);
        // The failed password grant comes back as code 1403 and not as a thrown error.
        assertEquals(1403, await(cb -> afterSignOut.loginWithCredentials(activity, "alice", "", null, null, cb)).code);
    }

    @Test public void browserLoginExchangesTheCodeAndRefreshes() throws Exception {
        // Without a registered browser, AppAuth would have nothing to open the login page in.
        registerBrowser();
        AuthManager manager = new AuthManager(activity, config);
        // Nothing is stored yet, so a refresh has no session and reports 1401.
        assertEquals(1401, await(manager::refreshSession).code);

        // The callback throws, so any error that startLogin reports fails the test.
        manager.startLogin(activity, error -> { throw new AssertionError(error.message); });
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Polls until an activity has been started for a result; its request code must be 3001.
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(3001, started[0].requestCode);
        // The started intent carries the serialized authorization request, which playBrowser needs
        // to build the login URL and the response.
        AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(started[0].intent.getStringExtra("authRequest"));

        Intent data = playBrowser(request);
        AuthError login = await(cb -> manager.handleAuthResponse(activity, config, Activity.RESULT_OK, data, false, cb));
        assertEquals(login.message, 0, login.code);
        AuthSession stored = new AuthStore(activity).load();
        assertEquals(login.message, stored.getIdToken());
        // The stored id token expiry must equal the token's exp claim in milliseconds, as
        // toSession derives it.
        assertEquals(SignedJWT.parse(login.message).getJWTClaimsSet().getExpirationTime().getTime(), stored.getIdTokenExpiry());
        // The login event is checked through Robolectric's captured log under the attribution
        // SDK's tag.
        assertTrue(ShadowLog.getLogsForTag("Singular").stream().anyMatch(log -> log.msg.contains("sngLogin")));

        assertEquals(0, await(manager::refreshSession).code);
        assertFalse(stored.getAccessToken().equals(new AuthStore(activity).load().getAccessToken()));

        // A cancelled browser result gives 1402, and an OK result without data gives 1403.
        assertEquals(1402, await(cb -> manager.handleAuthResponse(activity, config, Activity.RESULT_CANCELED, null, false, cb)).code);
        assertEquals(1403, await(cb -> manager.handleAuthResponse(activity, config, Activity.RESULT_OK, null, false, cb)).code);
    }

    @Test public void startLoginReportsAnUnreachableIssuer() throws Exception {
        // The issuer points at localhost port 1, where discovery is expected to fail.
        AuthManager manager = new AuthManager(activity, Hosts.config("https://localhost:1/none"));
        assertEquals(1403, await(cb -> manager.startLogin(activity, cb)).code);
    }

    @Test public void paymentsDecideWhatEnsureSessionReports() throws Exception {
        AuthManager manager = new AuthManager(activity, config);
        // An empty refresh token and an access expiry an hour ahead make the session valid but
        // impossible to refresh.
        AuthSession session = new AuthSession("access", "", System.currentTimeMillis() + 3_600_000L);
        session.setIdToken("id-token");
        // Sets the session through AuthManager's SessionManager, which also stores it, and then
        // swaps the billing client for the fake.
        manager.session.setSession(session);
        FakePayments payments = new FakePayments(activity, config);
        manager.payments = payments;

        assertEquals(0, await(cb -> manager.ensureSession(activity, true, false, cb)).code);
        // With the first flag true, billing isn't consulted at all.
        assertFalse(payments.connected);
        payments.setup = 3;
        // A failed setup (code 3), a failed query (owned is null) and zero owned subscriptions all
        // still report 0.
        assertEquals(0, await(cb -> manager.ensureSession(activity, false, false, cb)).code);
        payments.setup = 0;
        assertEquals(0, await(cb -> manager.ensureSession(activity, false, false, cb)).code);
        payments.owned = 0;
        assertEquals(0, await(cb -> manager.ensureSession(activity, false, false, cb)).code);
        payments.owned = 2;
        // With owned subscriptions the result is 1407; the third flag decides whether the message
        // carries the id token or an empty string.
        AuthError refreshed = await(cb -> manager.ensureSession(activity, false, true, cb));
        assertEquals(1407, refreshed.code);
        assertEquals("id-token", refreshed.message);
        AuthError notRefreshed = await(cb -> manager.ensureSession(activity, false, false, cb));
        assertEquals(1407, notRefreshed.code);
        assertEquals("", notRefreshed.message);
    }

    /** Billing whose setup code and owned count the test sets; a null count fails the query. */
    private static final class FakePayments extends PaymentsManager {
        boolean connected;
        int setup;
        Integer owned;

        /**
         * The real constructor still builds a BillingClient; only connect and query are replaced.
         */
        FakePayments(Activity activity, AuthConfig config) {
            super(activity, config);
        }

        @Override public void connect(Activity activity, RetryListener listener) {
            connected = true;
            // Answers synchronously, so ensureSession gets the setup result within the same call.
            if (setup == 0) listener.onSetupFinished(); else listener.onSetupFailed(setup);
        }

        @Override public void query(ProgressListener listener) {
            if (owned == null) listener.onQueryFailed(6); else listener.onQueryResult(owned);
        }
    }

    /** A browser in the package manager, so that AppAuth can open the login page. */
    private void registerBrowser() {
        // A fake browser package with a signature, an activity and a VIEW filter for browsable
        // http and https links, so that the package looks like an installed browser to AppAuth.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        browser.signatures = new Signature[] {new Signature("0102")};
        shadowOf(activity.getPackageManager()).installPackage(browser);
        ComponentName main = new ComponentName(browser.packageName, "com.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Opens the login page, signs in as alice and turns the redirect into AppAuth's result. */
    private static Intent playBrowser(AuthorizationRequest request) throws Exception {
        URL page = new URL(request.toUri().toString());
        assertEquals(200, ((HttpURLConnection) page.openConnection()).getResponseCode());
        HttpURLConnection form = (HttpURLConnection) page.openConnection();
        // Redirects aren't followed, so the Location header still holds the redirect URI with the
        // authorization code and state.
        form.setInstanceFollowRedirects(false);
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write("username=alice".getBytes());
        }
        Uri redirect = Uri.parse(form.getHeaderField("Location"));
        // Built against the original request, the response is packed into the same intent form
        // that AppAuth delivers after a browser login.
        return new AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent();
    }
}
