/*
 * Drives ConsentController with a fake CMP, a clock fixed at 42 and a scheduler that records
 * timeouts instead of waiting. Each test therefore fires timeouts and SDK answers by hand, in any
 * order it chooses. The tests cover the English retry, timeouts, stale answers that are dropped,
 * when the banner is shown and the JSON payload.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentControllerTest {
    /**
     * An SDK answer that asks for the banner with reason code 101, the only code for which the
     * controller shows UI.
     */
    private static final String BANNER = "{\"appConfig\":{\"showBanner\":true,\"bannerReasonCode\":101}}";

    private final List<Boolean> results = new ArrayList<>();
    private final List<Runnable> timeouts = new ArrayList<>();
    private final FakeSdk sdk = new FakeSdk();
    private AppCompatActivity activity;

    @Before public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private ConsentController controller(IdentityProvider identity) {
        // The null argument and the identity provider vary per test; the clock always returns 42,
        // postDelayed only records the runnable and cancel removes it again.
        return new ConsentController(sdk, null, identity, () -> 42L, new TimeoutScheduler() {
            @Override public void cancel(Runnable runnable) { timeouts.remove(runnable); }
            @Override public void postDelayed(Runnable runnable, long delayMs) { timeouts.add(runnable); }
        });
    }

    private void start(ConsentController controller) {
        controller.start(activity, "app-id", "app-token", results::add);
    }

    @Test public void retriesOnceInEnglishThenReportsFalse() {
        start(controller(null));
        // The first failure causes one restart with language en, and the second ends the request
        // with false and leaves no timeout pending.
        sdk.answer.onResult(false, null, "unknown language");
        sdk.answer.onResult(false, null, "still failing");
        assertEquals("en", sdk.languages.get(1));
        assertEquals(2, sdk.languages.size());
        assertEquals(Arrays.asList(false), results);
        assertTrue(timeouts.isEmpty());
    }

    @Test public void timeoutsReportFalseOnceAndDropLateAnswers() {
        // The identity provider never answers, so only the recorded timeouts move the request
        // forward.
        start(controller((activity, callback) -> { }));
        timeouts.remove(0).run();
        assertEquals(1, sdk.languages.size());
        timeouts.remove(0).run();
        sdk.answer.onResult(true, BANNER, null);
        // Once a timeout has reported false, the late banner answer adds no second result.
        assertEquals(Arrays.asList(false), results);
    }

    @Test public void answersForStoppedOrReplacedRequestsAreDropped() {
        ConsentController controller = controller(null);
        start(controller);
        SdkFacade.SdkResultCallback replaced = sdk.answer;
        start(controller);
        // The callback kept from the first start is ignored after the second start, and stop makes
        // the newer one ignored too.
        replaced.onResult(true, BANNER, null);
        controller.stop();
        sdk.answer.onResult(true, BANNER, null);
        assertTrue(results.isEmpty());
        assertFalse(sdk.shown);
    }

    @Test public void bannerOnlyForReasonCode101() {
        ConsentController controller = controller(null);
        start(controller);
        // With code 102 the result comes at once from the consent status, which the fake always
        // reports as 1, and no UI is shown.
        sdk.answer.onResult(true, BANNER.replace("101", "102"), null);
        assertEquals(Arrays.asList(true), results);
        assertFalse(sdk.shown);

        start(controller);
        sdk.answer.onResult(true, BANNER, null);
        assertTrue(sdk.shown);
        assertEquals(1, results.size());
        // With code 101 the result waits until the UI is dismissed.
        sdk.listener.allSDKViewsDismissed("accept_all");
        assertEquals(Arrays.asList(true, true), results);
    }

    @Test public void payloadMapsStatusesToBooleans() {
        // Status 1 maps to true, 0 to false and -1 to null, in the order essential, analytics,
        // partners, advertising.
        assertEquals("{\"timestamp\":42,\"essential\":true,\"analytics\":false,\"partners\":null,\"advertising\":true,\"extra\":null}",
                ConsentPayload.of(42L, 1, 0, -1, 1).toJson());
    }

    /** A CMP that records each start and answers when the test calls the kept callback. */
    private static final class FakeSdk implements SdkFacade {
        final List<String> languages = new ArrayList<>();
        SdkResultCallback answer;
        OTEventListener listener;
        boolean shown;

        @Override public void addEventListener(OTEventListener listener) { this.listener = listener; }
        @Override public void startSdk(String appId, String tenantId, String languageCode, OTSdkParams params, SdkResultCallback callback) {
            languages.add(languageCode);
            answer = callback;
        }
        @Override public void showUI(AppCompatActivity activity, int uiType) { shown = true; }
        @Override public int getConsentStatus(String category) { return 1; }
    }
}
