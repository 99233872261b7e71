/*
 * Each step starts from the previous step's callback: credential login, then ensureSession, then
 * ConsentSdk.start with the same AuthManager, so consent runs against the session just made. The
 * config and the manager are set in onCreate, and signIn and onActivityResult rely on them.
 */
package example;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.AuthManager;
import app.config.AuthConfig;
import consent.ConsentSdk;

/**
 * A host app's part: it builds its config and AuthManager, hands the browser login's result on,
 * signs in with credentials, checks the session and asks for consent, printing each answer.
 */
public class ExampleActivity extends AppCompatActivity {
    private AuthConfig config;
    private AuthManager authManager;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The issuer comes from the starting intent's "issuer" extra. ExampleRun fills it with the
        // sign-in server's address.
        config = new AuthConfig(Uri.parse(getIntent().getStringExtra("issuer")), "host-app", "openid offline_access",
                Uri.parse("app.example:/callback"));
        authManager = new AuthManager(this, config);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is handed to the manager, and any other result is ignored.
        if (requestCode == 3001) {
            authManager.handleAuthResponse(this, config, resultCode, data, false,
                    result -> System.out.println("browser login: code " + result.code));
        }
    }

    void signIn(String username, String password) {
        authManager.loginWithCredentials(this, username, password, null, "example-device", login -> {
            System.out.println("credential login: code " + login.code);
            // Runs whatever code the login returned, since the callback does not check it.
            authManager.ensureSession(this, false, false, session -> {
                System.out.println("ensureSession: code " + session.code);
                ConsentSdk.start(this, "example-app", "example-token", "host-app", authManager,
                        granted -> System.out.println("consent: advertising granted " + granted));
            });
        });
    }
}
