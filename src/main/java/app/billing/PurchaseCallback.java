/*
 * Receives the outcome of an owned-purchase check; BillingManager implements it.
 */
package app.billing;

public interface PurchaseCallback {
    public void onPurchaseResult(boolean shouldPurchase, String data, boolean shouldReservePurchase);
}
