/*
 * Binds one consent manager to a fixed app id and token, so callers can start, stop and update
 * context without passing credentials again; each call goes straight to the manager.
 */
package consent;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class ConsentSession {
    private final ConsentManager controller;
    private final String appId;
    private final String appToken;

    ConsentSession(ConsentManager controller, String appId, String appToken) {
        this.controller = controller;
        this.appId = appId;
        this.appToken = appToken;
    }

    public void start(AppCompatActivity activity, ConsentCallback callback) {
        controller.start(activity, appId, appToken, callback);
    }

    public void stop() { controller.stop(); }

    public void updateContext(Context context) { controller.updateContext(context); }

}
