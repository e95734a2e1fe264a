// Stand-in for Play Billing's BillingResult (served only as an AAR).
package com.android.billingclient.api;

/**
 * Carries no debug message, unlike the library's.
 */
public final class BillingResult {

    public final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
