package consent;

import com.onetrust.otpublishers.headless.Public.OTEventListener;

/**
 * The CMP's event listener, of which only allSDKViewsDismissed is used.
 */
public abstract class DismissListener extends OTEventListener {
}
