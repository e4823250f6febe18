/*
 * ViewPager adapter that builds one page for each Image on demand. Each image's path is resolved
 * on an RxJava io thread to a local file, downloaded by Glide for remote URLs or numeric ids, and
 * checked for being an animated GIF. The matching view is then attached on the main thread. The
 * Subscription for that work is kept as the page's tag, so destroyItem can unsubscribe and stop
 * the result from reaching a page that has left the pager. Each page view also serves as its own
 * key object.
 */
package com.solnevel.imagegallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Movie;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solnevel.imagegallery.model.Image;
import com.solnevel.imagegallery.model.ImageInfo;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Each page is a RelativeLayout with a centered progress bar, and the image view is added once the
 * path is resolved. Animated GIFs are shown by Glide and other images by SubsamplingScaleImageView,
 * with a plain Glide view as the fallback when that fails.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private List<Image> images = new ArrayList<>();
    private Context mContext;
    private boolean zoomEnabled;

    /**
     * @param context The context used to create the pages.
     * @param imageList The {@link List} of {@link Image} to show.
     * @param zoomControlsEnabled whether the images can be zoomed.
     */
    public ImagePagerAdapter(Context context, List<Image> imageList, boolean zoomControlsEnabled) {
        this.mContext = context;
        this.images = imageList;
        this.zoomEnabled = zoomControlsEnabled;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so identity is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // When createPage returns null, nothing is added to the container, and destroyItem later
        // receives null.
        return createPage(container, position);
    }

    public View createPage(ViewGroup container, int position){
        final Image image = images.get(position);
        if(image == null){
            return null;
        }
        final String path = image.getUrl();
        if(TextUtils.isEmpty(path)){
            return null;
        }

        final RelativeLayout page = new RelativeLayout(mContext);
        final ProgressBar progressBar = new ProgressBar(mContext);
        // Tinting the indeterminate drawable needs Lollipop or later; older versions keep the
        // default spinner colour.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP){
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,
                    android.R.color.white)));
            progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
        }

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dpToPx(mContext, 50), DisplayUtil.dpToPx(mContext, 50));
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        page.addView(progressBar, progressParams);

        // The scale view is built now but added to the page only once the path has been resolved
        // and the image is not a GIF.
        final SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(mContext);
        // -1: take the orientation from the image's EXIF data
        imageView.setOrientation(-1);
        imageView.setZoomEnabled(zoomEnabled);

        // The map step runs on Schedulers.io, so the blocking Glide download in resolveLocalPath
        // stays off the main thread, and showImage runs on the main thread.
        Subscription subscription = Observable.just(path)
                .map(new Func1<String, ImageInfo>() {
                    @Override
                    public ImageInfo call(String s) {
                        return loadImageInfo(s);
                    }

                    public ImageInfo loadImageInfo(String path){
                        // If resolving throws, the exception is printed and the ImageInfo is
                        // returned with no URL set.
                        ImageInfo imageInfo = new ImageInfo();
                        try{
                            String localPath = resolveLocalPath(mContext, path);
                            imageInfo.setUrl(localPath);
                            // A decodable movie means the image is an animated GIF
                            if(Movie.decodeFile(localPath) != null){
                                // The selected flag marks the image as animated, and showImage
                                // reads it back through getSelected.
                                imageInfo.setSelected(true);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return imageInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ImageInfo>() {
                    @Override
                    public void call(ImageInfo imageInfo) {
                        showImage(imageInfo);
                    }

                    public void showImage(final ImageInfo imageInfo){
                        // The result can arrive after the activity has started to close, and then
                        // no views are built or loaded.
                        if((mContext instanceof Activity) && ((Activity)mContext).isFinishing()){
                            return;
                        }
                        final String url = imageInfo.getUrl();
                        if(TextUtils.isEmpty(url)){
                            progressBar.setVisibility(View.GONE);
                            return;
                        }
                        if(!imageInfo.getSelected()) {
                            // The listener is set before setImage so that both the ready and the
                            // error callbacks reach it.
                            imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener(){
                                @Override
                                public void onReady(){
                                    super.onReady();
                                    if((mContext instanceof Activity) && ((Activity)mContext).isFinishing()){
                                        return;
                                    }
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onImageLoadError(Exception e){
                                    super.onImageLoadError(e);
                                    e.printStackTrace();
                                    if((mContext instanceof Activity) && ((Activity)mContext).isFinishing()){
                                        return;
                                    }
                                    // When SubsamplingScaleImageView cannot decode the file, a
                                    // plain ImageView loaded by Glide from the same path takes its
                                    // place.
                                    final ImageView zoomAlternative = new ImageView(mContext);
                                    Glide.with(mContext)
                                            .load(url)
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    progressBar.setVisibility(View.GONE);
                                                    // Returning false lets Glide go on to put the result
                                                    // or the error drawable into the target.
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    progressBar.setVisibility(View.GONE);
                                                    return false;
                                                }
                                            })
                                            .into(zoomAlternative);
                                    // Removing all views drops both the failed scale view and the
                                    // spinner, so the Glide view fills the page alone.
                                    page.removeAllViews();
                                    page.addView(zoomAlternative, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                }
                            });
                            imageView.setImage(ImageSource.uri(url));
                            // Added after the spinner, so it sits above it, and the spinner is
                            // hidden in onReady.
                            page.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        } else {
                            final ImageView gifImageView = new ImageView(mContext);

                            // asGif decodes the file as an animated GifDrawable, so the ImageView
                            // plays the animation.
                            Glide.with(mContext)
                                    .asGif()
                                    .load(url)
                                    .listener(new RequestListener<GifDrawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                            progressBar.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                            progressBar.setVisibility(View.GONE);
                                            return false;
                                        }
                                    })
                                    .into(gifImageView);
                            page.addView(gifImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logError(throwable);
                    }

                    public void logError(Throwable throwable){
                        throwable.printStackTrace();
                    }
                })
        ;
        // The tag lets destroyItem find and cancel this page's load.
        page.setTag(subscription);

        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        RelativeLayout view = (RelativeLayout) object;
        // Unsubscribing stops a pending result from calling showImage on a page that has been
        // removed.
        if(view != null && view.getTag() instanceof Subscription){
            ((Subscription) view.getTag()).unsubscribe();
        }
        container.removeView(view);
    }

    private String resolveLocalPath(Context mContext, String path) throws Exception{
        // A path containing "http" anywhere counts as remote, which covers https too. get() blocks
        // until Glide has downloaded the file at full size and returns its cached file.
        if(path.contains("http") || path.contains("https")) {
            File file = (File) Glide.with(mContext)
                    .load(path)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
            return file.getPath();
        } else if(DisplayUtil.isNumeric(path)) {
            File file = (File) Glide.with(mContext).load(Integer.valueOf(path))
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
            return file.getPath();

        }
        // Any other path is used unchanged as a local file path.
        return path;
    }
}
