// Stand-in for Play Billing's BillingClient (served only as an AAR) and for the store behind it.
// The store answers unpaid: it connects, owns no purchases, gives product details for any
// well-formed product id, and its purchase flow ends USER_CANCELED. Only a test's own call to
// addOwnedPurchase or approveNextPurchase makes a purchase. Every answer comes on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Purchases the store's account owns and has not consumed. */
    public static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    /** Set by a test: the next purchase flow is paid for. */
    public static volatile boolean nextPurchaseApproved = false;

    public final Context context;
    public final PurchasesUpdatedListener listener;
    public final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Public here; the library's BillingClient is abstract and made only through newBuilder.
     */
    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Purchase addOwnedPurchase(String productId, String packageName) {
        Purchase purchase = newPurchase(productId, packageName);
        owned.add(purchase);
        return purchase;
    }

    public static void approveNextPurchase() {
        nextPurchaseApproved = true;
    }

    public static Purchase newPurchase(String productId, String packageName) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("productIds", new JSONArray().put(productId))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1);
            return new Purchase(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Play's rule for product ids: a lowercase letter or digit, then those, '_' or '.'. */
    public static boolean isWellFormedProductId(String productId) {
        return productId != null && productId.matches("[a-z0-9][a-z0-9_.]*");
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Always answers OK and never calls onBillingServiceDisconnected, while the library's can
     * report errors and lost connections.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // Only INAPP queries see owned purchases, so a SUBS query is always empty here, while the
        // library's returns owned subscriptions.
        List<Purchase> list = ProductType.INAPP.equals(params.productType) ? new ArrayList<>(owned) : new ArrayList<>();
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken) && owned.remove(purchase)) {
                code = BillingResponseCode.OK;
            }
        }
        BillingResult result = new BillingResult(code);
        main.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (isWellFormedProductId(product.productId)) {
                details.add(new ProductDetails(product.productId, product.productType));
            }
        }
        main.post(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.productDetailsParamsList.isEmpty()) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (nextPurchaseApproved) {
            nextPurchaseApproved = false;
            Purchase purchase = addOwnedPurchase(productId, context.getPackageName());
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(purchase)));
        } else {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        public final Context context;
        public PurchasesUpdatedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build() never asks for it; the library's build() throws unless pending
         * purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }
}
