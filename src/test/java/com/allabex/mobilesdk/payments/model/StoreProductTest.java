/*
 * Builds real ProductDetails from Play Billing JSON. It checks how the product wrapper derives
 * prices, periods and names, once for a one-time product and once for a subscription with a trial
 * phase. ProductDetails has no public constructor, so details reaches its String constructor by
 * reflection.
 */
package com.allabex.mobilesdk.payments.model;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.ProductDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class StoreProductTest {
    private static ProductDetails details(String json) throws Exception {
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        // Without setAccessible, newInstance would throw IllegalAccessException on the non-public
        // constructor.
        constructor.setAccessible(true);
        return constructor.newInstance(json);
    }

    private static JagexProduct product(String json) throws Exception {
        JagexProduct product = new JagexProduct();
        product.setProductDetails(details(json));
        return product;
    }

    @Test public void oneTimeProductHasOnlyAPrice() throws Exception {
        JagexProduct product = product("{\"productId\":\"gold\",\"type\":\"inapp\",\"title\":\"Gold\",\"name\":\"Gold\","
                + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"€4.99\",\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"EUR\"}}");
        assertEquals("€4.99", product.getPrice());
        assertEquals("EUR", product.getPriceCurrencyCode());
        assertEquals(4990000L, product.getPriceAmountMicros());
        // An absent intro price, trial or period comes back as the text NULL, not as a Java null.
        assertEquals("NULL", product.getIntroductoryPrice());
        assertEquals("NULL", product.getFreeTrialPeriod());
        assertEquals("NULL", JagexProduct.getSubscriptionPeriod(product.getProductDetails()));
        product.setTitle("Gold");
        product.setSubtitle("Monthly");
        // The full name joins the title and the subtitle with one space.
        assertEquals("Gold Monthly", product.getFullProductName());
    }

    @Test public void subscriptionSplitsTrialAndRecurringPhases() throws Exception {
        JagexProduct product = product("{\"productId\":\"member\",\"type\":\"subs\",\"title\":\"Member\",\"name\":\"Member\","
                + "\"subscriptionOfferDetails\":[{\"offerIdToken\":\"offer\",\"basePlanId\":\"monthly\",\"offerTags\":[],\"pricingPhases\":["
                + "{\"formattedPrice\":\"Free\",\"priceAmountMicros\":0,\"priceCurrencyCode\":\"EUR\",\"billingPeriod\":\"P1W\",\"billingCycleCount\":1,\"recurrenceMode\":2},"
                + "{\"formattedPrice\":\"€9.99\",\"priceAmountMicros\":9990000,\"priceCurrencyCode\":\"EUR\",\"billingPeriod\":\"P1M\",\"billingCycleCount\":0,\"recurrenceMode\":1}]}]}");
        // The price comes from the second phase, which recurs without end (recurrenceMode 1), not
        // from the free one-week phase.
        assertEquals("€9.99", product.getPrice());
        assertEquals("EUR", product.getPriceCurrencyCode());
        assertEquals(9990000L, product.getPriceAmountMicros());
        assertEquals("P1M", JagexProduct.getSubscriptionPeriod(product.getProductDetails()));
        // The finite free phase (recurrenceMode 2, one cycle) supplies the introductory price, its
        // 0 micros and the P1W trial period.
        assertEquals("Free", product.getIntroductoryPrice());
        assertEquals(0L, product.getIntroductoryPriceAmountMicros());
        assertEquals("P1W", product.getFreeTrialPeriod());
    }
}
