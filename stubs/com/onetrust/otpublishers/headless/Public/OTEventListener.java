// Stand-in for the consent platform SDK's event listener (see OTPublishersHeadlessSDK): the one event used.
package com.onetrust.otpublishers.headless.Public;

public abstract class OTEventListener {
    public abstract void allSDKViewsDismissed(String interactionType);
}
