/*
 * The order matters: both servers start and the sync URL property is set before the activity signs
 * in. signIn then sets off the callback chain on the main looper, which idleUntil keeps running.
 * The run clicks "accept" on the dialog and waits until the sync server holds a body for alice,
 * then prints the body and stops both servers.
 */
package example;

import static testing.Hosts.idleUntil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import consentsync.ConsentSyncServer;
import no.nav.security.mock.oauth2.MockOAuth2Server;
import testing.Hosts;

/**
 * Runs the example app under Robolectric against the stand-ins, the sign-in mock over TLS and the
 * consent sync endpoint, and accepts the consent dialog as its user. It asserts nothing and is left
 * out of the plain test run: the README's example command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test public void run() throws Exception {
        MockOAuth2Server signIn = Hosts.startSignIn();
        ConsentSyncServer sync = new ConsentSyncServer();
        System.setProperty("consent.sync.url", sync.url());
        // Takes the issuer from Hosts.config, so the activity builds the same AuthConfig that the
        // tests use.
        Intent start = new Intent().putExtra("issuer", Hosts.config(signIn).getAuthServerUri().toString());
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class, start).setup().get();
        app.signIn("alice", "secret");
        // If the dialog never appears within the ten-second wait, the next line fails on a null
        // dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> sync.bodyFor("alice") != null);
        // Prints null if the wait ran out first.
        System.out.println("sync endpoint received: " + sync.bodyFor("alice"));
        sync.stop();
        signIn.shutdown();
    }
}
