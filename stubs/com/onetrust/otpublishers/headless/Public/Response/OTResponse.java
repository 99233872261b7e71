// Stand-in for the consent platform SDK's start result (see OTPublishersHeadlessSDK).
package com.onetrust.otpublishers.headless.Public.Response;

/**
 * Holds the data and message an OTCallback receives, both fixed at construction.
 */
public class OTResponse {
    private final String responseData;
    private final String responseMessage;

    public OTResponse(String responseData, String responseMessage) {
        this.responseData = responseData;
        this.responseMessage = responseMessage;
    }

    public String getResponseData() {
        return responseData;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
