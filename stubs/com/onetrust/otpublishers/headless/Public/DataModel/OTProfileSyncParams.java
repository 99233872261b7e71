// Stand-in for the consent platform SDK's profile sync parameters (see OTPublishersHeadlessSDK).
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTProfileSyncParams {
    private final String identifier;

    private OTProfileSyncParams(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public static class OTProfileSyncParamsBuilder {
        private String identifier;

        public static OTProfileSyncParamsBuilder newInstance() {
            return new OTProfileSyncParamsBuilder();
        }

        public OTProfileSyncParamsBuilder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        /** The stand-in keeps profiles on the device alone, so sync settings are not kept. */
        public OTProfileSyncParamsBuilder setSyncProfile(String syncProfile) {
            return this;
        }

        public OTProfileSyncParamsBuilder setSyncProfileAuth(String syncProfileAuth) {
            return this;
        }

        public OTProfileSyncParams build() {
            return new OTProfileSyncParams(identifier);
        }
    }
}
