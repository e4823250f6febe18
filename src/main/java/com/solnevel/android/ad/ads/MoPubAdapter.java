/*
 * Wraps MoPub ads behind AdProvider and shows a banner for ad source type 5, or otherwise a static
 * native ad bound into a layout chosen by type. createAdView either builds and loads the banner,
 * or inflates a hidden native container and calls loadNativeAd. loadNativeAd creates a single
 * MoPubNative loader on first use, with a renderer whose ViewBinder matches the inflated layout,
 * and reuses it for later requests. nativeListener then swaps each new ad into the container. The
 * loading flag, the current and previous ads and the destroyed flag are shared by the loader
 * callbacks, reload and onDestroy, and createAdView must run first.
 */
package com.solnevel.android.ad.ads;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.solnevel.android.ad.R;

import java.util.EnumSet;

import app.log.Logger;

public class MoPubAdapter extends AdProvider {
    /**
     * Set by onDestroy so that an ad arriving after teardown is not rendered.
     */
    private boolean destroyed = false;

    /**
     * True from the start of a request until either loader callback runs; loadNativeAd uses it to
     * allow only one request at a time.
     */
    private boolean loading = false;

    /**
     * Banner load, failure and click events are forwarded to the shared listener; expand and
     * collapse are ignored.
     */
    private MoPubView.BannerAdListener bannerListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(MoPubView moPubView) {
            Logger.log("MoPub Ad is loaded.");
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
            Logger.log("MoPub Ad is failed to load. Source=%d, Key=%s, Type=%d, Error=%s", adSource.getSource(), adSource.getSourceApiId(), adSource.getType(), moPubErrorCode.toString());
            if (listener != null) {
                listener.onAdFailed();
            }
        }

        @Override
        public void onBannerClicked(MoPubView moPubView) {
            Logger.log("MoPub Ad is clicked.");
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {

        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {

        }
    };

    private MoPubNative.MoPubNativeNetworkListener nativeListener = new MoPubNative.MoPubNativeNetworkListener() {
        @Override
        public void onNativeLoad(NativeAd nativeAd) {
            // Cleared before the destroyed check, so the flag is reset even when the ad is
            // discarded.
            loading = false;

            if (destroyed) {
                return;
            }

            Logger.log("MoPub Ad is loaded.");
            // Detaches the previous ad from the shared container before it is destroyed and the
            // new ad is rendered into the same views.
            if (previousNativeAd != null) {
                previousNativeAd.clear(nativeContainer);
            }

            destroyPreviousNativeAd();
            currentNativeAd = nativeAd;

            // Clicks on the new ad reach the shared listener through nativeEventListener. Both
            // prepare and renderAdView target the one container created in createAdView.
            nativeAd.setMoPubNativeEventListener(nativeEventListener);
            nativeAd.prepare(nativeContainer);
            nativeAd.renderAdView(nativeContainer);

            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onNativeFail(NativeErrorCode nativeErrorCode) {
            Logger.log("MoPub Ad is failed to load. Source=%d, Key=%s, Type=%d, Error=%s", adSource.getSource(), adSource.getSourceApiId(), adSource.getType(), nativeErrorCode.toString());
            // Only the flag is reset; currentNativeAd and previousNativeAd are left as they were,
            // so the shown ad remains.
            loading = false;
            if (listener != null) {
                listener.onAdFailed();
            }
        }
    };

    /**
     * Only clicks are forwarded; impressions are ignored.
     */
    private NativeAd.MoPubNativeEventListener nativeEventListener = new NativeAd.MoPubNativeEventListener() {
        @Override
        public void onImpression(View view) {

        }

        @Override
        public void onClick(View view) {
            Logger.log("MoPub Ad is clicked.");
            if (listener != null) {
                listener.onAdClicked();
            }
        }
    };

    /** MoPub 의 BannerView */
    private MoPubView bannerView;

    /** 네이티브 광고를 렌더링하기 위한 컨테이너 뷰 */
    private View nativeContainer;

    /** NativeAd */
    private NativeAd currentNativeAd;

    /** 네이티브 광고 로딩 */
    private MoPubNative nativeLoader;
    /**
     * Built once together with the loader and reused for every request.
     */
    private RequestParameters requestParameters;

    /**
     * The ad that was shown when the latest request began; it is destroyed once a new ad loads.
     */
    private NativeAd previousNativeAd;

    private ViewGroup parentView;

    @Override
    public Pair<View, FrameLayout.LayoutParams> createAdView(ViewGroup parentView) {
        if (adSource == null) {
            throw new RuntimeException("AdSource cannot be null.");
        }

        this.parentView = parentView;

        Pair<View, FrameLayout.LayoutParams> pair;

        if (adSource.getType() == 5) {
            bannerView = new MoPubView(this.parentView.getContext());
            bannerView.setBannerAdListener(bannerListener);
            bannerView.setAdUnitId(adSource.getSourceApiId());
            bannerView.loadAd();

            // The banner spans the parent's width at the banner height dimension. Unlike the
            // InMobi banner, it is returned without being added to parentView here.
            pair = new Pair<>(bannerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                this.parentView.getContext().getResources().getDimensionPixelSize(R.dimen.nad_banner_height))
            );
        }

        else {
            nativeContainer = inflateLayout(adSource.getType());
            nativeContainer.setVisibility(View.INVISIBLE);

            pair = new Pair<>(nativeContainer, null);

            // 네이티브 광고를 로딩한다.
            loadNativeAd();
        }

        return pair;
    }

    private void loadNativeAd() {
        // 로딩중인지 확인한다.
        if (nativeLoader != null && loading) {
            Logger.log("The previous MoPub Native Ad loading is not finished. Just wait...");
            return;
        }

        Logger.log("MoPub native Ad is starting to load...");

        // The shown ad moves to previousNativeAd. If the request fails, both fields point at that
        // same ad until a later load succeeds and destroys it.
        previousNativeAd = currentNativeAd;
        loading = true;

        // The loader, its renderer and the request parameters are built only once, for the type at
        // that moment, and later reloads reuse them.
        if (nativeLoader == null) {
            nativeLoader = new MoPubNative(parentView.getContext(), adSource.getSourceApiId(), nativeListener);

            // The binder names the same layout that inflateLayout used for this type, since the
            // renderer fills view ids within that layout.
            ViewBinder viewBinder = createViewBinder(adSource.getType());
            MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            nativeLoader.registerAdRenderer(adRenderer);

            // Requests every asset that any of the binders use; each layout binds only its own
            // subset.
            EnumSet<RequestParameters.NativeAdAsset> assets = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE
            );

            requestParameters = new RequestParameters.Builder()
                .desiredAssets(assets)
                .build();
        }

        nativeLoader.makeRequest(requestParameters);
    }

    @Override
    public void reload() {
        // Banners have no reload path; only native ads request a new ad.
        if (adSource.getType() == 5) {
            Logger.log("The Banner MoPub Ad do not support Reload.");
        }

        else {
            // 네이티브 광고를 로딩한다.
            loadNativeAd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set before anything is released, so any late load callback returns early.
        destroyed = true;

        destroyPreviousNativeAd();

        if (currentNativeAd != null) {
            currentNativeAd.destroy();
        }

        if (nativeLoader != null) {
            nativeLoader.destroy();
        }

        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    private void destroyPreviousNativeAd() {
        if (previousNativeAd != null) {
            previousNativeAd.destroy();
            previousNativeAd = null;
        }
    }

    /**
     * Returns null for types without a layout. Only 1, 2, 3, 7 and 11 have one, and these plus
     * banner type 5 are the types isSupportedType accepts.
     */
    private View inflateLayout(int type) {
        View view = null;

        switch (type) {
            case 1:
            case 11:
                view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.nad_mopub_card, parentView, false);
                break;

            case 7:
                view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.nad_mopub_popup, parentView, false);
                break;

            case 2:
                view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.nad_mopub_campaign, parentView, false);
                break;

            case 3:
                view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.nad_mopub_property, parentView, false);
                break;
        }

        return view;
    }

    /**
     * 광고마다 광고 템플릿 레이아웃의 구성이 다르기 때문에 ViewBinder를 사용해서 각 뷰를 적절하게 할당해야 한다.
     */
    private ViewBinder createViewBinder(int type) {
        // Types 1 and 11 bind an icon and body text, while types 7, 2 and 3 bind a main image
        // instead. All of them bind the title, call-to-action and privacy icon. Other types get
        // null.
        ViewBinder viewBinder = null;

        switch (type) {
            case 1:
            case 11:
                viewBinder = new ViewBinder.Builder(R.layout.nad_mopub_card)
                        .iconImageId(R.id.native_ad_icon)
                        .titleId(R.id.native_ad_title)
                        .textId(R.id.native_ad_body)
                        .callToActionId(R.id.native_ad_call_to_action)
                        .privacyInformationIconImageId(R.id.ad_choices)
                        .build();
                break;

            case 7:
                viewBinder = new ViewBinder.Builder(R.layout.nad_mopub_popup)
                        .mainImageId(R.id.native_ad_image)
                        .titleId(R.id.native_ad_title)
                        .callToActionId(R.id.native_ad_call_to_action)
                        .privacyInformationIconImageId(R.id.ad_choices)
                        .build();
                break;

            case 2:
                viewBinder = new ViewBinder.Builder(R.layout.nad_mopub_campaign)
                        .mainImageId(R.id.native_ad_image)
                        .titleId(R.id.native_ad_title)
                        .callToActionId(R.id.native_ad_call_to_action)
                        .privacyInformationIconImageId(R.id.ad_choices)
                        .build();
                break;

            case 3:
                viewBinder = new ViewBinder.Builder(R.layout.nad_mopub_property)
                        .mainImageId(R.id.native_ad_image)
                        .titleId(R.id.native_ad_title)
                        .callToActionId(R.id.native_ad_call_to_action)
                        .privacyInformationIconImageId(R.id.ad_choices)
                        .build();
                break;
        }

        return viewBinder;
    }

    /**
     * Accepts 1, 2, 3, 5, 7 and 11, matching the banner type and the cases handled by
     * inflateLayout and createViewBinder.
     */
    public static boolean isSupportedType(int type) {
        return type == 1
                || type == 5
                || type == 2
                || type == 3
                || type == 7
                || type == 11
        ;
    }
}
