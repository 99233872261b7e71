// Stand-in for the consent platform SDK's start callback (see OTPublishersHeadlessSDK).
package com.onetrust.otpublishers.headless.Public;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

public interface OTCallback {
    void onSuccess(OTResponse response);
    void onFailure(OTResponse response);
}
