/*
 * Maps each SdkFacade call one-to-one onto a headless OneTrust SDK instance created from the given
 * context.
 */
package consent;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTEventListener;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

final class OneTrustAdapter implements SdkFacade {
    private final OTPublishersHeadlessSDK sdk;
    OneTrustAdapter(Context context) { sdk = new OTPublishersHeadlessSDK(context); }
    @Override public void addEventListener(OTEventListener listener) { sdk.addEventListener(listener); }
    @Override public int getConsentStatus(String group) { return sdk.getConsentStatusForGroupId(group); }
    @Override public void showUI(AppCompatActivity activity, int uiType) { sdk.setupUI(activity, uiType); }
    /**
     * tenantId is passed as the SDK's second start argument; the controller supplies its appToken
     * here.
     */
    @Override public void startSdk(String appId, String tenantId, String languageCode, OTSdkParams params, SdkResultCallback callback) {
        sdk.startSDK(appId, tenantId, languageCode, params, new OTCallback() {
            // Success forwards the response data, which BannerConfigParser reads, with a null
            // error message.
            @Override public void onSuccess(OTResponse response) { callback.onResult(true, response.getResponseData(), null); }
            // Failure forwards only the response message and leaves the data null.
            @Override public void onFailure(OTResponse response) { callback.onResult(false, null, response.getResponseMessage()); }
        });
    }
}
