/*
 * Wraps a Play Billing ProductDetails with display fields (title, subtitle, recommended flag) and
 * works out prices and periods from it. The static helpers take a ProductDetails and branch on its
 * product type. One-time products read the one-time offer. Subscriptions scan every offer's
 * pricing phases in list order and return the first phase with the wanted recurrence mode. The
 * instance getters pass the stored details to those helpers, so setProductDetails must run before
 * any price or period getter.
 */
package com.allabex.mobilesdk.payments.model;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

public class JagexProduct {
    private String productId;
    /**
     * Source of every price and period; if it is null, the instance price getters throw
     * NullPointerException when the helper calls getProductType on it.
     */
    private ProductDetails productDetails;
    private String title;
    private String subtitle;
    private boolean recommended;
    private boolean available;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Joins title and subtitle with one space, e.g. "Gold" and "12 months" give "Gold 12 months";
     * a null part shows up as the text "null".
     */
    public String getFullProductName() {
        return getTitle() + " " + getSubtitle();
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public boolean isAvailable() {
        return available;
    }

    // Recurrence mode 2 marks a finite (introductory / trial) phase, 1 the regular infinite one.
    public static String getIntroductoryPrice(ProductDetails productDetails) {
        // Returns the formatted price of the first finite-recurring phase found; one-time products
        // have no such phase and get the string "NULL", not a null reference.
        if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            return "NULL";
        } else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
            // Offers are checked in list order and phases in order within each offer, so when
            // several offers exist, the first offer that has a finite phase decides the result.
            for (ProductDetails.SubscriptionOfferDetails sub : offerDetailsList) {
                List<ProductDetails.PricingPhase> pricingPhaseList = sub.getPricingPhases().getPricingPhaseList();
                for (ProductDetails.PricingPhase phase : pricingPhaseList) {
                    if (phase.getRecurrenceMode() == ProductDetails.RecurrenceMode.FINITE_RECURRING) {
                        return phase.getFormattedPrice();
                    }
                }
            }
        }

        // Reached for subscriptions with no finite phase, and for any product type other than
        // INAPP or SUBS.
        return "NULL";
    }

    /**
     * The regular price comes from the one-time offer for INAPP or from the first
     * infinite-recurring phase for SUBS, as display text already formatted by the library.
     */
    public static String getPrice(ProductDetails productDetails) {
        if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            return productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        } else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
            for (ProductDetails.SubscriptionOfferDetails sub : offerDetailsList) {
                List<ProductDetails.PricingPhase> pricingPhaseList = sub.getPricingPhases().getPricingPhaseList();
                for (ProductDetails.PricingPhase phase : pricingPhaseList) {
                    // Phases with the non-recurring mode match neither this check nor the finite
                    // one, so a subscription made only of such phases yields "NULL".
                    if (phase.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                        return phase.getFormattedPrice();
                    }
                }
            }
        }

        return "NULL";
    }

    /**
     * Picks the same offer or phase as getPrice, so the currency code always belongs to the price
     * that getPrice shows.
     */
    public static String getPriceCurrencyCode(ProductDetails productDetails) {
        if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            return productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        } else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
            for (ProductDetails.SubscriptionOfferDetails sub : offerDetailsList) {
                List<ProductDetails.PricingPhase> pricingPhaseList = sub.getPricingPhases().getPricingPhaseList();
                for (ProductDetails.PricingPhase phase : pricingPhaseList) {
                    if (phase.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                        return phase.getPriceCurrencyCode();
                    }
                }
            }
        }

        return "NULL";
    }

    /**
     * Each instance getter hands the stored productDetails to its static twin.
     */
    public String getIntroductoryPrice() {
        return getIntroductoryPrice(productDetails);
    }

    public String getPrice() {
        return getPrice(productDetails);
    }

    public String getPriceCurrencyCode() {
        return getPriceCurrencyCode(productDetails);
    }

    /**
     * Same phase search as getIntroductoryPrice, but numeric; 0 comes back both when no finite
     * phase exists and when that phase itself costs nothing.
     */
    public static long getIntroductoryPriceAmountMicros(ProductDetails productDetails) {
        if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            return 0;
        } else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
            for (ProductDetails.SubscriptionOfferDetails sub : offerDetailsList) {
                List<ProductDetails.PricingPhase> pricingPhaseList = sub.getPricingPhases().getPricingPhaseList();
                for (ProductDetails.PricingPhase phase : pricingPhaseList) {
                    if (phase.getRecurrenceMode() == ProductDetails.RecurrenceMode.FINITE_RECURRING) {
                        return phase.getPriceAmountMicros();
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Same selection as getPrice, but in micros: divide by 1,000,000 to get the amount, e.g.
     * 4990000 is 4.99 in the currency from getPriceCurrencyCode.
     */
    public static long getPriceAmountMicros(ProductDetails productDetails) {
        if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            return productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
        } else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
            for (ProductDetails.SubscriptionOfferDetails sub : offerDetailsList) {
                List<ProductDetails.PricingPhase> pricingPhaseList = sub.getPricingPhases().getPricingPhaseList();
                for (ProductDetails.PricingPhase phase : pricingPhaseList) {
                    if (phase.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                        return phase.getPriceAmountMicros();
                    }
                }
            }
        }

        return 0;
    }

    public long getIntroductoryPriceAmountMicros() {
        return getIntroductoryPriceAmountMicros(productDetails);
    }

    public long getPriceAmountMicros() {
        return getPriceAmountMicros(productDetails);
    }

    /**
     * Billing period of the regular phase, as the ISO 8601 duration string the library returns,
     * e.g. "P1M" for monthly; one-time products get "NULL".
     */
    public static String getSubscriptionPeriod(ProductDetails productDetails) {
        if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            return "NULL";
        } else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
            for (ProductDetails.SubscriptionOfferDetails sub : offerDetailsList) {
                List<ProductDetails.PricingPhase> pricingPhaseList = sub.getPricingPhases().getPricingPhaseList();
                for (ProductDetails.PricingPhase phase : pricingPhaseList) {
                    if (phase.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                        return phase.getBillingPeriod();
                    }
                }
            }
        }
        return "NULL";
    }

    /**
     * Reads the same finite-recurring phase as getIntroductoryPrice without checking its price, so
     * the period of a paid introductory phase is returned as well as a free one.
     */
    public static String getFreeTrialPeriod(ProductDetails productDetails) {
        if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            return "NULL";
        } else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
            for (ProductDetails.SubscriptionOfferDetails sub : offerDetailsList) {
                List<ProductDetails.PricingPhase> pricingPhaseList = sub.getPricingPhases().getPricingPhaseList();
                for (ProductDetails.PricingPhase phase : pricingPhaseList) {
                    if (phase.getRecurrenceMode() == ProductDetails.RecurrenceMode.FINITE_RECURRING) {
                        return phase.getBillingPeriod();
                    }
                }
            }
        }
        return "NULL";
    }

    public String getFreeTrialPeriod() {
        return getFreeTrialPeriod(productDetails);
    }
}
