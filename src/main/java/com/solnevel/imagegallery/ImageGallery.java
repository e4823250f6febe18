/*
 * Builds the intent that opens ActivityImageGallery with a list of images, a starting index, share
 * content and four feature flags. The builder collects the options; start opens the gallery
 * without a result, and show opens it for a result under REQUEST_CODE, through the fragment when
 * one is given. Every call builds a fresh intent from the builder's current state.
 */
package com.solnevel.imagegallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solnevel.android.restfulapi.social.model.ShareContent;
import com.solnevel.imagegallery.activity.ActivityImageGallery;
import com.solnevel.imagegallery.model.Image;

import java.util.ArrayList;

/**
 * Opens the full-screen gallery. The gallery answers request 12580 with the images, their likes
 * updated.
 */
public final class ImageGallery {

    /**
     * The same code is used whether the activity or the fragment starts the gallery, so
     * onActivityResult can check it in either.
     */
    public static final int REQUEST_CODE = 12580;

    private ImageGallery() {
    }

    public static Builder create() {
        return new Builder();
    }

    /**
     * Unset options default to no images, index 0, no share content and every flag off; the flags
     * can only be turned on.
     */
    public static class Builder {
        private ArrayList<Image> images;
        private int position;
        private ShareContent shareContent;
        private boolean zoomable;
        private boolean share;
        private boolean like;
        private boolean save;

        public Builder setImages(ArrayList<Image> images) {
            this.images = images;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setShareContent(ShareContent shareContent) {
            this.shareContent = shareContent;
            return this;
        }

        public Builder enableZoom() {
            zoomable = true;
            return this;
        }

        public Builder showShare() {
            share = true;
            return this;
        }

        public Builder showLike() {
            like = true;
            return this;
        }

        public Builder showSave() {
            save = true;
            return this;
        }

        /**
         * Opens the gallery when nothing waits for its result.
         */
        public void start(Context context) {
            context.startActivity(intent(context));
        }

        /**
         * The fragment, when given, receives the result; otherwise the activity does.
         */
        public void show(Activity activity, Fragment fragment) {
            Intent intent = intent(activity);
            if (fragment != null) {
                // Starting through the fragment routes the result to that fragment's
                // onActivityResult.
                fragment.startActivityForResult(intent, REQUEST_CODE);
            } else {
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        }

        private Intent intent(Context context) {
            // The image list travels in a nested bundle under its own key while the other values
            // are plain extras; the gallery must read these exact keys.
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("intent_extra_images", images);
            return new Intent(context, ActivityImageGallery.class)
                    .putExtra("intent_extra_bundle_images", bundle)
                    .putExtra("intent_extra_current_image_index", position)
                    .putExtra("intent_extra_share_content", shareContent)
                    .putExtra("intent_extra_is_zoomable", zoomable)
                    .putExtra("intent_extra_show_share", share)
                    .putExtra("intent_extra_show_like", like)
                    .putExtra("intent_extra_show_save", save);
        }
    }
}
