/*
 * Robolectric tests that drive ConsentSdk end to end and check the answer each start hands back. A
 * start with a signed-in AuthManager should post the choice to the local sync server under the
 * account's subject. startLocal should only report the choice. A second start should replace the
 * first session. Each test writes its answer into the shared granted slot from the callback, and
 * answerBanner clicks the dialog and waits for that slot. tearDown stops ConsentSdk so that no
 * session outlives its test.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Hosts.idleUntil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.auth.AuthManager;
import app.errors.AuthError;
import consentsync.ConsentSyncServer;
import no.nav.security.mock.oauth2.MockOAuth2Server;
import testing.Hosts;

@RunWith(RobolectricTestRunner.class)
public class ConsentSdkTest {
    /**
     * A one-element array lets the callback lambdas store a result, and null means no answer yet.
     * JUnit 4 builds a new instance for each test, so the slot starts empty every time.
     */
    private final Boolean[] granted = new Boolean[1];
    private AppCompatActivity activity;

    @Before public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After public void tearDown() {
        // Ends the ConsentSdk session the test left running, so that it cannot answer into the
        // next test.
        ConsentSdk.stop();
    }

    /**
     * The first wait lets the banner appear and the second lets the click reach the callback. Both
     * waits give up silently after about ten seconds, and a timed-out wait then surfaces as a
     * failing assertion on a null Boolean.
     */
    private void answerBanner(int button) throws InterruptedException {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idleUntil(() -> granted[0] != null);
    }

    @Test public void signedInConsentIsSyncedToTheAccount() throws Exception {
        MockOAuth2Server signIn = Hosts.startSignIn();
        ConsentSyncServer sync = new ConsentSyncServer();
        // Points consent sync at the local server. The property stays set for the rest of the JVM.
        System.setProperty("consent.sync.url", sync.url());
        try {
            AuthManager manager = new AuthManager(activity, Hosts.config(signIn));
            AuthError[] login = new AuthError[1];
            manager.loginWithCredentials(activity, "alice", "secret", null, null, error -> login[0] = error);
            // The wait ends once the callback has been given any result, so non-null only means
            // the login has answered. Its code is not checked here.
            idleUntil(() -> login[0] != null);

            // Epoch seconds. If before is 1000, a timestamp from 1000 to 1060 passes.
            long before = System.currentTimeMillis() / 1000;
            ConsentSdk.start(activity, "app-id", "app-token", "host-app", manager, result -> granted[0] = result);
            answerBanner(DialogInterface.BUTTON_POSITIVE);
            assertTrue(granted[0]);
            idleUntil(() -> sync.bodyFor("alice") != null);
            JSONObject body = new JSONObject(sync.bodyFor("alice"));
            for (String group : new String[] {"essential", "analytics", "partners", "advertising"}) {
                assertTrue(group, body.getBoolean(group));
            }
            assertTrue(body.getLong("timestamp") >= before && body.getLong("timestamp") <= before + 60);

            // The choice is kept for the account: no banner, an answer at once.
            ShadowAlertDialog.reset();
            // Clearing the slot and the dialog record makes the next two assertions see only the
            // second start. Checking right after start, without idling, shows that the answer
            // comes synchronously.
            granted[0] = null;
            ConsentSdk.start(activity, "app-id", "app-token", "host-app", manager, result -> granted[0] = result);
            assertTrue(granted[0]);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            sync.stop();
            signIn.shutdown();
        }
    }

    @Test public void localConsentStaysOnTheDevice() throws Exception {
        ConsentSdk.startLocal(activity, "app-id", "app-token", result -> granted[0] = result);
        answerBanner(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(granted[0]);
    }

    @Test public void startingAgainStopsThePreviousSession() throws Exception {
        // A stored session whose id token needs a refresh from an issuer that doesn't answer.
        activity.getSharedPreferences("auth_session", Context.MODE_PRIVATE).edit()
                .putString("access_token", "a").putString("refresh_token", "r").commit();
        AuthManager manager = new AuthManager(activity, Hosts.config("https://localhost:1/none"));
        Boolean[] first = new Boolean[1];
        // This session stays waiting on a refresh that never completes. The startLocal just after
        // it must take over.
        ConsentSdk.start(activity, "app-id", "app-token", "host-app", manager, result -> first[0] = result);
        ConsentSdk.startLocal(activity, "app-id", "app-token", result -> granted[0] = result);
        // Advances the main looper's clock by 16 seconds so that any delayed work the first
        // session posted runs. The assertNull below then shows that its callback was never called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        answerBanner(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(granted[0]);
        assertNull(first[0]);
    }
}
