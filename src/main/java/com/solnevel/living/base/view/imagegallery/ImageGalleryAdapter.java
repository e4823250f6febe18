/*
 * Builds one page per image for a ViewPager and loads each image's string with Glide. A string
 * containing "http" is treated as a web URL, one accepted by DisplayUtil.isNumeric as a resource
 * id, and anything else as a file path. In zoomable mode the image goes to a custom target that
 * sets the drawable and then attaches PhotoView zoom gestures. Otherwise Glide loads straight into
 * the view. Each page object is the page view itself, so instantiateItem returns the view and
 * isViewFromObject compares by identity.
 */
package com.solnevel.living.base.view.imagegallery;

import android.content.Context;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solnevel.android.restfulapi.common.model.SolnevelImage;
import com.solnevel.living.base.R;
import com.solnevel.living.base.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageGalleryAdapter extends PagerAdapter {

    protected ArrayList<SolnevelImage> images;
    private Context context;
    private LayoutInflater inflater;
    private boolean zoomable = false;

    /**
     * Keeps the caller's list by reference, so getImages and getCount see any later changes to
     * that same list.
     */
    public ImageGalleryAdapter(Context context, ArrayList<SolnevelImage> images, boolean zoomable) {
        super();

        this.images = images;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.zoomable = zoomable;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and added to the container below, which is what ViewPager
        // expects from instantiateItem.
        View page = inflater.inflate(R.layout.nb_layout_image_gallery_item, null);

        if (page != null) {
            // An image is loaded only when the inflated root is an ImageView; otherwise the page
            // is still added, but empty.
            if (page instanceof ImageView) {

                if (zoomable) {
                    loadImage(((ImageView) page), images.get(position).getImageUrl());
                } else {
                    RequestBuilder<Drawable> builder = null;
                    String imageUrl = images.get(position).getImageUrl();
                    // The test matches "http" anywhere in the string, and that already covers
                    // "https".
                    if (imageUrl.contains("http") || imageUrl.contains("https")) {
                        builder = Glide.with(context)
                                .load(imageUrl);
                    } else if (DisplayUtil.isNumeric(imageUrl)) {//resId
                        // If a string passes isNumeric but does not fit an int, for example
                        // "99999999999", the catch leaves builder null and the page stays blank.
                        try {
                            builder = Glide.with(context)
                                    .load(Integer.valueOf(imageUrl));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        File file = new File(imageUrl);
                        builder = Glide.with(context).load(file);
                    }
                    if (builder != null) {
                        builder
                                .into((ImageView) page);
                    }
                }

            }
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned for this position.
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * When true, the next getCount call clears it and calls notifyDataSetChanged.
     */
    protected boolean dataChanged = false;

    public ArrayList<SolnevelImage> getImages() {
        return images;
    }

    @Override
    public int getCount() {
        // The flag is cleared before notifying, so the pager's own getCount call during the
        // refresh does not notify again.
        if (dataChanged) {
            dataChanged = false;
            notifyDataSetChanged();
        }

        // A null list yields zero pages.
        return images != null ? images.size() : 0;
    }

    /**
     * Chooses the source with the same URL, resource id or file rules as the non-zoomable branch
     * of instantiateItem.
     */
    private void loadImage(final ImageView imageView, String imageUrl) {

        RequestBuilder<Drawable> builder = null;
        if (imageUrl.contains("http") || imageUrl.contains("https")) {
            builder = Glide.with(context)
                    .load(imageUrl);
        } else if (DisplayUtil.isNumeric(imageUrl)) {//resId
            try {
                builder = Glide.with(context)
                        .load(Integer.valueOf(imageUrl));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            File file = new File(imageUrl);
            builder = Glide.with(context).load(file);
        }

        if (builder != null) {
            builder
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                            imageView.setImageDrawable(resource);
                            // attaches zoom gestures to the image view
                            new uk.co.senab.photoview.PhotoViewAttacher(imageView);
                        }
                    });
        }
    }

}
