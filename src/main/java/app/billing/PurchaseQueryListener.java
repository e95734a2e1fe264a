/*
 * Checks the owned in-app purchases returned by a query against one product id and tells its
 * callback whether to buy the product or handle the owned copy.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public class PurchaseQueryListener implements PurchasesResponseListener {
    public String sku;
    public PurchaseCallback callback;

    public PurchaseQueryListener(String _sku, PurchaseCallback _callback) {
        this.sku = _sku;
        this.callback = _callback;
    }

    /**
     * Product ids match case-insensitively. The first purchase containing sku is reported with its
     * original JSON, which ends the search. A non-OK result or no match falls through to a buy
     * request carrying sku itself, so an error code still asks to buy.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
            for(Purchase purchase : list){
                List<String> arrayList = purchase.getProducts();
                for(String str : arrayList) {
                    if (str.equalsIgnoreCase(this.sku)) {
                        this.callback.onPurchaseResult(false, purchase.getOriginalJson(), true);
                        return;
                    }
                }
            }
        }

        this.callback.onPurchaseResult(true, this.sku, false);
    }
}
