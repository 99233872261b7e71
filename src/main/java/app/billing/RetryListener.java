/*
 * PaymentsManager.connect calls onSetupFinished on an OK response and otherwise onSetupFailed with
 * the response code.
 */
package app.billing;

/**
 * Outcome of connecting to the billing service.
 */
public interface RetryListener {
    void onSetupFailed(int status);
    void onSetupFinished();
}
