/*
 * Shows Facebook Audience Network ads for one AdSource inside a parent view and relays their
 * events to the ProviderListener. Type 5 yields a banner AdView whose height comes from a
 * dimension resource. Other types inflate a NativeAdLayout that stays invisible until a NativeAd
 * loads. Each native load creates a new NativeAd while the old one waits in previousNativeAd: a
 * successful load destroys the old ad, and a failed one falls back to it. Load and error events
 * are also passed to AdSourceManager.
 */
package com.solnevel.android.ad.ads;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.solnevel.android.ad.AdSourceManager;
import com.solnevel.android.ad.R;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdProvider extends AdProvider {

  private NativeAdLayout nativeAdLayout;
  private NativeAd nativeAd;
  /**
   * The ad kept from before the current load. It is destroyed on a successful load and restored as
   * nativeAd on an error.
   */
  private NativeAd previousNativeAd;
  private AdView bannerAdView;
  /**
   * Set by createAdView. It supplies the context for every later load and for AdOptionsView.
   */
  private ViewGroup parentView;

  /**
   * Read by onAdLoaded, which ignores loads that arrive after onDestroy.
   */
  private boolean destroyed = false;

  @Override
  public Pair<View, FrameLayout.LayoutParams> createAdView(ViewGroup parent) {
    if (adSource == null) {
      throw new RuntimeException("AdSource cannot be null.");
    }

    parentView = parent;

    View adView;
    FrameLayout.LayoutParams layoutParams = null;
    if (adSource.getType() == 5) {
      bannerAdView = new AdView(parentView.getContext(),
          adSource.getSourceApiId(),
          AdSize.BANNER_HEIGHT_50);
      bannerAdView.setAdListener(adListener);
      bannerAdView.loadAd();

      adView = bannerAdView;
      // The banner is full width, and its height is the nad_banner_height dimension in pixels.
      // Native layouts return null params instead.
      layoutParams = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          parentView.getContext().getResources().getDimensionPixelSize(R.dimen.nad_banner_height));

    } else {
      nativeAdLayout = inflateNativeLayout(adSource.getType());
      nativeAdLayout.setVisibility(View.INVISIBLE);
      adView = nativeAdLayout;

      loadNativeAd();
    }

    return new Pair<>(adView, layoutParams);
  }

  @Override
  public void reload() {
    // The banner loads once, at creation; for it reload only logs.
    if (adSource.getType() == 5) {
      Timber.d("The Banner FAN Ad does not support Reload.");
    } else {
      loadNativeAd();
    }
  }

  private void loadNativeAd() {
    // A new request is made only when no ad exists or nativeAd.isAdLoaded() is true. Otherwise the
    // call is dropped.
    if (nativeAd != null && !nativeAd.isAdLoaded()) {
      Timber.d("The previous FAN Native Ad loading is not finished. Just wait...");
      return;
    }

    Timber.d("FAN Native Ad is starting to load...");

    // Example: ad A is loaded and bound. A reload sets previous to A and nativeAd to a new ad B.
    // If B loads, A is destroyed. If B errors, B is destroyed and A is restored, so the check
    // above sees a loaded ad and the next reload goes ahead.
    previousNativeAd = nativeAd;
    // Each load creates a fresh NativeAd, with adListener attached before the request call.
    nativeAd = new NativeAd(parentView.getContext(), adSource.getSourceApiId());
    nativeAd.setAdListener(adListener);
    nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
  }

  /**
   * Types 1 and 11 share the card layout; any other type not listed gives null.
   */
  private NativeAdLayout inflateNativeLayout(int adType) {
    switch (adType) {
      case 1:
      case 11:
        return (NativeAdLayout) LayoutInflater.from(parentView.getContext())
            .inflate(R.layout.nad_fan_card, parentView, false);

      case 2:
        return (NativeAdLayout) LayoutInflater.from(parentView.getContext())
            .inflate(R.layout.nad_fan_campaign, parentView, false);

      case 3:
        return (NativeAdLayout) LayoutInflater.from(parentView.getContext())
            .inflate(R.layout.nad_fan_property, parentView, false);

      case 4:
        return (NativeAdLayout) LayoutInflater.from(parentView.getContext())
            .inflate(R.layout.nad_fan_buysell, parentView, false);

      case 7:
        return (NativeAdLayout) LayoutInflater.from(parentView.getContext())
            .inflate(R.layout.nad_fan_popup, parentView, false);

      case 13:
        return (NativeAdLayout) LayoutInflater.from(parentView.getContext())
            .inflate(R.layout.nad_fan_news, parentView, false);
    }
    return null;
  }

  /**
   * Binds whatever nativeAd holds. onAdLoaded calls it only after the previous ad has been
   * destroyed.
   */
  private void bindNativeAd() {
    NativeAdLayout adView = nativeAdLayout;
    adView.setVisibility(View.VISIBLE);

    LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
    TextView headlineView = adView.findViewById(R.id.native_ad_title);
    TextView ctaButton = adView.findViewById(R.id.native_ad_call_to_action);
    TextView advertiserName = adView.findViewById(R.id.native_ad_body);
    MediaView adIconView = adView.findViewById(R.id.native_ad_icon);
    MediaView adMediaView = adView.findViewById(R.id.native_ad_media);

    // The headline, call-to-action, media and icon views are made clickable; the body text is not.
    List<View> clickableViews = new ArrayList<>();
    if (headlineView != null) {
      headlineView.setText(nativeAd.getAdHeadline());
      clickableViews.add(headlineView);
    }
    if (advertiserName != null) {
      advertiserName.setText(nativeAd.getAdBodyText());
    }
    if (ctaButton != null) {
      // INVISIBLE keeps the button's space, so the layout does not shift when
      // nativeAd.hasCallToAction() is false.
      ctaButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
      ctaButton.setText(nativeAd.getAdCallToAction());
      clickableViews.add(ctaButton);
    }
    if (adChoicesContainer != null) {
      // The container is cleared first so that rebinding after a reload does not stack
      // AdOptionsView instances.
      adChoicesContainer.removeAllViews();
      AdOptionsView adOptionsView = new AdOptionsView(parentView.getContext(), nativeAd, adView);
      adChoicesContainer.addView(adOptionsView);
    }
    if (adMediaView != null) {
      clickableViews.add(adMediaView);
    }
    if (adIconView != null) {
      clickableViews.add(adIconView);
    }

    // The overload is chosen by whether the layout has a media view. adIconView may be null in
    // either call.
    if (adMediaView != null) {
      nativeAd.registerViewForInteraction(adView, adMediaView, adIconView, clickableViews);
    } else {
      nativeAd.registerViewForInteraction(adView, adIconView, clickableViews);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    destroyed = true;

    // Each ad's views are unregistered before that ad is destroyed.
    if (nativeAd != null) {
      nativeAd.unregisterView();
      nativeAd.destroy();
      nativeAd = null;
    }
    destroyPreviousAd();
    if (bannerAdView != null) {
      bannerAdView.destroy();
    }
  }

  private void destroyPreviousAd() {
    if (previousNativeAd != null) {
      previousNativeAd.unregisterView();
      previousNativeAd.destroy();
      previousNativeAd = null;
    }
  }

  /**
   * One listener is shared by the banner and every NativeAd. onError uses the ad argument to tell
   * the current native ad from the others.
   */
  private NativeAdListener adListener = new NativeAdListener() {
    @Override
    public void onError(com.facebook.ads.Ad ad, AdError error) {
      // Ad error callback
      Timber.d("FAN Ad is failed to load. Source=%d, Key=%s, Type=%d, Error=%d, Message=%s",
          adSource.getSource(), adSource.getSourceApiId(), adSource.getType(),
          error.getErrorCode(), error.getErrorMessage());

      AdSourceManager.onFacebookAdError(error);

      // An error from the banner or from a replaced ad leaves nativeAd unchanged; only the
      // listener is told.
      if (nativeAd != null && ad == nativeAd) {
        nativeAd.destroy();
        nativeAd = previousNativeAd;
        previousNativeAd = null;
      }

      if (listener != null) {
        listener.onAdFailed();
      }
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
      // A load that arrives after onDestroy is ignored: no binding, no recording and no listener
      // call.
      if (destroyed) {
        return;
      }

      Timber.d("FAN Ad is loaded.");
      // Runs on every successful load, whether banner or native.
      AdSourceManager.recordFacebookAdRequest(parentView.getContext());
      destroyPreviousAd();

      // Banner loads (type 5) reach this same callback but skip binding and only notify the
      // listener.
      if (adSource.getType() == 1
          || adSource.getType() == 11
          || adSource.getType() == 2
          || adSource.getType() == 4
          || adSource.getType() == 3
          || adSource.getType() == 7
          || adSource.getType() == 13) {
        bindNativeAd();
      }

      if (listener != null) {
        listener.onAdLoaded();
      }
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
      Timber.d("FAN Ad is clicked.");
      if (listener != null) {
        listener.onAdClicked();
      }
    }

    @Override
    public void onMediaDownloaded(com.facebook.ads.Ad ad) {
    }

    @Override
    public void onLoggingImpression(com.facebook.ads.Ad ad) {
      // Ad impression logged callback
    }
  };

  /**
   * Accepts the same type set as AdMobProvider.isSupported.
   */
  public static boolean isSupported(int adType) {
    return (adType >= 1 && adType <= 5) || adType == 7 || adType == 11 || adType == 13;
  }
}
