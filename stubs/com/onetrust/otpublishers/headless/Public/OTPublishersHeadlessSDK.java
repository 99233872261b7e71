// Stand-in for the consent platform's headless SDK, which no registry serves: only the members the
// consent package uses. It keeps each profile's choice (the sync identifier, else the device) in
// SharedPreferences, asks for a banner while none is saved, and shows a plain dialog as its banner.
package com.onetrust.otpublishers.headless.Public;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.onetrust.otpublishers.headless.Public.DataModel.OTProfileSyncParams;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

public class OTPublishersHeadlessSDK {
    private final SharedPreferences choices;
    private String profile = "device";
    private OTEventListener listener;

    public OTPublishersHeadlessSDK(Context context) {
        choices = context.getSharedPreferences("ot_consent", Context.MODE_PRIVATE);
    }

    /**
     * The real SDK downloads its configuration over the network and calls back later. This stub
     * never contacts a server, ignores languageCode and calls back at once on the calling thread.
     */
    public void startSDK(String domainUrl, String domainId, String languageCode, OTSdkParams params, OTCallback callback) {
        if (domainUrl == null || domainUrl.trim().isEmpty() || domainId == null || domainId.trim().isEmpty()) {
            callback.onFailure(new OTResponse(null, "App id and app token are required"));
            return;
        }
        OTProfileSyncParams sync = params.getProfileSyncParams();
        profile = sync == null ? "device" : sync.getIdentifier();
        boolean showBanner = !choices.contains(profile + ":C0001");
        callback.onSuccess(new OTResponse("{\"appConfig\":{\"showBanner\":" + showBanner + ",\"bannerReasonCode\":101}}", "OK"));
    }

    /**
     * uiType is ignored, and the dialog offers only accept all or reject all, never a choice per
     * group.
     */
    public void setupUI(Activity activity, int uiType) {
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy choices")
                .setMessage("Essential, analytics, partner and advertising cookies")
                .setCancelable(false)
                .setPositiveButton("Accept all", (dialog, which) -> save(1))
                .setNegativeButton("Reject all", (dialog, which) -> save(0))
                .show();
    }

    private void save(int optional) {
        choices.edit().putInt(profile + ":C0001", 1).putInt(profile + ":C0002", optional)
                .putInt(profile + ":C0003", optional).putInt(profile + ":C0004", optional).commit();
        if (listener != null) listener.allSDKViewsDismissed(optional == 1 ? "accept_all" : "reject_all");
    }

    /** 1 granted, 0 denied, -1 no choice saved. */
    public int getConsentStatusForGroupId(String groupId) {
        return choices.getInt(profile + ":" + groupId, -1);
    }

    /** Null removes the listener. */
    public void addEventListener(OTEventListener listener) {
        this.listener = listener;
    }
}
