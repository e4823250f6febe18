/*
 * Shows AdMob ads for one AdSource inside a parent view and forwards their events to the
 * ProviderListener. createAdView builds a fixed-size view for types 5 and 1. For other types it
 * inflates a native layout and starts a native load through an AdLoader that is reused across
 * loads. A loaded native ad is bound into that layout, and the ad it replaces is destroyed only
 * when its successor arrives. Pause, resume and destroy are passed to whichever view was built.
 */
package com.solnevel.android.ad.ads;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.solnevel.android.ad.R;

import timber.log.Timber;

public class AdMobProvider extends AdProvider {

  /**
   * Inflated native layout. It stays INVISIBLE until the first native ad is bound.
   */
  private UnifiedNativeAdView nativeCardView;
  /**
   * The ad currently bound. It is null while a reload is in flight and is set again by
   * bindNativeAd.
   */
  private UnifiedNativeAd nativeAd;
  private AdView bannerView;
  private NativeExpressAdView expressBannerView;
  /**
   * The ad still on screen during a reload. It is destroyed when the next ad binds, or in
   * onDestroy.
   */
  private UnifiedNativeAd previousNativeAd;
  private AdLoader adLoader;
  /**
   * Saved by createAdView and used later for the context and as the inflation parent, so
   * createAdView must run before reload.
   */
  private ViewGroup parentView;
  /**
   * Set by onDestroy so that onNativeAdLoaded discards late ads.
   */
  private boolean destroyed = false;

  @Override
  public Pair<View, FrameLayout.LayoutParams> createAdView(ViewGroup parent) {
    // setAdSource must be called before this method.
    if (adSource == null) {
      throw new RuntimeException("AdSource cannot be null.");
    }

    parentView = parent;
    View adView;
    if (adSource.getType() == 5) {
      bannerView = new AdView(parentView.getContext());
      // AdSize takes width and height in dp, so this view is full width by 50 dp; the type 1 view
      // below is 104 dp high.
      bannerView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 50));
      bannerView.setAdUnitId(adSource.getSourceApiId());
      bannerView.setAdListener(adListener);
      bannerView.loadAd(new AdRequest.Builder().build());
      adView = bannerView;
    } else if (adSource.getType() == 1) {
      expressBannerView = new NativeExpressAdView(parentView.getContext());
      expressBannerView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 104));
      expressBannerView.setAdUnitId(adSource.getSourceApiId());
      expressBannerView.setAdListener(adListener);
      expressBannerView.loadAd(new AdRequest.Builder().build());
      adView = expressBannerView;
    } else {
      nativeCardView = inflateNativeLayout(adSource.getType());
      nativeCardView.setVisibility(View.INVISIBLE);
      adView = nativeCardView;
      loadNativeAd();
    }
    // The layout params are null, so sizing is left to the caller.
    return new Pair<>(adView, null);
  }

  @Override
  public void reload() {
    // Views of types 5 and 1 load once, at creation; for them reload only logs.
    if (adSource.getType() == 5 || adSource.getType() == 1) {
      Timber.d("The Banner and Card AdMob Ad do not support Reload.");
    } else {
      loadNativeAd();
    }
  }

  /**
   * A call made while the loader is busy is dropped, not queued. Example: ad A is bound; a reload
   * moves A to previousNativeAd and clears nativeAd. When B arrives, A is destroyed and B is
   * bound, so the layout never shows a destroyed ad.
   */
  private void loadNativeAd() {
    if (adLoader != null && adLoader.isLoading()) {
      Timber.d("The previous AdMob Native Ad loading is not finished. Just wait...");
      return;
    }

    Timber.d("AdMob native Ad is starting to load...");

    if (nativeAd != null) {
      previousNativeAd = nativeAd;
    }
    nativeAd = null;
    // The loader is built once and reused, so its callback and adListener stay attached across
    // reloads.
    if (adLoader == null) {
      adLoader = new AdLoader.Builder(parentView.getContext(), adSource.getSourceApiId())
          .forUnifiedNativeAd(ad -> {
            onNativeAdLoaded(ad);
          })
          .withAdListener(adListener)
          .build();
    }
    adLoader.loadAd(new AdRequest.Builder().build());
  }

  private void onNativeAdLoaded(UnifiedNativeAd ad) {
    // An ad that arrives after onDestroy is destroyed without being bound.
    if (!destroyed) {
      destroyPreviousAd();
      bindNativeAd(ad);
    } else {
      ad.destroy();
    }
  }

  /**
   * Each native type has its own layout. Any type not listed, including 1 and 5 (which
   * createAdView handles itself), gives null.
   */
  private UnifiedNativeAdView inflateNativeLayout(int adType) {
    UnifiedNativeAdView view = null;
    switch (adType) {
      case 2:
        view = (UnifiedNativeAdView) LayoutInflater.from(parentView.getContext())
            .inflate(R.layout.nad_admob_campaign, parentView, false);
        break;
      case 3:
        view = (UnifiedNativeAdView) LayoutInflater.from(parentView.getContext())
            .inflate(R.layout.nad_admob_property, parentView, false);
        break;
      case 4:
        view = (UnifiedNativeAdView) LayoutInflater.from(parentView.getContext())
            .inflate(R.layout.nad_admob_buysell, parentView, false);
        break;
      case 7:
        view = (UnifiedNativeAdView) LayoutInflater.from(parentView.getContext())
            .inflate(R.layout.nad_admob_popup, parentView, false);
        break;
      case 11:
        view = (UnifiedNativeAdView) LayoutInflater.from(parentView.getContext())
            .inflate(R.layout.nad_admob_card_native, parentView, false);
        break;
      case 13:
        view = (UnifiedNativeAdView) LayoutInflater.from(parentView.getContext())
            .inflate(R.layout.nad_admob_news, parentView, false);
        break;
    }
    return view;
  }

  private void bindNativeAd(UnifiedNativeAd nativeAd) {
    this.nativeAd = nativeAd;

    // Asset views missing from a layout are skipped, so a layout may leave out the title, call to
    // action, body or media view.
    UnifiedNativeAdView adView = nativeCardView;
    adView.setVisibility(View.VISIBLE);

    TextView headlineView = adView.findViewById(R.id.native_ad_title);
    TextView ctaButton = adView.findViewById(R.id.native_ad_call_to_action);
    TextView adBody = adView.findViewById(R.id.native_ad_body);
    MediaView adMedia = adView.findViewById(R.id.native_ad_media);

    if (headlineView != null) {
      headlineView.setText(nativeAd.getHeadline());
      adView.setHeadlineView(headlineView);
    }

    if (ctaButton != null) {
      ctaButton.setText(nativeAd.getCallToAction());
      adView.setCallToActionView(ctaButton);
    }

    if (adBody != null) {
      adBody.setText(nativeAd.getBody());
      adView.setBodyView(adBody);
    }

    if (adMedia != null) {
      adView.setMediaView(adMedia);
    }

    // setNativeAd comes last, after every asset view present has been assigned to the ad view.
    adView.setNativeAd(nativeAd);
  }

  @Override
  public void onPause() {
    // Only the two fixed-size views have pause and resume; the native layout needs neither.
    super.onPause();
    if (bannerView != null) {
      bannerView.pause();
    } else if (expressBannerView != null) {
      expressBannerView.pause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (bannerView != null) {
      bannerView.resume();
    } else if (expressBannerView != null) {
      expressBannerView.resume();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Set first, so an ad delivered after this point is destroyed in onNativeAdLoaded instead of
    // being bound.
    destroyed = true;

    // During a reload nativeAd is null, so the ad still shown sits in previousNativeAd and is
    // released here.
    destroyPreviousAd();

    if (nativeAd != null) {
      nativeAd.destroy();
      nativeAd = null;
    }
    if (bannerView != null) {
      bannerView.destroy();
    } else if (expressBannerView != null) {
      expressBannerView.destroy();
    } else if (nativeCardView != null) {
      nativeCardView.destroy();
    }
  }

  private void destroyPreviousAd() {
    if (previousNativeAd != null) {
      previousNativeAd.destroy();
      previousNativeAd = null;
    }
  }

  /**
   * Shared by both fixed-size views and by the AdLoader, so one set of callbacks covers every
   * type. onAdOpened is reported upward as a click.
   */
  private AdListener adListener = new AdListener() {

    @Override
    public void onAdFailedToLoad(int i) {
      Timber.d(
          "AdMob Ad is failed to load. Source=%d, Key=%s, Type=%d, Error code=%d",
          adSource.getSource(), adSource.getSourceApiId(), adSource.getType(), i);

      if (listener != null) {
        listener.onAdFailed();
      }
    }

    @Override
    public void onAdOpened() {
      Timber.d("AdMob Ad is clicked.");

      if (listener != null) {
        listener.onAdClicked();
      }
    }

    @Override
    public void onAdLoaded() {
      Timber.d("AdMob Ad is loaded.");

      if (listener != null) {
        listener.onAdLoaded();
      }
    }
  };

  /**
   * Accepts types 1 to 5, 7, 11 and 13, the same set createAdView and inflateNativeLayout handle.
   */
  public static boolean isSupported(int adType) {
    return (adType >= 1 && adType <= 5) || adType == 7 || adType == 11 || adType == 13;
  }
}
