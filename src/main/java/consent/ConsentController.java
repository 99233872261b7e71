/*
 * Runs one consent request at a time. A request fetches an identity profile, then starts the
 * consent SDK with profile-sync or default params. It then either reports consent at once or opens
 * the banner UI and reports when all SDK views are dismissed. Each start or stop advances
 * requestId, and every async callback checks isCurrent, so results of an older request are
 * dropped. The profile fetch and the SDK start each race a 15-second scheduler timeout, paired
 * with an AtomicBoolean so only the first of callback or timeout proceeds.
 */
package consent;

import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConsentController implements ConsentManager {
    private SdkFacade sdk;
    private final ConsentSync consentSync;
    private final IdentityProvider identityProvider;
    private final Clock clock;
    private final TimeoutScheduler scheduler;
    private DismissListener dismissListener;
    /**
     * Id of the latest request; read and advanced only through the synchronized helpers, which
     * also cancel pending timeouts when it advances.
     */
    private long requestId;
    /**
     * True only when the current request started the SDK with a parsed profile; deliverConsent
     * sends consent to the server only then.
     */
    private boolean hasProfile;
    /**
     * Pending SDK-start and profile timeout tasks, kept so nextRequestId can cancel them and the
     * cancel helpers can tell whether a task is still the stored one.
     */
    private Runnable timeout;
    private Runnable profileTimeout;

    /**
     * Leaves sdk null so ensureSdk creates it on first start; with no identity provider the
     * profile step is skipped, and with no sync nothing is sent to a server.
     */
    public ConsentController() { this(null, null, null, () -> System.currentTimeMillis() / 1000, new HandlerScheduler()); }

    private static final int SDK_TIMEOUT_MS = 15000;

    ConsentController(ConsentSync consentSync, IdentityProvider identityProvider) {
        this(null, consentSync, identityProvider, () -> System.currentTimeMillis() / 1000, new HandlerScheduler());
    }

    ConsentController(SdkFacade sdk, ConsentSync consentSync, IdentityProvider identityProvider, Clock clock, TimeoutScheduler scheduler) {
        this.sdk = sdk;
        this.consentSync = consentSync;
        this.identityProvider = identityProvider;
        this.clock = clock;
        this.scheduler = scheduler;
    }

    private interface ProfileCallback { void onProfile(IdentityProfile profile); }

    /**
     * Built from the application context rather than the activity, and reused by later requests
     * once created.
     */
    private void ensureSdk(Context context) {
        if (sdk == null) { sdk = new OneTrustAdapter(context); }
    }

    @Override public void start(AppCompatActivity activity, String appId, String appToken, ConsentCallback callback) {
        // Taking a new id first cancels the previous request's timeouts and turns its pending
        // callbacks into no-ops.
        long id = nextRequestId();
        hasProfile = false;
        // Drops the previous dismiss listener so registerDismissListener attaches a fresh one
        // bound to this callback.
        releaseListener();
        ensureSdk(activity.getApplicationContext());
        fetchProfile(activity, id, profile -> {
            // The profile may arrive after stop or a newer start; then the SDK is not started for
            // this request.
            if (!isCurrent(id)) return;
            startSdk(activity, appId, appToken, getLanguageCode(activity), profile, callback, id);
        });
    }

    @Override public void stop() { nextRequestId(); releaseListener(); hasProfile = false; }

    @Override public void updateContext(Context context) {
        // Only releases the dismiss listener; the given context is not read.
        releaseListener();
    }

    private void fetchProfile(AppCompatActivity activity, long id, ProfileCallback callback) {
        // With no identity provider the SDK starts with default params right away, on the caller's
        // thread.
        if (identityProvider == null) { callback.onProfile(null); return; }

        // Whichever of the provider callback and the timeout flips this first wins; the other
        // returns early, so the profile callback runs at most once.
        AtomicBoolean answered = new AtomicBoolean(false);
        Runnable timeoutTask = () -> {
            if (isCurrent(id) && answered.compareAndSet(false, true)) {
                // The task is already running, so the field is only cleared, not cancelled.
                clearProfileTimeout();
                Log.d("OneTrust", "Account profile timed out; using device-local CMP");
                callback.onProfile(null);
            }
        };
        setProfileTimeout(timeoutTask);
        scheduler.postDelayed(timeoutTask, SDK_TIMEOUT_MS);

        identityProvider.fetchIdentity(activity, (token, error) -> {
            // A token that arrives after the 15000 ms timeout has fired finds answered already
            // true and is ignored.
            if (!isCurrent(id) || !answered.compareAndSet(false, true)) return;
            cancelProfileTimeout(timeoutTask);
            IdentityProfile profile = null;
            // An error, or a token with no claims or no subject, leaves profile null, so the SDK
            // starts with default params.
            if (error == null) { profile = IdentityProfile.parse(token); }
            if (profile == null) { Log.d("OneTrust", "Account profile unavailable; using device-local CMP"); }
            callback.onProfile(profile);
        });
    }

    private void startSdk(AppCompatActivity activity, String appId, String appToken, String language, IdentityProfile profile, ConsentCallback callback, long id) {
        hasProfile = profile != null;
        OTSdkParams sdkParams = profile == null ? SyncParamsFactory.buildDefaultParams() : SyncParamsFactory.buildSyncParams(profile);
        AtomicBoolean done = new AtomicBoolean(false);
        Runnable timeoutTask = () -> {
            if (isCurrent(id) && done.compareAndSet(false, true)) {
                clearTimeout();
                Log.d("OneTrust", "OneTrust initialization timed out");
                callback.onConsent(false);
            }
        };
        setTimeout(timeoutTask);
        scheduler.postDelayed(timeoutTask, SDK_TIMEOUT_MS);
        SdkFacade.SdkResultCallback resultCallback = new SdkFacade.SdkResultCallback() {
            // The flag lives in this callback object, and the retry passes this same object back,
            // so each request retries at most once.
            private boolean retried;

            @Override public void onResult(boolean success, String responseData, String errorMessage) {
                // Reads done without setting it so a first failure can still retry while the
                // timeout stays pending.
                if (!isCurrent(id) || done.get()) return;
                if (!success && !retried) {
                    retried = true;
                    Log.d("OneTrust", "OneTrust initialization failed; retrying with fallback language");
                    // The retry reuses the same params and the same timeout, so the 15 seconds
                    // cover both attempts.
                    sdk.startSdk(appId, appToken, "en", sdkParams, this);
                    return;
                }
                // The timeout may have won between the check above and here; only one path may
                // call back.
                if (!done.compareAndSet(false, true)) return;
                cancelTimeout(timeoutTask);
                if (!success) { Log.d("OneTrust", "OneTrust initialization failed after retry"); callback.onConsent(false); return; }
                registerDismissListener(activity, callback);
                // the banner UI is only opened for reason code 101
                boolean showInLocation = BannerConfigParser.getBannerReasonCode(responseData) == 101;
                // Example: showBanner true with code 101 opens the UI; showBanner true with code
                // 102, or an unparseable response (code -1), delivers consent at once.
                if (!BannerConfigParser.shouldShowBanner(responseData) || !showInLocation) {
                    deliverConsent(activity, callback);
                    return;
                }
                // Consent is then delivered by the dismiss listener registered above, once all SDK
                // views are dismissed.
                sdk.showUI(activity, 0);
            }
        };
        sdk.startSdk(appId, appToken, language, sdkParams, resultCallback);
    }

    private void registerDismissListener(AppCompatActivity activity, ConsentCallback callback) {
        // An existing listener is kept, so its captured callback stays in use until
        // releaseListener clears it.
        if (dismissListener != null) return;
        dismissListener = new DismissListener() {
            @Override public void allSDKViewsDismissed(String result) { deliverConsent(activity, callback); }
        };
        sdk.addEventListener(dismissListener);
    }

    /**
     * Returns false without calling back when no SDK exists; otherwise it reads four group
     * statuses, syncs them when a profile was used, and reports true only for an advertising
     * status of 1, so 0 or any other code reports false.
     */
    boolean deliverConsent(AppCompatActivity activity, ConsentCallback callback) {
        if (sdk == null) return false;
        int essential = sdk.getConsentStatus("C0001");
        int analytics = sdk.getConsentStatus("C0002");
        int partners = sdk.getConsentStatus("C0003");
        int advertising = sdk.getConsentStatus("C0004");
        if (consentSync != null && hasProfile) {
            consentSync.sync(activity, ConsentPayload.of(clock.now(), essential, analytics, partners, advertising));
        }
        callback.onConsent(advertising == 1);
        return true;
    }

    /**
     * Cancels both pending timeouts before advancing the id; a timeout already running fails its
     * isCurrent check afterwards.
     */
    private synchronized long nextRequestId() {
        if (profileTimeout != null) { scheduler.cancel(profileTimeout); profileTimeout = null; }
        if (timeout != null) { scheduler.cancel(timeout); timeout = null; }
        return ++requestId;
    }

    private synchronized boolean isCurrent(long id) { return requestId == id; }

    private synchronized void setTimeout(Runnable runnable) { timeout = runnable; }

    private synchronized void clearTimeout() { timeout = null; }

    /**
     * Cancels only when the given task is still the stored one, so an older request's task cannot
     * clear a newer request's timeout.
     */
    private synchronized void cancelTimeout(Runnable runnable) {
        if (timeout != runnable) return;
        scheduler.cancel(runnable);
        timeout = null;
    }

    private synchronized void setProfileTimeout(Runnable runnable) { profileTimeout = runnable; }

    private synchronized void clearProfileTimeout() { profileTimeout = null; }

    private synchronized void cancelProfileTimeout(Runnable runnable) {
        if (profileTimeout != runnable) return;
        scheduler.cancel(runnable);
        profileTimeout = null;
    }

    private void releaseListener() {
        // Calls addEventListener with null, and only when a listener was registered on an existing
        // SDK.
        if (sdk != null && dismissListener != null) sdk.addEventListener(null);
        dismissListener = null;
    }

    /**
     * Uses the language of the first configured locale, e.g. fr for fr-CA, and gives en when
     * resources, configuration or locales are missing or reading them throws.
     */
    private static String getLanguageCode(Context context) {
        try {
            Resources resources = context.getResources();
            if (resources != null && resources.getConfiguration() != null) {
                LocaleList locales = resources.getConfiguration().getLocales();
                if (locales != null && !locales.isEmpty()) {
                    return locales.get(0).getLanguage();
                }
            }
        } catch (RuntimeException ignored) { }
        return "en";
    }
}
