/*
 * The controller uses this abstraction of the consent SDK to start it, get the start result
 * through SdkResultCallback, show its UI, attach an event listener and read group statuses.
 */
package consent;

import androidx.appcompat.app.AppCompatActivity;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTEventListener;

interface SdkFacade extends ConsentStatusSource {
    interface SdkResultCallback { void onResult(boolean success, String responseData, String errorMessage); }

    void addEventListener(OTEventListener listener);
    void startSdk(String appId, String tenantId, String languageCode, OTSdkParams params, SdkResultCallback callback);
    void showUI(AppCompatActivity activity, int uiType);
}
