/*
 * Wraps a billing client for buying and consuming the ad-free products and reports everything to
 * one BillingCallback. The constructor starts the connection; when setup succeeds the purchases
 * already owned, in-app and subscription, go to onPurchasesUpdated, the same path that
 * purchase-flow results take through this class's PurchasesUpdatedListener. connectionState
 * records the last setup code and returns to -1 on disconnect; reconnecting needs an explicit
 * connect().
 */
package com.solnevel.android.usercenter.adfree;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Play Billing for the ad-free screens. It connects when made (and again on connect()); once
 * connected it hands the purchases the user owns to onPurchasesUpdated, as it does the result of a
 * purchase flow. Granting anything is left to the server's verification of a purchase.
 */
public class AdFreeBillingHelper implements PurchasesUpdatedListener {

    public interface BillingCallback {
        void onSetupFinished();

        void onPurchasesUpdated(int error, List<Purchase> purchases);

        void onPurchaseError(int error);

        void onConsumed(String purchaseToken, int error);

        void onQueryPurchases(int errorCode, List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingCallback callback;
    private final BillingClient billingClient;
    // -1 until the first setup ends, then the setup's response code (0 = connected)
    private int connectionState = -1;

    public AdFreeBillingHelper(Activity activity, BillingCallback callback) {
        this.activity = activity;
        this.callback = callback;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        connect();
    }

    public void connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                connectionState = responseCode;
                // Called for any response code, before the owned purchases are reported.
                callback.onSetupFinished();
                if (responseCode == BillingClient.BillingResponse.OK) {
                    callback.onPurchasesUpdated(responseCode, ownedPurchases());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectionState = -1;
            }
        });
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void querySkuDetailsAsync(String type, List<String> skuIds, SkuDetailsResponseListener listener) {
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuIds).setType(type).build(), listener);
    }

    public void launchPurchaseFlow(String skuId, String type) {
        int responseCode = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSku(skuId).setType(type).build());
        if (responseCode != BillingClient.BillingResponse.OK) {
            // Only an immediate refusal arrives here; the flow's outcome comes later through
            // onPurchasesUpdated.
            callback.onPurchaseError(responseCode);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Callers never receive null: a null list becomes an empty one.
        callback.onPurchasesUpdated(responseCode, purchases == null ? new ArrayList<>() : purchases);
    }

    public void refreshPurchaseHistory() {
        // Reports OK whatever the queries returned; a type whose query failed just adds nothing.
        callback.onQueryPurchases(BillingClient.BillingResponse.OK, ownedPurchases());
    }

    public void consumePurchase(String purchaseToken) {
        // The listener gives the response code first, while the callback takes the token first.
        billingClient.consumeAsync(purchaseToken, (responseCode, token) -> callback.onConsumed(token, responseCode));
    }

    public void dispose() {
        billingClient.endConnection();
    }

    private List<Purchase> ownedPurchases() {
        // queryPurchases answers synchronously, and the results of both product types are merged
        // into one list.
        List<Purchase> purchases = new ArrayList<>();
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(type);
            if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
                purchases.addAll(result.getPurchasesList());
            }
        }
        return purchases;
    }
}
