/*
 * Wraps a Play Billing client. connect starts the service connection and maps the outcome onto a
 * RetryListener. query then lists the owned subscriptions and reports through a ProgressListener
 * how many match the current account id. connect has to succeed first, because a client that isn't
 * connected can't return OK to the query.
 */
package com.allabex.mobilesdk.payments;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import app.billing.ProgressListener;
import app.billing.RetryListener;
import app.config.AuthConfig;
import app.logging.Logger;

/**
 * The Play Billing client behind the session check: it connects, then counts the account's owned
 * subscriptions.
 */
public class PaymentsManager {
    private final BillingClient billingClient;
    /**
     * Null means no filter, so every owned subscription counts.
     */
    private String accountId;

    public PaymentsManager(Activity activity, AuthConfig config) {
        // Purchase updates are only logged with their response code; the Billing library needs
        // enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(activity)
                .setListener((result, purchases) -> Logger.debug("Purchases updated: " + result.getResponseCode()))
                .enablePendingPurchases()
                .build();
    }

    public void connect(Activity activity, RetryListener listener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onSetupFinished();
                } else {
                    listener.onSetupFailed(result.getResponseCode());
                }
            }

            @Override public void onBillingServiceDisconnected() {
                // A lost connection is also reported as a setup failure, so a listener can get
                // onSetupFailed after onSetupFinished.
                listener.onSetupFailed(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            }
        });
    }

    /**
     * Reports how many owned subscriptions belong to the account set by setAccountId, or all of
     * them while none is set.
     */
    public void query(ProgressListener listener) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
        billingClient.queryPurchasesAsync(params, (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onQueryFailed(result.getResponseCode());
                return;
            }
            int count = 0;
            for (Purchase purchase : purchases) {
                // For example, with account id a and purchases whose account identifiers are a, b
                // and absent, the count is 1; with no account id set it is 3.
                if (accountId == null || (purchase.getAccountIdentifiers() != null
                        && accountId.equals(purchase.getAccountIdentifiers().getObfuscatedAccountId()))) {
                    count++;
                }
            }
            listener.onQueryResult(count);
        });
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
