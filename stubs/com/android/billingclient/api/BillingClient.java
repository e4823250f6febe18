/*
 * Stand-in for Play Billing 1.x (not served by the registry): no Play Store is reached. It
 * connects at once and answers from StandInStore, which holds nothing unless a test's own call
 * puts something there: no products, no purchases, and a purchase attempt answers "cancelled".
 * Answers come on the main thread, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;

        private BillingResponse() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike the library, whose build() throws IllegalArgumentException when no purchases
         * listener was set, this stub builds without one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * This stub never calls onBillingServiceDisconnected, while the library does when its service
     * connection drops.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This and the later calls ignore ready, while the library answers SERVICE_DISCONNECTED when
     * the client is not connected.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : StandInStore.offered) {
            if (params.getSkusList().contains(details.getSku()) && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, found));
    }

    /** Completes only a purchase a test has queued for this product; any other attempt is cancelled. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = StandInStore.queued.remove(params.getSku());
        if (purchase == null) {
            main.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        } else {
            StandInStore.owned.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase)));
        }
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : StandInStore.owned) {
            if (skuType.equals(StandInStore.typeOf(purchase.getSku()))) {
                found.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, found);
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        boolean owned = StandInStore.owned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        main.post(() -> consumeListener.onConsumeResponse(owned ? BillingResponse.OK : BillingResponse.ITEM_UNAVAILABLE, purchaseToken));
    }
}
