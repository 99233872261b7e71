/*
 * Static entry point holding the one current consent session. startWithClient builds a controller
 * that gets an identity provider and server sync from the auth session manager. startLocal builds
 * one with neither, so it starts with default params and never syncs. Both run under the class
 * lock, stop the previous session first, then start the new one. stop clears the current session,
 * and updateContext forwards to whichever session is current without taking the lock.
 */
package consent;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.AuthManager;
import app.auth.SessionManager;

public abstract class ConsentSdk {
    interface SessionFactory {
        ConsentSession create(String appId, String appToken, String clientId, SessionManager client);
        ConsentSession createLocal(String appId, String appToken);
    }

    /**
     * One identity provider instance serves both the controller, for the profile, and the sync
     * step, for the access token.
     */
    private static final SessionFactory defaultFactory = new SessionFactory() {
        @Override public ConsentSession create(String appId, String appToken, String clientId, SessionManager client) {
            SdkIdentityProvider identityProvider = new SdkIdentityProvider(client);
            ConsentSync consentSync = new ConsentSync(clientId, identityProvider, new HttpConsentSyncClient());
            ConsentController controller = new ConsentController(consentSync, identityProvider);
            return new ConsentSession(controller, appId, appToken);
        }

        @Override public ConsentSession createLocal(String appId, String appToken) {
            return new ConsentSession(new ConsentController(), appId, appToken);
        }
    };

    private static SessionFactory factory = defaultFactory;
    /**
     * volatile so updateContext can read it without holding the class lock.
     */
    private static volatile ConsentSession current;

    public static void start(AppCompatActivity activity, String appId, String appToken, String clientId, AuthManager authManager, ConsentCallback callback) {
        startWithClient(activity, appId, appToken, clientId, authManager.getSessionManager(), callback);
    }

    public static void startWithClient(AppCompatActivity activity, String appId, String appToken, String clientId, SessionManager client, ConsentCallback callback) {
        synchronized (ConsentSdk.class) {
            // The previous session is stopped before being replaced.
            prepare();
            current = factory.create(appId, appToken, clientId, client);
            current.start(activity, callback);
        }
    }

    public static void startLocal(AppCompatActivity activity, String appId, String appToken, ConsentCallback callback) {
        synchronized (ConsentSdk.class) {
            prepare();
            current = factory.createLocal(appId, appToken);
            current.start(activity, callback);
        }
    }

    private static void prepare() {
        if (current != null) { current.stop(); }
    }

    public static void stop() {
        synchronized (ConsentSdk.class) {
            if (current != null) {
                current.stop();
                current = null;
            }
        }
    }

    public static void updateContext(Context context) {
        // Copied to a local so a concurrent stop that nulls the field between the check and the
        // call cannot cause a null dereference.
        ConsentSession session = current;
        if (session != null) session.updateContext(context);
    }

}
