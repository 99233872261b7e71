// Stand-in for the consent platform SDK's start parameters (see OTPublishersHeadlessSDK).
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTSdkParams {
    private final OTProfileSyncParams profileSyncParams;

    private OTSdkParams(OTProfileSyncParams profileSyncParams) {
        this.profileSyncParams = profileSyncParams;
    }

    /** Null when the start has no profile sync. */
    public OTProfileSyncParams getProfileSyncParams() {
        return profileSyncParams;
    }

    public static class SdkParamsBuilder {
        private OTProfileSyncParams profileSyncParams;

        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        /** The stand-in makes a profile for every identifier it is given. */
        public SdkParamsBuilder shouldCreateProfile(String createProfile) {
            return this;
        }

        public SdkParamsBuilder setProfileSyncParams(OTProfileSyncParams profileSyncParams) {
            this.profileSyncParams = profileSyncParams;
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams(profileSyncParams);
        }
    }
}
