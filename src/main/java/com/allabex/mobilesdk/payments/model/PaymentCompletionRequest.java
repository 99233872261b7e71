/*
 * Immutable holder pairing a purchase token with a payload of purchase data, signature and product
 * type. Every field is set once in a constructor and read only through getters.
 */
package com.allabex.mobilesdk.payments.model;

public class PaymentCompletionRequest {

    private final PaymentPayload payload;

    private final String purchaseToken;

    public PaymentCompletionRequest(PaymentPayload payload, String purchaseToken) {
        this.payload = payload;
        this.purchaseToken = purchaseToken;
    }

    public PaymentPayload getPayload() {
        return payload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PaymentPayload {

        private final String skuType;

        private final String purchaseData;

        private final String signature;

        /**
         * Argument order is data, signature, type, which differs from the field order; since all
         * three are Strings, a swapped call still compiles.
         */
        public PaymentPayload(String purchaseData, String signature, String skuType) {
            this.purchaseData = purchaseData;
            this.signature = signature;
            this.skuType = skuType;
        }

        /**
         * Returns the same field as getSkuType.
         */
        public String getProductType() {
            return skuType;
        }

        public String getPurchaseData() {
            return purchaseData;
        }

        public String getSignature() {
            return signature;
        }

        public String getSkuType() {
            return skuType;
        }
    }
}
