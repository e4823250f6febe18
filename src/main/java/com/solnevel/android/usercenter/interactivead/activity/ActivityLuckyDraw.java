/*
 * Shows an interactive ad used as the lucky draw, keeping the ad in a static field so later visits
 * can show it without reloading. A first visit requests ad configs, picks a source, initialises
 * the ad SDK if needed and starts loading. The SDK listener then posts a LuckyDrawEvent, which
 * each registered instance handles on the main thread by showing the ad or closing. The activity
 * displays only a transparent loading view and finishes right after it shows the ad or learns that
 * the load failed.
 */
package com.solnevel.android.usercenter.interactivead.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.Callback;
import com.aiming.mdt.sdk.ad.interactivead.InteractiveAd;
import com.aiming.mdt.sdk.ad.interactivead.InteractiveAdListener;
import com.solnevel.android.ad.AdConfigHelper;
import com.solnevel.android.ad.AdSourceManager;
import com.solnevel.android.restfulapi.ad.api.AdApiRx;
import com.solnevel.android.restfulapi.ad.model.AdSource;
import com.solnevel.android.restfulapi.usercenter.api.UserCenterApiRx;
import com.solnevel.android.usercenter.interactivead.model.LuckyDrawEvent;
import com.solnevel.living.base.R;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.view.BaseActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class ActivityLuckyDraw extends BaseActivity {

    /**
     * Non-null from the moment a source is chosen until a load or init failure clears it, so a
     * non-null value that is not ready means a load is still running.
     */
    private static InteractiveAd interactiveAd = null;
    /**
     * Guards loadAd: while this is still subscribed, a new call returns without requesting configs
     * again.
     */
    private static Subscription configSubscription = null;

    public static void start(Context c) {
        c.startActivity(new Intent(c, ActivityLuckyDraw.class));
    }

    /**
     * Each registered instance receives this on the main thread; after the ad is shown, the lucky
     * draw request is sent and the screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLuckyDrawEvent(LuckyDrawEvent event) {
        if (event.isReady()) {
            dismissLoadings();
            interactiveAd.show(this);
            fetchLuckyDraw();
            finish();
        } else {
            dismissLoadings();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (interactiveAd == null) { // Not yet load the lucky draw?
            showTransparentLoading(); // Yes, just load without checking.
            loadAd(this);
        } else if (interactiveAd.isReady()) {
            // Already finished loading the lucky draw, just show it.
            interactiveAd.show(this);
            fetchLuckyDraw();
            finish();
        } else {
            // The lucky draw is not yet to be loaded, just wait and loading
            // it.
            showTransparentLoading();
        }

        // Registering after loadAd is in time, because config results reach the main thread only
        // after onCreate returns.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static void loadAd(final Context c) {
        // Make sure we do not load the ad when there is already in loading.
        if (configSubscription != null && !configSubscription.isUnsubscribed()) {
            return;
        }

        // The same "1" is passed to findFirstSource, so the chosen source comes from the configs
        // requested here.
        configSubscription = ApiClient.create(AdApiRx.class)
                .getModuleAdConfigs("interactivead",
                        "1", AdSourceManager.getAdTypes(c, 6),
                        null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ads -> {
                    loadAdWithConfig(c, ads);
                }, e -> {
                    onConfigError(e);
                });
    }

    private static void loadAdWithConfig(final Context c, List ads) {
        final AdSource selectedSource = AdConfigHelper.findFirstSource(ads,
                "interactivead", "1");
        // Example: a missing source, or one whose API id is empty, posts LuckyDrawEvent(false) at
        // once without touching the SDK.
        if (selectedSource == null || TextUtils.isEmpty(selectedSource.getSourceApiId())) {
            EventBus.getDefault().post(new LuckyDrawEvent(false));
        } else {
            interactiveAd = new InteractiveAd(c, selectedSource.getSourceApiId());
            interactiveAd.setListener(new InteractiveAdListener() {
                @Override
                public void onADReady() {
                    EventBus.getDefault().post(new LuckyDrawEvent(true));
                    Timber.d("Lucky draw is loaded.");
                }

                @Override
                public void onADClose() {

                }

                @Override
                public void onADFail(String s) {
                    // Clearing the field means the next visit begins a new load rather than
                    // waiting on a failed one.
                    EventBus.getDefault().post(new LuckyDrawEvent(false));
                    interactiveAd = null;
                    Timber.d("Lucky draw is failed to load.");
                }
            });

            // Initialise Adtiming first when it is not initialised yet.
            if (AdtAds.isInitialized()) {
                interactiveAd.loadAd(c);
                Timber.d("try to load lucky draw.");
            } else {
                // The ad is not loaded until the SDK reports a successful init; an init failure is
                // reported the same way as a load failure.
                AdtAds.init(c, c.getString(R.string.adtiming_key), new Callback() {
                    @Override
                    public void onSuccess() {
                        interactiveAd.loadAd(c);
                        Timber.d("try to load lucky draw.");
                    }

                    @Override
                    public void onError(String errorInfo) {
                        Timber.e("Adtiming init failed.");
                        EventBus.getDefault().post(new LuckyDrawEvent(false));
                        interactiveAd = null;
                    }
                });
            }
        }
        // Unsubscribing marks the config request as done, so loadAd's guard lets the next attempt
        // through.
        configSubscription.unsubscribe();
    }

    private static void onConfigError(Throwable e) {
        EventBus.getDefault().post(new LuckyDrawEvent(false));
        // Also releases loadAd's guard after a failed config request.
        configSubscription.unsubscribe();
        Timber.d("Cannot get the ad config");
    }

    /**
     * Called each time the ad is shown; its response and error handlers are empty, so neither
     * outcome changes anything here.
     */
    private void fetchLuckyDraw() {
        ApiClient.create(UserCenterApiRx.class)
                .getLuckDraw()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Void) -> onLuckyDrawLoaded(Void), (throwable) -> onLuckyDrawError(throwable));
    }

    private static void onLuckyDrawError(Throwable error) {

    }

    private static void onLuckyDrawLoaded(Void aVoid) {

    }
}
