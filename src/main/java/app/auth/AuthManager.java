package app.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.browser.customtabs.CustomTabsIntent;

import com.allabex.mobilesdk.payments.PaymentsManager;
import com.singular.sdk.Events;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import app.analytics.AnalyticsLogger;
import app.browser.CustomTabsFactory;
import app.config.AuthConfig;
import app.errors.AuthError;
import app.init.Initializer;
import app.logging.Logger;
import app.oauth.TokenRequestAuth;
import app.tracking.EventTracker;

/**
 * Ties together browser login, credential login, the stored session and payments. Construction
 * also runs app initialisation for the given activity.
 */
public class AuthManager {

	private net.openid.appauth.AuthorizationService authService;
    private final AuthConfig config;
    private AuthStore store;
    SessionManager session;
    PaymentsManager payments;

	public AuthManager(Activity activity, AuthConfig config) {
        store = new AuthStore(activity.getApplicationContext());
        session = SessionManager.create(store, config);
        payments = new PaymentsManager(activity, config);
        authService = new net.openid.appauth.AuthorizationService(activity);
        this.config = config;
        
        Initializer.init(activity);
	}

	/**
	 * Starts the browser login flow with an authorization code request.
	 * @param activity the activity that starts the login screen
	 * @param authResultCallback notified when the login screen can't be started
	 */
	public void startLogin(Activity activity, AuthResultCallback authResultCallback) {
        // Rebuilt on each login so the service is tied to the calling activity, not the one given
        // at construction. The previous one is disposed first, so its browser connection is unbound.
        authService.dispose();
        authService = new net.openid.appauth.AuthorizationService(activity);

		// Resolve the authorization server configuration
        net.openid.appauth.AuthorizationServiceConfiguration.fetchFromIssuer(config.getAuthServerUri(), (serviceConfig, ex) -> {
            if(ex != null) {
                authResultCallback.onResult(new AuthError(ex.errorDescription, 1403));
                return;
            }

            Logger.debug("######## Request ClientId " + config.getClientId() + " ########");
            Logger.debug("######## Request Scope " + config.getScope() + " ########");

            AuthorizationRequest.Builder builder =
                    new AuthorizationRequest.Builder(serviceConfig, config.getClientId(), "code",
                            config.getRedirectUri());
            builder.setScope(config.getScope());
            builder.setPrompt("login");

            final CustomTabsIntent customTabsIntent = new CustomTabsFactory(activity.getApplicationContext()).create();

            try {
                AuthorizationRequest authRequest = builder.build();
                Logger.debug("######## Authorization Request: " + authRequest.jsonSerializeString() + " ########");
                Logger.debug("######## Authorization URL: " + authRequest.toUri().toString() + " ########");
                // The result arrives in the activity with request code 3001 and is expected to be
                // passed on to handleAuthResponse.
                activity.startActivityForResult(authService.getAuthorizationRequestIntent(authRequest, customTabsIntent), 3001);
            } catch (ActivityNotFoundException e) {
                // Only a failed launch is reported here; login success or failure comes through
                // handleAuthResponse.
                authResultCallback.onResult(new AuthError("No browser descriptor found, aborting", 1403));
            }
        });
	}

	/**
	 * Only the session manager is touched; the payments manager is left as is.
	 */
	public void signOut() {
        session.clear();
	}

    public SessionManager getSessionManager() {
        return session;
    }

    /**
	 * Handles Intent data after login
	 * @param activity activity of the login Intent
	 * @param resultCode the result returned after a successful/unsuccessful login
	 * @param data data relative to the appauth request, containing the auth code
	 */
	public void handleAuthResponse(Activity activity, AuthConfig config, int resultCode, Intent data, boolean scheduleRefresh, AuthResultCallback callback) {
        // Always passes false for tryStoringPreviousSession.
        processAuthResponse(activity, config, resultCode, data, false, scheduleRefresh, callback);
	}

	/**
	 * Processes the appauth response intent and stores the session
	 * @param activity the activity to use as context
	 * @param appAuthResultCode the result code from the appauth response intent
	 * @param data the response intent from the appauth request
	 */
	public void processAuthResponse(
			Activity activity,
            AuthConfig config,
			int appAuthResultCode,
			Intent data,
			boolean tryStoringPreviousSession,
			boolean scheduleRefresh,
			AuthResultCallback callback) {
		// Codes reported: 1402 for user cancel, 1403 for every other failure, 0 for success.
		Logger.debug("######## handleAuthenticateWithJagexWebResponse triggered for resultCode "
						+ appAuthResultCode
						+ " ########");
		// Cancel is checked before null data, so a cancel with no data still reports 1402 rather
		// than 1403.
		if (appAuthResultCode == Activity.RESULT_CANCELED) {
			// code for user cancel
			callback.onResult(new AuthError("", 1402));
			return;
		} else if (data == null) {
			String error = "Null intent data passed as an auth response";
			callback.onResult(new AuthError(error, 1403));
			return;
		} else if (appAuthResultCode != Activity.RESULT_OK) {
			// AppAuth-specific exceptions
			net.openid.appauth.AuthorizationException ex = net.openid.appauth.AuthorizationException.fromIntent(data);
			callback.onResult(new AuthError(ex.errorDescription, 1403));
		} else {
			AuthorizationResponse resp = AuthorizationResponse.fromIntent(data);

			if (appAuthResultCode == Activity.RESULT_OK) {
				authService
						.performTokenRequest(
								resp.createTokenExchangeRequest(),
								TokenRequestAuth.DEFAULT,
								(tokenResponse, exception) -> {
									if (tokenResponse != null) {
										// Store the session as the current session
										session.setSession(SessionManager.toSession(tokenResponse));

										// Report the login event
                                        Events singLogin = Events.sngLogin;
										AnalyticsLogger.logEvent(singLogin.toString(), null);
                                        EventTracker.trackEvent(activity, singLogin.toString(), null);

										// Success is code 0, with the id token carried as the
										// message.
										callback.onResult(new AuthError(tokenResponse.idToken, 0));
									} else {
										String error = "No authentication response from OAuth token request";
										callback.onResult(new AuthError(error, 1403));
									}
								});
			}
		}
	}

	/**
	 * Checks whether user is logged in with an existing and valid session
	 * 
	 * @return true if a session can be used
	 */
	public boolean isLoggedIn() {
		return session.hasValidSession();
	}

	public void refreshSession(AuthResultCallback callback) {
		session.refresh(callback);
	}

	/**
	 * Loads the stored session, then either fetches directly or goes through payments setup first.
	 * A load error reports 1401 and goes no further.
	 */
	public void ensureSession(
			Activity activity,
			boolean invalidateRefreshToken,
			boolean allowOauthRefresh,
			AuthResultCallback authResultCallback) {
		session.loadSession(
				activity,
				(response, error) -> {
					if (error != null) {
						authResultCallback.onResult(new AuthError("", 1401));
						return;
					}

					if (invalidateRefreshToken) {
						// Invalidating the refresh token skips payments setup entirely.
						session.fetchSession(authResultCallback);
					} else {
						payments.connect(
								activity,
								new SessionCallback(this, allowOauthRefresh, authResultCallback));
					}
				});
	}

    /**
     * Logs in using account credentials.
     * @param activity Activity header
     * @param username the account username
     * @param password the account password
     * @param otp the one-time code
     * @param deviceId the ID of the device
     * @param callback the callback for the login response
     */
    public void loginWithCredentials(Activity activity, String username, String password, String otp, String deviceId, AuthResultCallback callback) {
        session.loginWithCredentials(activity, username, password, otp, deviceId, callback);
    }

	public void setAccountId(String accountId) {
		this.payments.setAccountId(accountId);
	}
}
