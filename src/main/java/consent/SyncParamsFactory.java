/*
 * Builds SDK start params. With a profile, they ask the SDK to create and sync a profile keyed by
 * the subject identifier and authorized with the raw token.
 */
package consent;

import com.onetrust.otpublishers.headless.Public.DataModel.OTProfileSyncParams;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;

abstract class SyncParamsFactory {
    static OTSdkParams buildSyncParams(IdentityProfile profile) {
        OTProfileSyncParams profileSyncParams = OTProfileSyncParams.OTProfileSyncParamsBuilder.newInstance()
                .setIdentifier(profile.getIdentifier())
                .setSyncProfile("true")
                .setSyncProfileAuth(profile.getSyncAuth())
                .build();
        return OTSdkParams.SdkParamsBuilder.newInstance()
                .shouldCreateProfile("true")
                .setProfileSyncParams(profileSyncParams)
                .build();
    }

    /**
     * Used when no profile is available; the builder's defaults request no profile creation or
     * sync.
     */
    static OTSdkParams buildDefaultParams() {
        return OTSdkParams.SdkParamsBuilder.newInstance().build();
    }
}
