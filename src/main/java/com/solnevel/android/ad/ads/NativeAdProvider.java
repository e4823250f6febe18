/*
 * Shows one native ad inside a host container. createAdView inflates a layout chosen by the
 * source's type, hides it and starts an AdLoader, whose callbacks arrive at loaderListener. On
 * success, loaderListener binds the ad's text, images and click handling through the bind method
 * for that type, makes the view visible and notifies the provider's listener; failures and clicks
 * are only passed on. The container is kept so later image loads and link opening can use its
 * context. onDestroy marks the provider destroyed and cancels the loader, and reload restarts
 * loading only when no request is pending.
 */
package com.solnevel.android.ad.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.solnevel.android.ad.ads.nativead.AdLoader;
import com.solnevel.android.ad.ads.nativead.NativeAd;
import com.solnevel.android.ad.ads.nativead.NativeAdListener;
import com.solnevel.android.ad.R;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import app.log.Logger;

public class NativeAdProvider extends AdProvider {

    /**
     * Set in createAdView. Its context is used for inflation, Glide loads and opening ad links, so
     * all of those need createAdView to have run first.
     */
    private ViewGroup container;
    /**
     * Created only when a layout was inflated, so it stays null for unlisted types and reload then
     * does nothing.
     */
    private AdLoader adLoader;
    /**
     * Root of the inflated layout, or null when the type has no layout. It stays invisible until a
     * bind method shows it.
     */
    private SolnevelNativeAdView nativeAdView;
    /**
     * Checked only in onAdLoaded, so a late load result after onDestroy doesn't touch the view.
     */
    private boolean destroyed = false;

    /**
     * Receives every loader callback. When ads are attached to the source, AdLoader calls it
     * synchronously from load, so onAdLoaded can run before createAdView returns; nativeAdView is
     * already set by then.
     */
    private NativeAdListener loaderListener = new NativeAdListener() {
        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            if (destroyed) {
                return;
            }
            Logger.debug("Solnevel Ad is loaded.");
            nativeAdView.setNativeAd(nativeAd);
            // Each type here has a layout in inflateLayout, and the two lists must match, because
            // a type bound with the wrong method would look up views its layout lacks. Types 1 and
            // 11 share the card binding, and 2, 3 and 7 share the campaign binding.
            switch (adSource.getType()) {
                case 1:
                case 11:
                    bindCard(nativeAd);
                    break;
                case 2:
                case 3:
                case 7:
                    bindCampaign(nativeAd);
                    break;
                case 6:
                    bindAvatarAd(nativeAd);
                    break;
                case 8:
                    bindTitleAndCta(nativeAd);
                    break;
                case 9:
                    bindSlideshow(nativeAd);
                    break;
                case 10:
                    bindBannerGroup(nativeAd);
                    break;
                case 12:
                    bindLaunch(nativeAd);
                    break;
                case 13:
                    bindNews(nativeAd);
                    break;
                default:
                    break;
            }
            // The host is told only after binding, so the view is already visible and clickable
            // when it hears of the load.
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailed(NativeAd nativeAd, int errCode) {
            // The view stays invisible on failure, since only the bind methods make it visible.
            Logger.debug("Solnevel Ad is failed to load. Source=%d, Key=%s, Type=%d, Error=%d", adSource.getSource(), adSource.getSourceApiId(), adSource.getType(), errCode);
            if (listener != null) {
                listener.onAdFailed();
            }
        }

        @Override
        public void onAdClicked(NativeAd nativeAd) {
            Logger.debug("Solnevel Ad is clicked.");
            if (listener != null) {
                listener.onAdClicked();
            }
        }
    };

    @Override
    public Pair<View, FrameLayout.LayoutParams> createAdView(ViewGroup container) {
        // adSource is inherited state that must be set before this call; its type picks both the
        // layout and the binding.
        if (adSource == null) {
            throw new RuntimeException("AdSource cannot be null.");
        }
        this.container = container;
        nativeAdView = inflateLayout(adSource.getType());
        if (nativeAdView != null) {
            // Hidden until loaderListener binds an ad, so an empty layout isn't shown while the
            // request runs.
            nativeAdView.setVisibility(View.INVISIBLE);
            Logger.debug("Solnevel native Ad is starting to load...");
            adLoader = new AdLoader();
            adLoader.setListener(loaderListener);
            adLoader.load(adSource);
        }
        // The view is null for a type without a layout, and the layout params are always null,
        // leaving placement to the caller.
        return new Pair<>(nativeAdView, null);
    }

    @Override
    public void reload() {
        // A pending request is left to finish rather than restarted. For example, two reloads in
        // quick succession send only one request.
        if (adLoader != null && adLoader.isLoading()) {
            Logger.debug("The previous Solnevel Native Ad loading is not finished. Just wait...");
            return;
        }
        // No loader exists when createAdView found no layout for the type or was never called.
        if (adLoader == null) {
            return;
        }
        Logger.debug("Solnevel native Ad is starting to load...");
        adLoader.cancel();
        adLoader.load(adSource);
    }

    private View.OnClickListener createClickListener(final NativeAd nativeAd, final SolnevelNativeAdView adView) {
        // Binds the shared views with the cover image scaled to fit inside its view.
        return bindClickListener(nativeAd, adView, new RequestOptions().fitCenter());
    }

    /**
     * Attaches one click listener to the root and to each optional image, title and call-to-action
     * view the layout contains, and fills those views from the ad. A layout lacking one of these
     * views simply skips it.
     */
    private View.OnClickListener bindClickListener(final NativeAd nativeAd, final SolnevelNativeAdView adView, RequestOptions options) {
        View.OnClickListener listener = view -> onAdClicked(nativeAd, view);
        adView.setOnClickListener(listener);

        // Bind image (optional)
        ImageView imageView = adView.findViewById(R.id.native_ad_image);
        if (imageView != null) {
            // Cleared first so a previous ad's picture isn't shown while the new one loads.
            imageView.setImageDrawable(null);
            Glide.with(container.getContext())
                    .load(nativeAd.getCoverPicture())
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure itself; the view is
                            // then not marked ready.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Only a successful cover load marks the view ready and asks it to
                            // show.
                            adView.setAdReady(true);
                            adView.tryShowAd();
                            // Returning false lets Glide put the drawable into the image view with
                            // the cross-fade.
                            return false;
                        }
                    })
                    .into(imageView);
            imageView.setOnClickListener(listener);
        }

        // Bind title (optional)
        TextView title = adView.findViewById(R.id.native_ad_title);
        if (title != null) {
            title.setText(nativeAd.getAdsTitle());
            title.setOnClickListener(listener);
        }

        // Bind call-to-action (optional)
        TextView cta = adView.findViewById(R.id.native_ad_call_to_action);
        if (cta != null) {
            cta.setText(nativeAd.getButtonText());
            cta.setOnClickListener(listener);
        }

        // Returned so callers can attach the same handler to views only their layout has.
        return listener;
    }

    private void onAdClicked(NativeAd nativeAd, View view) {
        // The click is logged before the link opens. The logging requests run asynchronously, so
        // opening the link doesn't wait for them. The loader's listener is loaderListener, which passes
        // the click on to this provider's listener.
        nativeAd.trackClick();
        // adLoader is non-null here, since handlers are only attached after it delivered an ad.
        if (adLoader.getListener() != null) {
            adLoader.getListener().onAdClicked(nativeAd);
        }
        DeepLinkNavigator.openUri(container.getContext(), Uri.parse(nativeAd.getUrl()));
    }

    private void bindCard(NativeAd nativeAd) {
        nativeAdView.setVisibility(View.VISIBLE);
        createClickListener(nativeAd, nativeAdView);
        TextView body = nativeAdView.findViewById(R.id.native_ad_body);
        // The card layout must contain native_ad_body, since the lookup result is used without a
        // null check.
        body.setText(nativeAd.getAdsDesc());
    }

    private void bindCampaign(NativeAd nativeAd) {
        nativeAdView.setVisibility(View.VISIBLE);
        createClickListener(nativeAd, nativeAdView);

    }

    private void bindAvatarAd(NativeAd nativeAd) {
        nativeAdView.setVisibility(View.VISIBLE);
        View.OnClickListener clickListener = createClickListener(nativeAd, nativeAdView);

        // The group layout must contain the avatar, name and desc views, and the ad must carry an
        // advertiser, because none of these is null-checked.
        ImageView avatarView = nativeAdView.findViewById(R.id.native_ad_avatar);
        avatarView.setImageDrawable(null);
        // The avatar is cropped to a circle and, unlike the cover image, doesn't mark the view
        // ready when it loads.
        Glide.with(container.getContext())
                .load(nativeAd.getAdvertiser().getAvatar())
                .apply(new RequestOptions().circleCrop())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(avatarView);

        TextView titleView = nativeAdView.findViewById(R.id.native_ad_name);
        titleView.setText(nativeAd.getAdvertiser().getName());

        TextView bodyView = nativeAdView.findViewById(R.id.native_ad_desc);
        bodyView.setText(nativeAd.getAdsDesc());
        // Of these three views, only the description gets the click handler.
        bodyView.setOnClickListener(clickListener);
    }

    private void bindTitleAndCta(final NativeAd nativeAd) {
        nativeAdView.setVisibility(View.VISIBLE);
        // Repeats the steps of onAdClicked instead of using createClickListener, so for this type
        // no cover image is loaded and the view is not marked ready.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nativeAd.trackClick();
                if (adLoader.getListener() != null) {
                    adLoader.getListener().onAdClicked(nativeAd);
                }
                DeepLinkNavigator.openUri(container.getContext(), Uri.parse(nativeAd.getUrl()));
            }
        };
        nativeAdView.setOnClickListener(clickListener);

        // Title and call-to-action must both exist in this layout, as neither lookup is
        // null-checked.
        TextView title = nativeAdView.findViewById(R.id.native_ad_title);
        title.setText(nativeAd.getAdsTitle());
        title.setOnClickListener(clickListener);

        TextView cta = nativeAdView.findViewById(R.id.native_ad_call_to_action);
        cta.setText(nativeAd.getButtonText());
        cta.setOnClickListener(clickListener);
    }

    /**
     * The slideshow, launch, news and banner-group types bind only the shared views; anything else
     * in their layouts stays as inflated.
     */
    private void bindSlideshow(NativeAd nativeAd) {
        nativeAdView.setVisibility(View.VISIBLE);
        createClickListener(nativeAd, nativeAdView);
    }

    private void bindLaunch(NativeAd nativeAd) {
        nativeAdView.setVisibility(View.VISIBLE);
        createClickListener(nativeAd, nativeAdView);
    }

    private void bindNews(NativeAd nativeAd) {
        nativeAdView.setVisibility(View.VISIBLE);
        createClickListener(nativeAd, nativeAdView);
    }

    private void bindBannerGroup(NativeAd nativeAd) {
        nativeAdView.setVisibility(View.VISIBLE);
        createClickListener(nativeAd, nativeAdView);
    }

    private SolnevelNativeAdView inflateLayout(int type) {
        View layout = null;
        switch (type) {
            case 1: // Card
            case 11:
                // Inflated with attachToRoot false, so the view gets the container's layout params
                // but is added by whoever receives it from createAdView.
                layout = LayoutInflater.from(container.getContext()).inflate(R.layout.nad_solnevel_card, container, false);
                break;
            case 2: // Campaign
                layout = LayoutInflater.from(container.getContext()).inflate(R.layout.nad_solnevel_campaign, container, false);
                break;
            case 3: // Property
                layout = LayoutInflater.from(container.getContext()).inflate(R.layout.nad_solnevel_property, container, false);
                break;
            case 6: // Group
                layout = LayoutInflater.from(container.getContext()).inflate(R.layout.nad_solnevel_group, container, false);
                break;
            case 7: // Pop Up
                layout = LayoutInflater.from(container.getContext()).inflate(R.layout.nad_solnevel_popup, container, false);
                break;
            case 8: // Ad-Free Ad
                layout = LayoutInflater.from(container.getContext()).inflate(R.layout.nad_solnevel_adfree, container, false);
                break;
            case 9:
                layout = LayoutInflater.from(container.getContext()).inflate(R.layout.nad_solnevel_banner_slideshow, container, false);
                break;
            case 10:
                layout = LayoutInflater.from(container.getContext()).inflate(R.layout.nad_solnevel_banner_group, container, false);
                break;
            case 12: // Launch
                layout = LayoutInflater.from(container.getContext()).inflate(R.layout.nad_solnevel_launch, container, false);
                break;
            case 13: // News
                layout = LayoutInflater.from(container.getContext()).inflate(R.layout.nad_solnevel_news, container, false);
            default:
                break;
        }
        // The root of each layout must be a SolnevelNativeAdView or this cast throws. Unlisted types
        // return null.
        return (SolnevelNativeAdView) layout;
    }

    @Override
    public void onDestroy() {
        // Set before cancelling, so any callback that still reaches loaderListener is ignored.
        destroyed = true;
        // adLoader is null when no layout was inflated, so then there is nothing to cancel.
        if (adLoader != null) {
            adLoader.cancel();
        }
    }

    /**
     * True exactly for the types inflateLayout and onAdLoaded handle; 4 and 5, for example, return
     * false.
     */
    public static boolean isNativeType(int type) {
        return type == 1
                || type == 3
                || type == 2
                || type == 6
                || type == 8
                || type == 9
                || type == 10
                || type == 12
                || type == 11
                || type == 13
                || type == 7;
    }
}
