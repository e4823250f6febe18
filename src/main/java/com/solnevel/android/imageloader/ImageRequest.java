/*
 * Builds and starts a Glide image load through a fluent chain. A static with() picks the host that
 * scopes the request, setters record the source, size, placeholders and transformations in fields,
 * and into() stores the target and triggers load(). load() chooses a RequestManager and one source
 * in a fixed priority, rewriting a url to a sized thumbnail url when a size is known.
 * applyOptions() then turns the recorded settings into Glide options and starts the request.
 * Static helpers derive thumbnail urls by inserting a size suffix before the file extension.
 */
package com.solnevel.android.imageloader;

import android.app.Activity;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.request.RequestListener;
import com.solnevel.android.imageloader.transform.BlurTransformation;
import com.solnevel.android.imageloader.transform.CircleTransformation;
import com.solnevel.android.imageloader.transform.GrayscaleTransformation;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.RadiusTransformation;
import com.solnevel.android.imageloader.transform.RoundedCornersTransformation;
import com.solnevel.android.imageloader.transform.SepiaTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.living.base.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import timber.log.Timber;



/**
 * Each with() call makes a new instance, and its fields stay null or false unless a setter assigns
 * them.
 */
public class ImageRequest {

    /**
     * Used for dp conversion, the network check and the GIF tag bitmap; each constructor sets it
     * alongside exactly one host field.
     */
    private Context context;
    /**
     * The host fields decide which Glide.with() overload is used, checked in the order appContext,
     * activity, supportActivity, supportFragment, fragment.
     */
    private Context appContext;
    private Activity activity;
    private android.support.v4.app.Fragment supportFragment;
    private FragmentActivity supportActivity;
    private android.app.Fragment fragment;

    private boolean autoGifThumbnail; // Default false
    private String url;
    private byte[] bytes;
    private File file;
    private Uri uri;
    private Integer resourceId;
    /**
     * Pixel size; null means unset, and both width and height must be non-null before a url is
     * rewritten to a thumbnail url.
     */
    private Integer width;
    private Integer height;
    private Integer placeholderResId;
    private Drawable placeholderDrawable;
    private Integer errorResId;
    private Drawable errorDrawable;
    private boolean useSmallThumbnail; // Default false
    /**
     * Library-neutral descriptors, mapped to Glide bitmap transformations in applyOptions().
     */
    private List<Transformation> transforms;
    private ImageView target;
    /**
     * applyOptions() checks whether this is a DefaultRequestListener to decide on a cross-fade.
     */
    private RequestListener transition;
    /**
     * When set, load() passes the url unchanged even if a size is known.
     */
    private boolean originalSize; // Default false
    /**
     * When set together with a width and height, Glide is told to decode at exactly that pixel
     * size.
     */
    private boolean overrideSize; // Default false

    private ImageRequest(Context context) {
        this.appContext = context;
        this.context = appContext;
    }

    private ImageRequest(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    private ImageRequest(FragmentActivity supportActivity) {
        this.supportActivity = supportActivity;
        this.context = supportActivity;
    }

    private ImageRequest(android.support.v4.app.Fragment supportFragment) {
        this.supportFragment = supportFragment;
        // getContext() of a detached support fragment returns null, which makes load() log and
        // return without loading.
        this.context = supportFragment.getContext();
    }

    public static ImageRequest with(Context context) {
        return new ImageRequest(context);
    }

    public static ImageRequest with(Activity activity) {
        return new ImageRequest(activity);
    }

    public static ImageRequest with(FragmentActivity supportActivity) {
        return new ImageRequest(supportActivity);
    }

    public static ImageRequest with(android.support.v4.app.Fragment supportFragment) {
        return new ImageRequest(supportFragment);
    }

    public ImageRequest url(String url) {
        this.url = url;
        return this;
    }

    public ImageRequest resource(Integer resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    /**
     * A placeholder drawable, if set, takes priority over this resource id in applyOptions().
     */
    public ImageRequest placeholder(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public ImageRequest error(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    /**
     * Must end the chain: it starts the load at once, so settings made after it are not read.
     */
    public void into(ImageView target) {
        this.target = target;
        load();
    }

    /**
     * Replaces any earlier list; a call with no arguments yields an empty list, which
     * applyOptions() skips.
     */
    public ImageRequest transform(Transformation... transforms) {
        this.transforms = Arrays.asList(transforms);
        return this;
    }

    public ImageRequest transition(RequestListener transition) {
        this.transition = transition;
        return this;
    }

    /**
     * Makes load() use the smaller suffix table and suppresses the automatic GIF thumbnail in
     * applyOptions().
     */
    public ImageRequest thumbnail() {
        this.useSmallThumbnail = true;
        return this;
    }

    /**
     * Pixels; they choose the thumbnail url, and are used as an exact decode size only when
     * overrideSize is set.
     */
    public ImageRequest size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Converts with DisplayUtil.dpToPx using the request's context; without a context the size
     * keeps its previous value and only an error is logged.
     */
    public ImageRequest sizeDp(int widthDp, int heightDp) {
        if (context != null) {
            this.width = DisplayUtil.dpToPx(context, widthDp);
            this.height = DisplayUtil.dpToPx(context, heightDp);
        } else {
            Timber.e("Cannot get the context.");
        }
        return this;
    }

    /**
     * Takes precedence over any size when a url is loaded, so the url is not rewritten.
     */
    public ImageRequest originalSize() {
        originalSize = true;
        return this;
    }

    /**
     * Picks the RequestManager, then one source in the order uri, file, bytes, url, resourceId; if
     * none is set, no request is started.
     */
    private void load() {
        if (context == null) {
            Timber.e("Cannot get the valid context.");
            return;
        }

        RequestManager requestManager = null;
        if (appContext != null) {
            requestManager = Glide.with(appContext);
        } else if (activity != null) {
            requestManager = Glide.with(activity);
        } else if (supportActivity != null) {
            requestManager = Glide.with(supportActivity);
        } else if (supportFragment != null) {
            requestManager = Glide.with(supportFragment);
        } else if (fragment != null) {
            requestManager = Glide.with(fragment);
        } else {
            throw new RuntimeException("There must be a Context, Activity, FragmentActivity, Fragment or android.app.Fragment in ImageLoader.");
        }

        if (requestManager != null) {
            if (uri != null) {
                applyOptions(requestManager.load(uri));
            } else if (file != null) {
                applyOptions(requestManager.load(file));
            } else if (bytes != null) {
                applyOptions(requestManager.load(bytes));
            } else if (url != null) {
                // Example: url "img/a.jpg" at 100x250 becomes "img/a_150x150.jpg", or
                // "img/a_240x240s.jpg" after thumbnail().
                if (originalSize) {
                    applyOptions(requestManager.load(url));
                } else if (width != null && height != null) {
                    applyOptions(requestManager.load(useSmallThumbnail ? smallThumbnailUrl(url, width, height) : thumbnailUrl(url, width, height)));
                } else {
                    // Without both dimensions there is no suffix to choose, so the url is used as
                    // given.
                    Timber.w("No valid size. Load image with the original url.");
                    applyOptions(requestManager.load(url));
                }
            } else if (resourceId != null) {
                applyOptions(requestManager.load(resourceId));
            }
        }
    }

    /**
     * Assembles RequestOptions from the fields, may attach a GIF thumbnail request, then applies
     * the options and starts the load if a target is set. The options are applied after the
     * thumbnail step because that step can still change them.
     */
    private void applyOptions(RequestBuilder<Drawable> builder) {
        RequestOptions options = new RequestOptions();
        // A drawable wins over a resource id when both are set; the same rule holds for the error
        // image.
        if (placeholderDrawable != null) {
            options.placeholder(placeholderDrawable);
        } else if (placeholderResId != null) {
            options.placeholder(placeholderResId);
        }
        if (errorDrawable != null) {
            options.error(errorDrawable);
        } else if (errorResId != null) {
            options.error(errorResId);
        }

        // Without overrideSize, the width and height only affect the url, not the decoded size.
        if (overrideSize && width != null && height != null) {
            options.override(width, height);
        }

        // Each recognised descriptor adds one Glide transformation in the same order, and Glide
        // applies them in sequence; descriptors of other types add nothing.
        if (transforms != null && transforms.size() > 0) {
            List<com.bumptech.glide.load.Transformation<Bitmap>> bitmapTransformations = new ArrayList<>(transforms.size());
            for (Transformation transformation : transforms) {
                if (transformation instanceof PlaceholderTransformation) {
                    bitmapTransformations.add(new CenterCrop());
                } else if (transformation instanceof SepiaTransformation) {
                    bitmapTransformations.add(new FitCenter());
                } else if (transformation instanceof RadiusTransformation) {
                    bitmapTransformations.add(new jp.wasabeef.glide.transformations.RoundedCornersTransformation(((RadiusTransformation) transformation).getRadius(), 0));
                } else if (transformation instanceof BlurTransformation) {
                    bitmapTransformations.add(new jp.wasabeef.glide.transformations.BlurTransformation(((BlurTransformation) transformation).getRadius()));
                } else if (transformation instanceof GrayscaleTransformation) {
                    bitmapTransformations.add(new jp.wasabeef.glide.transformations.GrayscaleTransformation());
                } else if (transformation instanceof RoundedCornersTransformation) {
                    RoundedCornersTransformation tranformation = (RoundedCornersTransformation) transformation;
                    // toLibraryCornerType() translates the descriptor's corner type to the
                    // library's enum.
                    bitmapTransformations.add(new jp.wasabeef.glide.transformations.RoundedCornersTransformation(tranformation.getRadius(), 0, RoundedCornersTransformation.toLibraryCornerType(tranformation.getCornerType())));
                } else if (transformation instanceof CircleTransformation) {
                    bitmapTransformations.add(new CircleCrop());
                }
            }
            if (bitmapTransformations.size() > 0) {
                options.transforms(bitmapTransformations.toArray(new com.bumptech.glide.load.Transformation[bitmapTransformations.size()]));
            }
        }

        if (transition instanceof DefaultRequestListener) {
            builder.transition(DrawableTransitionOptions.withCrossFade());
        }

        // Off Wi-Fi, a GIF gets a tagged still thumbnail request attached.
        if (autoGifThumbnail && !useSmallThumbnail && isGif(url)) {
            // A size is required because the thumbnail url embeds it.
            if (width == null || height == null) {
                throw new IllegalArgumentException("The size is not set when use autoGifThumbnail().");
            }

            // On any network type other than Wi-Fi, as reported by CommonUtils.getNetworkType, the
            // full GIF is limited to Glide's caches.
            if (CommonUtils.getNetworkType(context) != ConnectivityManager.TYPE_WIFI) {
                // Repeats load()'s host choice, so the thumbnail request has the same lifecycle
                // scope as the main one.
                RequestManager thumbnailRequestManager = null;
                if (appContext != null) {
                    thumbnailRequestManager = Glide.with(appContext);
                } else if (activity != null) {
                    thumbnailRequestManager = Glide.with(activity);
                } else if (supportActivity != null) {
                    thumbnailRequestManager = Glide.with(supportActivity);
                } else if (supportFragment != null) {
                    thumbnailRequestManager = Glide.with(supportFragment);
                } else if (fragment != null) {
                    thumbnailRequestManager = Glide.with(fragment);
                }

                // The main request may now only be served from cache, so an uncached GIF is not
                // downloaded in full.
                options.onlyRetrieveFromCache(true);
                // With thumbGif true the GIF gets a sized url, e.g. "a/b.gif" at 100x100 becomes
                // "a/b_80x80s.gif"; the result is center-cropped and stamped with the GIF tag.
                builder.thumbnail(thumbnailRequestManager.load(thumbnailUrlForced(url, width, height, true))
                        .apply(new RequestOptions().transforms(
                                new CenterCrop(),
                                new GifTagTransformation(context))));
            }
        }
        builder.apply(options);

        // With no target, the builder is configured but never run.
        if (target != null) {
            builder.into(target);
        }
    }

    /**
     * True when the text from the last dot on equals ".gif" ignoring case, e.g. "x/Y.GIF"; false
     * when there is no dot.
     */
    private boolean isGif(String url) {
        int index = url.lastIndexOf('.');
        if (index >= 0) {
            String suffix = url.substring(index);
            return suffix.equalsIgnoreCase(".gif");
        }
        return false;
    }

    /**
     * Same as thumbnailUrlForced with thumbGif false, so GIF urls come back unchanged.
     */
    public static String thumbnailUrl(String originalUrl, int width, int height) {
        return thumbnailUrlForced(originalUrl, width, height, false);
    }

    // Inserts a size suffix before the extension; a GIF keeps its url unless thumbGif is set.
    public static String thumbnailUrlForced(String originalUrl, int width, int height, boolean thumbGif) {
        // A null or empty url, or one without a dot, yields an empty string rather than the input.
        if (!TextUtils.isEmpty(originalUrl)) {
            int index = originalUrl.lastIndexOf('.');
            if (index >= 0) {
                String suffix = originalUrl.substring(index);
                if (!thumbGif && suffix.equalsIgnoreCase(".gif")) {
                    return originalUrl;
                }
                // Example: "p/q.png" at 200x150 uses the larger side 200, giving
                // "p/q_120x120.png".
                return originalUrl.substring(0, index).concat(thumbnailSuffix(width, height)).concat(suffix);
            }
        }
        return "";
    }

    /**
     * Like thumbnailUrl but with a coarser suffix table; a GIF url is returned unchanged whatever
     * the size.
     */
    public static String smallThumbnailUrl(String originalUrl, int width, int height) {
        if (!TextUtils.isEmpty(originalUrl)) {
            int index = originalUrl.lastIndexOf('.');
            if (index >= 0) {
                String suffix = originalUrl.substring(index);
                if (suffix.equalsIgnoreCase(".gif")) {
                    return originalUrl;
                }
                return originalUrl.substring(0, index).concat(smallThumbnailSuffix(width, height)).concat(suffix);
            }
        }
        return "";
    }

    private static String thumbnailSuffix(int width, int height) {
        // Only the larger side counts; the first bucket whose bound it does not exceed is chosen,
        // and any size above 1275 gives "_1280x1280".
        float size = (width < height ? height : width);
        if (size <= 136) {
            return "_80x80s";
        } else if (size <= 204) {
            return "_120x120";
        } else if (size <= 255) {
            return "_150x150";
        } else if (size <= 421.6) {
            return "_248x240";
        } else if (size <= 635.8) {
            return "_374x374";
        } else if (size <= 1275) {
            return "_750x750";
        } else if (size <= 2176) {
            return "_1280x1280";
        }
        return "_1280x1280";
    }

    private static String smallThumbnailSuffix(int width, int height) {
        // Example: 300x500 uses 500, which exceeds 408, so "_480x480s" is returned; 400x100 uses
        // 400 and gives "_240x240s".
        float size = (width < height ? height : width);
        if (size <= 136) {
            return "_80x80s";
        } else if (size <= 408) {
            return "_240x240s";
        }
        return "_480x480s";
    }
}
