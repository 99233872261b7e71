/*
 * A single-method interface, so a method reference such as a list's add can serve as the callback.
 */
package consent;

public interface ConsentCallback {
    /**
     * Called once a consent request ends; granted is the advertising consent.
     */
    void onConsent(boolean granted);
}
