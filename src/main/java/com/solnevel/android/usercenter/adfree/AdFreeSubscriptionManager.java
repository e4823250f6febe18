/*
 * Keeps a local, file-backed record of auto-renew purchases so code can ask whether a billing
 * purchase is already known. The list is read once from a private app file when the singleton is
 * first requested. Each addPurchase appends to the list in memory and rewrites the whole file.
 * Each entry stores only the product id and order id of the purchase.
 */
package com.solnevel.android.usercenter.adfree;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.solnevel.living.base.SolnevelApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdFreeSubscriptionManager {

    private List<InternalPurchase> purchases;

    private static AdFreeSubscriptionManager instance;

    /**
     * Created lazily on the first call, and the file is read inside that first call.
     */
    public static AdFreeSubscriptionManager getInstance() {
        if (instance == null) {
            instance = new AdFreeSubscriptionManager();
        }
        return instance;
    }

    private AdFreeSubscriptionManager() {
        try {
            InputStream inStream;
            ObjectInputStream objectInputStream;

            inStream = SolnevelApplication.getInstance().openFileInput("user_center_ad_free_subscriptions.dat");
            objectInputStream = new ObjectInputStream(inStream);

            //noinspection unchecked
            purchases = (List<InternalPurchase>)objectInputStream.readObject();

            inStream.close();
            objectInputStream.close();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();

            // A missing file, a stream error or an unknown stored class all start from an empty
            // list, so lookups return false instead of failing.
            purchases = new ArrayList<>();
        } catch (IOException ie) {
            ie.printStackTrace();

            purchases = new ArrayList<>();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

            purchases = new ArrayList<>();
        }
    }

    public boolean hasPurchase(Purchase billingPurchase) {

        // Scans the list in order and returns true at the first matching entry.
        for (InternalPurchase purchase: this.purchases) {
            if (purchase.matches(billingPurchase)) return true;
        }
        return false;
    }

    public void addPurchase(Purchase billingPurchase) {

        // The entry is added in memory first, so hasPurchase counts it even if writing the file
        // below fails.
        this.purchases.add(new InternalPurchase(billingPurchase));

        try {
            OutputStream outStream;
            ObjectOutputStream objectOutputStream;

            // MODE_PRIVATE replaces the existing file, so the full list is written every time.
            outStream = SolnevelApplication.getInstance().openFileOutput("user_center_ad_free_subscriptions.dat", Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(outStream);

            objectOutputStream.writeObject(this.purchases);

            objectOutputStream.close();
            outStream.close();

        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();

        } catch (IOException ie) {
            ie.printStackTrace();
        }

    }

    private static class InternalPurchase implements Serializable {

        /**
         * A fixed serialVersionUID keeps files written earlier readable as long as the fields stay
         * compatible.
         */
        private static final long serialVersionUID = 2375250775889965380L;

        private String productId;
        private String orderId;

        public InternalPurchase(Purchase billingPurchase) {
            this.productId = billingPurchase.getSku();
            this.orderId = billingPurchase.getOrderId();
        }

        public boolean matches(Purchase billingPurchase) {
            if (!productId.equals(billingPurchase.getSku())) return false;

            final String otherOrderId = billingPurchase.getOrderId();

            // The stored order id only needs to be a prefix: stored "abc" matches an incoming
            // "abc" or "abc-1", but not "ab".
            return otherOrderId.startsWith(orderId);
        }
    }

}
