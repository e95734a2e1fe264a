/*
 * Drives a single in-app product purchase through the Play billing client for the app's native
 * side. initFromData stores the order and product ids from a JSON string in a shared singleton.
 * connect builds the client and, once setup succeeds, checks owned purchases through
 * PurchaseQueryListener, which calls back into onPurchaseResult. An owned copy is consumed and the
 * product is then bought again; otherwise the purchase flow starts directly. Finished purchases
 * arrive in purchasesListener, are stored with the order id and are reported over MainActivity's
 * method channel. setActivity must run before connect, because both the client and the purchase
 * screen use the stored activity.
 */
package app.billing;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.valratia.main.MainActivity;
import com.valratia.main.NativeCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager implements PurchaseCallback {
    /**
     * Set from the billing client's state callbacks and read through isReady. It is true only
     * after a setup that returned OK, until the service disconnects.
     */
    public boolean connected;
    public BillingClient billingClient;
    public Activity activity;
    public String productId;
    public String orderId;

    public static BillingManager instance;
    /**
     * Built once, on the first initFromData call, and shared by every queryPurchases call; it asks
     * only for one-time in-app products.
     */
    public static QueryPurchasesParams inAppQueryParams;

    /**
     * Receives the results of purchase flows started by launchPurchaseFlow. A non-OK code, such as
     * a user cancel, or a null list is ignored, so nothing is stored or reported.
     */
    public PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    };

    public BillingManager() {
        connected = false;
    }

    /**
     * Expects _data shaped like {"order_id":"a1","product_id":"p1"}; both keys are required by
     * getString.
     */
    public static BillingManager initFromData(String _data, Activity _activity) {
        if (inAppQueryParams == null) {
            inAppQueryParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        }

        // On first use the singleton is assigned before parsing. A parse failure then returns null
        // but leaves a half-set instance, which later calls reuse.
        if (instance == null) {
            instance = new BillingManager();
            try {
                JSONObject json = new JSONObject(_data);
                instance.setOrderId(json.getString("order_id"));
                instance.setProductId2(json.getString("product_id"));
                instance.setActivity(_activity);
                return instance;
            } catch (Exception e) {
                return null;
            }
        }

        // Later calls overwrite the shared instance's fields, and errors are swallowed. If only
        // product_id is missing, the order id is already replaced while the product id and
        // activity keep their old values.
        try {
            JSONObject json = new JSONObject(_data);
            instance.setOrderId(json.getString("order_id"));
            instance.setProductId2(json.getString("product_id"));
            instance.setActivity(_activity);
        } catch (Exception e) {
        }

        return instance;
    }

    @Override
    public void onPurchaseResult(boolean shouldPurchase, String data, boolean shouldReservePurchase) {
        if (shouldPurchase) {
            this.launchPurchaseFlow();
            return;
        }
        this.consumeProduct(data, true);
    }

    /**
     * Always requests the owned-purchase check once setup finishes.
     */
    public void connect() {
        this.startConnection2(true);

    }

    /**
     * Despite its name, _productId must be purchase JSON holding a purchaseToken key, such as a
     * queried purchase's original JSON. Null or unparsable input returns without consuming or
     * launching anything.
     */
    public void consumeProduct(String _productId, final boolean _launch) {
        if (_productId == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(_productId);
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(json.getString("purchaseToken"))
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // Only a successful consume clears the saved purchase data, because putString
                    // with a null value removes the key.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        PrefsStore.getInstance(activity).saveString("PURCHASE_PRODUCT_DATA", null);
                        if (_launch) {
                            launchPurchaseFlow();
                        }
                    } else {
                        // A failed consume still starts a new purchase when _launch is true.
                        if (_launch) {
                            launchPurchaseFlow();
                        }
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        } catch (JSONException e) {
        }
    }

    /**
     * Any exception is swallowed and no callback follows, including a NullPointerException when
     * connect has not yet built billingClient.
     */
    public void queryPurchases(String sku) {
        try {
            billingClient.queryPurchasesAsync(
                    inAppQueryParams,
                    new PurchaseQueryListener(sku, this));
        } catch (Exception e){

        }
    }

    /**
     * Each call builds a fresh client from the current activity and replaces billingClient, so
     * setActivity must come first. enablePendingPurchases lets the library accept purchases that
     * complete later.
     */
    public void startConnection2(final boolean _startIap) {
        billingClient = BillingClient.newBuilder(this.activity)
                .setListener(this.purchasesListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    connected = true;
                    // productId is read when setup finishes, so it holds the value most recently
                    // set by initFromData.
                    if (_startIap) {
                        queryPurchases(productId);
                    }
                }
            }
        });
    }

    /**
     * Looks up details for productId and, if the store knows it, opens the purchase screen on the
     * stored activity. The result comes back through purchasesListener.
     */
    public void launchPurchaseFlow() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .setProductId(productId)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult response, List<ProductDetails> list) {

                        // The response code is not checked. An empty list, for example for an
                        // unknown product id, shows a localized toast whose text comes from
                        // NativeCall instead.
                        if (list.size() > 0) {
                            ProductDetails productDetails = list.get(0);
                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                            productDetailsParamsList.add(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build()
                            );

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();

                            billingClient.launchBillingFlow(activity, billingFlowParams);
                        } else {
                            Toast.makeText(activity, NativeCall.JNIGetLangText("pay_invaild_product_id"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

    }

    /**
     * Adds this manager's orderId to the purchase's JSON and saves it under PURCHASE_PRODUCT_DATA
     * whatever the purchase state, so a pending purchase is kept too. Only a PURCHASED one is sent
     * to the Flutter side as notifyPurchase, and any exception is swallowed.
     */
    public void handlePurchase(Purchase purchase) {
        try {
            JSONObject data = new JSONObject(purchase.getOriginalJson());

            data.put("order_id", this.orderId);
            PrefsStore.getInstance(activity).saveString("PURCHASE_PRODUCT_DATA", data.toString());
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                MainActivity.callingMethodChannel.invokeMethod("notifyPurchase", data.toString());
            }
        } catch (Exception e) {
        }
    }

    public boolean isReady() {
        return this.connected;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setProductId2(String productIdOverride) {
        this.productId = productIdOverride;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
