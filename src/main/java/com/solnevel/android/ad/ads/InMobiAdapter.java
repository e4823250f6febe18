/*
 * Wraps InMobi ads behind AdProvider and shows either a banner (ad source type 5) or a native ad
 * bound into a layout chosen by type. For banners, createAdView stores the parent, then builds,
 * attaches and loads an InMobiBanner. For native ads it inflates a hidden container, starts a load
 * and registers a layout listener. Native loads finish in nativeListener, which retires the
 * previous ad and renders into the container once the parent has a width, either at once or later
 * from onGlobalLayout. The current and previous ads and the rendered and destroyed flags are
 * shared by the callbacks, reload and onDestroy, and createAdView must run before any of them.
 */
package com.solnevel.android.ad.ads;

import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiNative;
import com.solnevel.android.ad.R;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.SepiaTransformation;
import com.solnevel.android.imageloader.transform.Transformation;

import java.util.Map;

import app.log.Logger;

public class InMobiAdapter extends AdProvider {
    /**
     * Set by onDestroy so that a native load finishing after teardown returns early instead of
     * rendering into released views.
     */
    private boolean destroyed = false;

    /**
     * Banner callbacks only forward load success or failure to the shared listener; the other
     * banner events are ignored.
     */
    private InMobiBanner.BannerAdListener bannerListener = new InMobiBanner.BannerAdListener() {
        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
            Logger.log("InMobi Banner Ad is loaded.");
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            // Logs the source, key, type and the ordinal of the status code before reporting the
            // failure.
            Logger.log("InMobi Banner Ad is failed to load. Source=%d, Key=%s, Type=%d, Error=%d, Message=%s", adSource.getSource(), adSource.getSourceApiId(), adSource.getType(), inMobiAdRequestStatus.getStatusCode().ordinal(), inMobiAdRequestStatus.getMessage());
            if (listener != null) {
                listener.onAdFailed();
            }
        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {

        }

        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {

        }

        @Override
        public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {

        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {

        }

        @Override
        public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {

        }
    };

    private InMobiNative.NativeAdListener nativeListener = new InMobiNative.NativeAdListener() {
        @Override
        public void onAdLoadSucceeded(InMobiNative inMobiNative) {
            if (destroyed) {
                return;
            }

            Logger.log("InMobi Native Ad is loaded.");
            // The older ad is destroyed only once a replacement has arrived, so the shown ad stays
            // valid until then. Clearing rendered lets the new ad be drawn into the same
            // container.
            destroyPreviousNativeAd();
            rendered = false;

            // These are the same types inflateLayout has native layouts for; any other type gets
            // no rendering here.
            switch (adSource.getType()) {
                case 1:
                case 11:
                case 7:
                case 2:
                case 3:
                case 4:
                case 13:
                    // 컨테이너 뷰의 크기가 정해진 경우에 렌더링을 시작한다.
                    // 컨테이너 뷰의 크기가 정해지지 않은 경우에는 ViewTreeObserver 에서 크기가 정해지는 시점에 렌더링을 수행한다.
                    if (parentView.getWidth() > 0 && !rendered) {
                        renderNativeAd();
                    }
                    break;
                default:
                    break;
            }

            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
            Logger.log("InMobi Native Ad is failed to load. Source=%d, Key=%s, Type=%d, Error=%d, Message=%s", adSource.getSource(), adSource.getSourceApiId(), adSource.getType(), inMobiAdRequestStatus.getStatusCode().ordinal(), inMobiAdRequestStatus.getMessage());
            // Only a failure of the newest request rolls back: the failed ad is destroyed and the
            // previous ad becomes current again. After a failed first load this leaves current
            // null, so loadNativeAd's in-flight check does not block the next attempt.
            if (inMobiNative == currentNativeAd) {
                inMobiNative.destroy();
                currentNativeAd = previousNativeAd;
                previousNativeAd = null;
            }
            if (listener != null) {
                listener.onAdFailed();
            }
        }

        @Override
        public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {

        }

        @Override
        public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {

        }

        @Override
        public void onAdFullScreenDismissed(InMobiNative inMobiNative) {

        }

        @Override
        public void onUserWillLeaveApplication(InMobiNative inMobiNative) {

        }

        @Override
        public void onAdImpressed(InMobiNative inMobiNative) {

        }

        @Override
        public void onAdClicked(InMobiNative inMobiNative) {
            Logger.log("InMobi Native Ad is clicked.");
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onMediaPlaybackComplete(InMobiNative inMobiNative) {

        }

        @Override
        public void onAdStatusChanged(InMobiNative inMobiNative) {

        }

        @Override
        public void onUserSkippedMedia(InMobiNative inMobiNative) {

        }
    };

    /** InMobi 의 BannerView */
    private InMobiBanner bannerView;

    /** 네이티브 광고를 렌더링하기 위한 컨테이너 뷰 */
    private View nativeContainer;

    /** InMobi 네이티브 광고 */
    private InMobiNative currentNativeAd;

    /**
     * The ad replaced by the latest request. It is kept alive until that request succeeds and is
     * then destroyed, or it is restored to current if the request fails.
     */
    private InMobiNative previousNativeAd;

    private ViewGroup parentView;

    /**
     * Held so that the same listener instance can be removed after the first render or on destroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * True once the current ad's views are bound; each successful load clears it, so each ad is
     * rendered once.
     */
    private boolean rendered;

    @Override
    public Pair<View, FrameLayout.LayoutParams> createAdView(ViewGroup parentView) {
        if (adSource == null) {
            throw new RuntimeException("AdSource cannot be null.");
        }

        this.parentView = parentView;

        Pair<View, FrameLayout.LayoutParams> pair;

        // Type 5 takes the banner path; every other type is treated as native.
        if (adSource.getType() == 5) {
            // An API key that is not a number becomes ad id 0 through parseAdId.
            bannerView = new InMobiBanner(this.parentView.getContext(), parseAdId(adSource.getSourceApiId()));
            bannerView.setListener(bannerListener);

            pair = new Pair<>(bannerView, new FrameLayout.LayoutParams(
                this.parentView.getContext().getResources().getDimensionPixelSize(R.dimen.nad_banner_width_of_inmobi),
                this.parentView.getContext().getResources().getDimensionPixelSize(R.dimen.nad_banner_height),
                Gravity.CENTER
            ));

            // The banner is attached here and loaded at once. Native containers are returned
            // unattached, with null layout params, for the caller to place.
            parentView.addView(pair.first, pair.second);
            bannerView.load();
        }

        else {
            nativeContainer = inflateLayout(adSource.getType());
            // Stays hidden until renderNativeAd fills it, so an empty template is never shown.
            nativeContainer.setVisibility(View.INVISIBLE);

            pair = new Pair<>(nativeContainer, null);

            // 네이티브 광고를 로딩한다.
            loadNativeAd();

            // 컨테이너 뷰의 크기가 정해진 후에 화면에 표시하기 위해서
            layoutListener = this::onGlobalLayout;
            // The ad may be ready before the parent has a size, or the other way round; this
            // listener covers the case where layout comes second.
            parentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        return pair;
    }

    private void onGlobalLayout() {
        // 컨테이너 뷰의 크기가 정해지면 네이티브 광고를 렌더링한다.
        final int width = parentView.getWidth();
        // Rendering needs a loaded ad, a measured parent and no render yet. The listener removes
        // itself after the first render, so later reloads render only from the load callback, and
        // only when the parent already has a width.
        if (currentNativeAd != null && currentNativeAd.isReady() && width > 0 && !rendered) {
            renderNativeAd();
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void reload() {
        // Banners have no reload path; only native ads request a new ad.
        if (adSource.getType() == 5) {
            Logger.log("The Banner InMobi Ad does not support Reload.");
        }

        else {
            // 네이티브 광고를 로딩한다.
            loadNativeAd();
        }
    }

    private void loadNativeAd() {
        // A current ad that is not yet ready means a request is still in flight, so at most one
        // native load runs at a time.
        if (currentNativeAd != null && !currentNativeAd.isReady()) {
            Logger.log("The previous InMobi Native Ad loading is not finished. Just wait...");
            return;
        }

        Logger.log("InMboi Native Ad is starting to load...");

        // The shown ad moves to previousNativeAd and stays there until the new load succeeds or
        // fails.
        previousNativeAd = currentNativeAd;

        currentNativeAd = new InMobiNative(parentView.getContext(), parseAdId(adSource.getSourceApiId()), nativeListener);
        currentNativeAd.load();
    }

    /**
     * Binds the current ad's assets into the container. Each view is looked up and null-checked
     * because the layouts for different types contain different subsets of these ids.
     */
    private void renderNativeAd() {
        if (rendered) {
            return;
        }

        nativeContainer.setVisibility(View.VISIBLE);

        // Title, call-to-action, icon and media share this handler, which reports the click to
        // InMobi and opens the landing page. The body text is not clickable.
        View.OnClickListener onClickListener = view -> onNativeAdClicked(view);

        TextView title = nativeContainer.findViewById(R.id.native_ad_title);
        TextView callToAction = nativeContainer.findViewById(R.id.native_ad_call_to_action);
        TextView body = nativeContainer.findViewById(R.id.native_ad_body);
        ImageView icon = nativeContainer.findViewById(R.id.native_ad_icon);
        FrameLayout media = nativeContainer.findViewById(R.id.native_ad_media);

        if (title != null) {
            title.setText(currentNativeAd.getAdTitle());
            title.setOnClickListener(onClickListener);
        }

        if (callToAction != null) {
            callToAction.setText(currentNativeAd.getAdCtaText());
            callToAction.setOnClickListener(onClickListener);
        }

        if (body != null) {
            body.setText(currentNativeAd.getAdDescription());
        }

        if (icon != null) {
            // The icon is loaded from its URL through the image loader with a sepia transformation
            // applied.
            ImageRequest.with(nativeContainer.getContext())
                    .url(currentNativeAd.getAdIconUrl())
                    .transition(new DefaultRequestListener())
                    .transform(new Transformation[]{new SepiaTransformation()})
                    .into(icon);
            icon.setOnClickListener(onClickListener);
        }

        if (media != null) {
            // Asks InMobi for a primary view sized to the media frame's current width, then
            // replaces any view left over from an earlier ad.
            View mediaView = currentNativeAd.getPrimaryViewOfWidth(nativeContainer.getContext(), nativeContainer, media, media.getWidth());
            media.removeAllViews();
            media.addView(mediaView);
            // addView into a FrameLayout gives the child FrameLayout parameters, so this cast
            // holds. The view is then centred vertically at the left.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mediaView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            mediaView.setLayoutParams(layoutParams);
            media.setOnClickListener(onClickListener);
        }

        rendered = true;
    }

    private void onNativeAdClicked(View view) {
        currentNativeAd.reportAdClickAndOpenLandingPage();
    }

    /**
     * Returns null for any type without a case. isSupportedType accepts exactly these types plus
     * banner type 5.
     */
    private View inflateLayout(int type) {
        View view = null;

        switch (type) {
            case 1:
            case 11:
                view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.nad_inmobi_card, parentView, false);
                break;

            case 7:
                view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.nad_inmobi_popup, parentView, false);
                break;

            case 2:
                view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.nad_inmobi_campaign, parentView, false);
                break;

            case 3:
                view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.nad_inmobi_property, parentView, false);
                break;

            case 4:
                view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.nad_inmobi_buysell, parentView, false);
                break;

            case 13:
                view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.nad_inmobi_news, parentView, false);
                break;
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only banners are paused and resumed; native ads get no such handling here.
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (bannerView != null) {
            bannerView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set first, so load callbacks that arrive during or after teardown return early.
        destroyed = true;

        // layoutListener exists only on the native path, so banners skip this removal.
        if (layoutListener != null) {
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        if (currentNativeAd != null) {
            currentNativeAd.destroy();
            currentNativeAd = null;
        }
        destroyPreviousNativeAd();

        bannerView = null;
    }

    private void destroyPreviousNativeAd() {
        if (previousNativeAd != null) {
            previousNativeAd.destroy();
            previousNativeAd = null;
        }
    }

    /**
     * Converts the source API key to InMobi's numeric id. For example, "1234567890" gives
     * 1234567890L, while null or non-numeric text prints a stack trace and yields 0.
     */
    private long parseAdId(String adId) {
        try {
            return Long.parseLong(adId);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * True for types 1 to 5, 7, 11 and 13. Type 5 takes the banner path, and every other accepted
     * type has a native layout in inflateLayout.
     */
    public static boolean isSupportedType(int type) {
        return (type >= 1 && type <= 5)
            || type == 7
            || type == 11
            || type == 13
        ;
    }
}
