/*
 * Container view that loads one ad from an AdSource and falls back through its backup sources when
 * loading fails. loadAd builds the source list, primary first and then backups, and creates a
 * provider for the first entry. adLoadListener advances through the list on failure; when the list
 * runs out or the next source is unsupported, it hides the view and notifies. After a success with
 * a refresh interval set, the provider is switched to refreshListener, which reschedules a reload
 * after each result. The view observes its context's lifecycle and forwards pause, resume and
 * destroy to the current provider.
 */
package com.solnevel.android.ad;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnevel.android.ad.ads.AdMobProvider;
import com.solnevel.android.ad.ads.AdProvider;
import com.solnevel.android.ad.ads.FacebookAdProvider;
import com.solnevel.android.ad.ads.InMobiAdapter;
import com.solnevel.android.ad.ads.MoPubAdapter;
import com.solnevel.android.ad.ads.NativeAdProvider;
import com.solnevel.android.restfulapi.ad.model.AdBackupSource;
import com.solnevel.android.restfulapi.ad.model.AdSource;
import com.solnevel.living.base.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger;

public class SolnevelAdView extends FrameLayout implements LifecycleObserver {
    /**
     * Refresh interval in milliseconds, taken from the source's seconds × 1000; 0 means no
     * refresh.
     */
    private int refreshIntervalMs = 0;
    private AdProvider currentAd;
    private boolean visibleBeforeAdLoaded = false;
    private boolean destroyedByAdAdapter = false;
    /**
     * Set by the first supported loadAd; a second call throws.
     */
    private boolean loadRequested = false;

    public boolean isLoadRequested() {
        return loadRequested;
    }

    public interface OnAdClickListener {
        public void onAdClick(SolnevelAdView ad);
    }

    public interface OnAdFailedToLoadListener {
        public void onAdFailedToLoad(SolnevelAdView ad);
    }

    public interface OnAdLoadedListener {
        public void onAdLoaded(SolnevelAdView ad);
    }

    /**
     * Handles the first load and the fallback chain.
     */
    private AdProvider.ProviderListener adLoadListener = new AdProvider.ProviderListener() {
        @Override
        public void onAdFailed() {
            // 如果遭遇錯誤，試下一個
            adSourceIndex += 1;

            // The bounds check comes before get; an unsupported backup ends the chain instead of
            // being skipped. With [primary, b1, b2], a primary failure moves the index to 1 and
            // creates b1; if b1 were unsupported, the view is hidden and b2 is never tried.
            if (adSourceIndex < adSourceList.size() && AdConfigHelper.isSupported(adSourceList.get(adSourceIndex))) {
                currentAd = createAd(adSourceList.get(adSourceIndex));
            } else {
                setVisibility(GONE);

                if (adFailedToLoadListener != null) {
                    adFailedToLoadListener.onAdFailedToLoad(SolnevelAdView.this);
                }
            }
        }

        @Override
        public void onAdLoaded() {
            if (refreshIntervalMs > 0) {
                // After the first success, reload results go to refreshListener, so a failed
                // reload neither advances the fallback chain nor hides the view.
                currentAd.setListener(refreshListener);
                // The first reload is scheduled one interval after the load.
                postDelayed(refreshRunnable, refreshIntervalMs);
            }

            setVisibility(VISIBLE);

            if (adLoadedListener != null) {
                adLoadedListener.onAdLoaded(SolnevelAdView.this);
            }
        }

        @Override
        public void onAdClicked() {
            if (adClickListener != null) {
                adClickListener.onAdClick(SolnevelAdView.this);
            }
        }
    };
    private OnAdLoadedListener adLoadedListener;
    private OnAdFailedToLoadListener adFailedToLoadListener;

    /**
     * Every reload result, success or failure, schedules the next reload, so the cycle continues
     * one interval after each outcome.
     */
    private AdProvider.ProviderListener refreshListener = new AdProvider.ProviderListener() {

        @Override
        public void onAdFailed() {
            postDelayed(refreshRunnable, refreshIntervalMs);
        }

        @Override
        public void onAdLoaded() {
            postDelayed(refreshRunnable, refreshIntervalMs);
        }

        @Override
        public void onAdClicked() {
            if (adClickListener != null) {
                adClickListener.onAdClick(SolnevelAdView.this);
            }
        }

    };
    private OnAdClickListener adClickListener;
    private List<AdSource> adSourceList;
    private int adSourceIndex;
    private AdSource adSource;

    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            // Reloads whichever provider in the list loaded successfully.
            SolnevelAdView.this.currentAd.reload();
        }
    };

    // Class Construction
    public SolnevelAdView(Context context) {
        this(context, null);
    }

    public SolnevelAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SolnevelAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The lifecycle owner is looked for on the context itself, then one level down on its base
        // context.
        LifecycleOwner lifecycleOwner = null;

        if (context instanceof LifecycleOwner) {
            lifecycleOwner = (LifecycleOwner) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();

            if (baseContext instanceof LifecycleOwner) {
                lifecycleOwner = (LifecycleOwner) baseContext;
            }
        }

        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(this);
        } else if (CommonUtils.isLogShown()) {
            // Without a lifecycle owner, this throws only when CommonUtils.isLogShown() is true;
            // otherwise the view works without lifecycle forwarding.
            throw new RuntimeException("The context of NesitaAdView does not implement LifecycleOwner.");
        }

        setBackgroundColor(Color.WHITE);
    }

    public void loadAd(AdSource adSource) {
        // An unsupported source is ignored silently and leaves loadRequested false.
        if (!AdConfigHelper.isSupported(adSource)) {
            return;
        }

        if (loadRequested)
            throw new RuntimeException("SolnevelAdView can load Ad only once.");

        loadRequested = true;
        this.adSource = adSource;

        // Each level is null-checked; e.g. a refresh interval of 30 becomes 30000 ms.
        if (this.adSource.getProperties() != null && this.adSource.getProperties().getRefreshInterval() != null && this.adSource
                .getProperties().getRefreshInterval() > 0) {
            this.refreshIntervalMs = this.adSource.getProperties().getRefreshInterval() * 1000;
        }

        adSourceList = buildSourceList(adSource);
        // Hidden until a success unless visibleBeforeAdLoaded is set.
        setVisibility(visibleBeforeAdLoaded ? VISIBLE : GONE);
        adSourceIndex = 0;
        currentAd = createAd(adSourceList.get(adSourceIndex));
    }

    @Deprecated
    public void pause() {
        return;
    }

    @Deprecated
    public void resume() {
        return;
    }

    @Deprecated
    public void release() {
        return;
    }

    public void reloadAd() {
        // Does nothing when no source has been loaded or set.
        if (this.adSource == null) {
            return;
        }

        // Goes through loadAd, including its once-only rule.
        loadAd(this.adSource);
    }

    // 把指定的廣告種類載入
    private AdProvider createAd(AdSource adSource) {
        AdProvider ad = null;

        // Source numbers 1 to 5 each map to one provider class.
        switch (adSource.getSource()) {
            case 1:
                ad = new AdMobProvider();
                break;

            case 2:
                ad = new FacebookAdProvider();
                break;

            case 3:
                ad = new NativeAdProvider();
                break;

            case 4:
                ad = new InMobiAdapter();
                break;

            case 5:
                ad = new MoPubAdapter();
                break;

            default:
                break;
        }

        ad.setAdSource(adSource);
        ad.setListener(adLoadListener);
        ad.setHost(new AdProvider.ProviderHost() {
        });

        // The provider builds its view with this layout as the container.
        Pair<View, FrameLayout.LayoutParams> adPair = ad.createAdView(this);

        // The view is added only when the provider has not already attached it, since addView
        // rejects a child that has a parent; layout params are optional.
        if (adPair.first.getParent() == null) {
            if (adPair.second == null) {
                addView(adPair.first);
            } else {
                addView(adPair.first, adPair.second);
            }
        }

        return ad;
    }

    void setVisibleBeforeAdLoaded(boolean visibleBeforeAdLoaded) {
        this.visibleBeforeAdLoaded = visibleBeforeAdLoaded;
    }

    public void setDestroyedByAdAdapter(boolean destroyedByAdAdapter) {
        this.destroyedByAdAdapter = destroyedByAdAdapter;
    }

    public OnAdClickListener getOnAdClickListener() {
        return adClickListener;
    }

    public void setOnAdClickListener(OnAdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public OnAdFailedToLoadListener getOnAdFailedToLoadListener() {
        return adFailedToLoadListener;
    }

    public void setOnAdFailedToLoadListener(OnAdFailedToLoadListener adFailedToLoadListener) {
        this.adFailedToLoadListener = adFailedToLoadListener;
    }

    public OnAdLoadedListener getOnAdLoadedListener() {
        return adLoadedListener;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener adLoadedListener) {
        this.adLoadedListener = adLoadedListener;
    }

    public void setAdSource(AdSource adSource) {
        this.adSource = adSource;
    }

    public AdSource getAdSource() {
        return adSource;
    }

    private List<AdSource> buildSourceList(AdSource adSource) {
        // Copies are made into new AdSource objects. The primary keeps its properties, while
        // backups take source and API id from the backup, type from the primary, and no
        // properties.
        List<AdSource> adSourceList = new ArrayList<>();

        AdSource newAdSource = new AdSource();

        newAdSource.setSource(adSource.getSource());
        newAdSource.setSourceApiId(adSource.getSourceApiId());
        newAdSource.setType(adSource.getType());
        newAdSource.setProperties(adSource.getProperties());

        adSourceList.add(newAdSource);

        if (adSource.getBackupSources() != null) {
            for (AdBackupSource backupSource : adSource.getBackupSources()) {
                AdSource newBackupSource = new AdSource();

                newBackupSource.setSource(backupSource.getSource());
                newBackupSource.setSourceApiId(backupSource.getSourceApiId());
                newBackupSource.setType(adSource.getType());

                adSourceList.add(newBackupSource);
            }
        }

        return adSourceList;
    }

    void stopRefresh() {
        removeCallbacks(refreshRunnable);
    }

    void startRefresh() {
        // Only reschedules when an interval is configured.
        if (refreshIntervalMs > 0) {
            postDelayed(refreshRunnable, refreshIntervalMs);
        }
    }

    public void destroy() {
        Logger.log("SolnevelAdView destroy");

        // Refresh is cancelled before the provider is destroyed, so the pending callback cannot
        // reload a destroyed provider.
        stopRefresh();

        if (currentAd != null) {
            currentAd.onDestroy();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        // Only the provider is paused here; a pending refresh callback stays posted.
        Logger.log("SolnevelAdView pause");

        if (currentAd != null) {
            currentAd.onPause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        Logger.log("SolnevelAdView resume");

        if (currentAd != null) {
            currentAd.onResume();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        // The lifecycle destroy event runs the same cleanup as a manual destroy.
        destroy();
    }
}
