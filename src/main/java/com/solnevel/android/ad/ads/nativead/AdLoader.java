/*
 * Fetches one ad for an AdSource and reports the result through a NativeAdListener. load first
 * cancels earlier work, then either uses the first ad already attached to the source, deciding
 * synchronously from its validity and time window, or asks the ad API on an IO thread and handles
 * the answer on the main thread. subscription, nativeAd, adSource and loading describe the current
 * request, and cancel resets all of them. setListener must come before load, because the
 * attached-ad path calls the listener before load returns.
 */
package com.solnevel.android.ad.ads.nativead;

import com.solnevel.android.restfulapi.ad.api.AdApiRx;
import com.solnevel.android.restfulapi.ad.model.AdSource;
import com.solnevel.android.restfulapi.ad.model.Advertising;
import com.solnevel.living.base.network.ApiClient;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AdLoader {

    /**
     * Marks a server answer that isn't a valid ad, so handleError can tell it apart from a request
     * failure.
     */
    private static class AdException extends RuntimeException {}

    private AdApiRx adApi;
    private Subscription subscription;
    private AdSource adSource;
    private NativeAd nativeAd;
    private NativeAdListener listener;
    /**
     * True only while an API request is in flight.
     */
    private boolean loading;

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public NativeAdListener getListener() {
        return this.listener;
    }

    public void load(AdSource adSource) {
        if (adSource == null) {
            return;
        }
        // Unsubscribes any pending request first, so its callbacks can't arrive after the new load
        // begins.
        cancel();
        this.adSource = new AdSource(adSource);
        if (this.adSource.getProperties() != null
                && this.adSource.getProperties().getAdList() != null
                && !this.adSource.getProperties().getAdList().isEmpty()) {
            // Use the ads already attached to the source
            List<Advertising> items = this.adSource.getProperties().getAdList();
            // Only the first attached ad is considered; the rest of the list is ignored.
            Advertising advertising = items.get(0);
            // A negative code means the ad can be shown
            int errorCode = 0;
            long ts = System.currentTimeMillis();
            // Resulting codes: 0 for an invalid ad or an end before its start, 4 for a valid ad
            // outside its window, -1 to show it. Example: start 1000 and end 2000 show at now
            // 1500, but give 4 at now 2000, since the end is exclusive.
            if (advertising.isValid()
                    && advertising.getEndTime() >= advertising.getStartTime()) {
                if (ts >= advertising.getStartTime() && ts < advertising.getEndTime()) {
                    errorCode = -1;
                } else {
                    errorCode = 4;
                }
            }
            if (errorCode >= 0) {
                if (listener != null) {
                    // nativeAd is null here because cancel cleared it above.
                    listener.onAdFailed(nativeAd, errorCode);
                }
            } else {
                nativeAd = new NativeAd(advertising);
                nativeAd.setAdSource(this.adSource);
                if (listener != null) {
                    listener.onAdLoaded(nativeAd);
                }
            }
        } else {
            if (adApi == null) {
                adApi = ApiClient.create(AdApiRx.class);
            }
            // Only this path sets loading, and handleAdvertising, handleError or cancel clears it.
            loading = true;
            // Keyed by the source's API id; the callbacks run on the main thread, where the
            // listener works with views.
            subscription = adApi.loadAd(adSource.getSourceApiId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(advertising -> handleAdvertising(advertising), error -> handleError(error));
        }
    }

    private void handleAdvertising(Advertising advertising) {
        loading = false;
        if (!advertising.isValid()) {
            // RxJava passes an exception thrown from the success callback on to the error
            // callback, so this ends in handleError with code 0.
            throw new AdException();
        }
        nativeAd = new NativeAd(advertising);
        nativeAd.setAdSource(adSource);
        if (listener != null) {
            listener.onAdLoaded(nativeAd);
        }
    }

    private void handleError(Throwable error) {
        loading = false;
        // Code 2 for any request failure, 0 when the server's ad was invalid.
        int errorCode = 2;
        if (error instanceof AdException) {
            errorCode = 0;
        }
        if (listener != null) {
            listener.onAdFailed(nativeAd, errorCode);
        }
    }

    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        // Clearing loading here lets reload start again right after a cancel.
        nativeAd = null;
        adSource = null;
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }
}
