/*
 * Shows a full-screen, swipeable pager over a list of images passed in through an Intent, opening
 * at a given index. It keeps a "n / total" indicator, the current image's like count and two
 * description lines in step with the page on screen. Optional share, like and save buttons act on
 * whatever image `currentIndex` points at when they fire. Liking changes the `Image` objects
 * inside `images`. When likes are enabled, closing the screen returns that list as the activity
 * result under the same nested keys `readIntent` reads. Saving first asks for write-storage
 * permission through RxPermissions, then has Glide load the bitmap and hands it to `ImageSaver`.
 */
package com.solnevel.imagegallery.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solnevel.android.util.BaseActivity;
import com.solnevel.imagegallery.R;
import com.solnevel.imagegallery.adapter.ImagePagerAdapter;
import com.solnevel.imagegallery.model.Image;
import com.solnevel.android.restfulapi.social.model.ShareContent;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.imagegallery.util.ImageSaver;
import com.solnevel.imagegallery.util.ToastUtil;
import com.solnevel.living.base.view.imagegallery.ImageViewPager;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import rx.functions.Action1;

public class ActivityImageGallery extends BaseActivity {

    protected View translucentView;
    protected ImageViewPager imagePager;
    protected ImageView backButton;
    protected TextView indicatorText;
    protected ImageView shareButton;

    protected RelativeLayout contentLayout;
    protected TextView descText;
    protected TextView descText2;

    protected RelativeLayout bottomToolbar;
    protected TextView saveButton;
    protected TextView likeButton;

    protected List<Image> images;

    protected boolean showShare;
    protected boolean showLike;
    protected boolean showSave;

    protected boolean isZoomable;

    protected ShareContent shareContent;

    /**
     * Index into `images` of the page on screen; after creation only `pageChangeListener` moves
     * it, and every button handler reads it.
     */
    protected int currentIndex = 0;
    /**
     * Working copies of the shown image's like state, reloaded by `updateCurrentImage` on each
     * page change so `toggleLike` flips the state of the page on screen.
     */
    protected int likeCount = 0;
    protected boolean liked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nig_activity_image_gallery);

        // `readIntent` has to run before the check below, since that check reads `images`.
        readIntent(getIntent());

        // With no images, `setupPager` would call `images.get(0)` on an empty or null list, so the
        // screen closes and `return` skips all view setup.
        if (images == null || images.size() == 0) {
            Toast.makeText(this, R.string.nig_no_image_selected, Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        initViews();
        setupPager();
    }

    /**
     * A null intent leaves every field at its default. Missing flags default to false, which keeps
     * their buttons hidden, and a missing index starts at 0. The image list sits inside a nested
     * bundle, the same shape `onBackPressed` writes back, so a caller can feed a returned result
     * straight into a new launch.
     */
    protected void readIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        currentIndex = intent.getIntExtra("intent_extra_current_image_index", 0);
        images = intent.getBundleExtra("intent_extra_bundle_images").getParcelableArrayList("intent_extra_images");

        showShare = intent.getBooleanExtra("intent_extra_show_share", false);
        showLike = intent.getBooleanExtra("intent_extra_show_like", false);
        showSave = intent.getBooleanExtra("intent_extra_show_save", false);

        isZoomable = intent.getBooleanExtra("intent_extra_is_zoomable", false);

        shareContent = (ShareContent) intent.getSerializableExtra("intent_extra_share_content");
    }

    private void initViews() {
        translucentView = findViewById(R.id.v_translucent);
        imagePager = (ImageViewPager) findViewById(R.id.ivp_image_gallery);
        backButton = (ImageView) findViewById(R.id.iv_back);
        indicatorText = (TextView) findViewById(R.id.tv_image_indicator);
        shareButton = (ImageView) findViewById(R.id.iv_share);

        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        descText = (TextView) findViewById(R.id.tv_desc);
        descText2 = (TextView) findViewById(R.id.tv_desc2);

        bottomToolbar = (RelativeLayout) findViewById(R.id.rl_bottom_toolbar);
        saveButton = (TextView) findViewById(R.id.tv_save);
        likeButton = (TextView) findViewById(R.id.tv_like);

        // The placeholder view is shown only when the translucent status-bar flag is set, and is
        // hidden on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            translucentView.setVisibility(View.VISIBLE);
        } else {
            translucentView.setVisibility(View.GONE);
        }

        // Each click handler reads `currentIndex` when clicked, not when set up, so it always acts
        // on the page then visible.
        if (showShare) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShare(images.get(currentIndex));
                }
            });
        }

        if (showLike) {
            likeButton.setVisibility(View.VISIBLE);
            // The bottom toolbar is made visible when either like or save is enabled.
            bottomToolbar.setVisibility(View.VISIBLE);
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLike(images.get(currentIndex));
                }
            });
        }

        if (showSave) {
            saveButton.setVisibility(View.VISIBLE);
            bottomToolbar.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPermissionAndSave();
                }
            });
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Tapping the pager itself closes the gallery.
        imagePager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The indicator and details are filled directly because the listener is attached only after
     * `setCurrentItem`, so the initial positioning never reaches `onPageSelected`.
     */
    private void setupPager() {
        updateIndicator();
        updateCurrentImage();
        imagePager.setAdapter(new ImagePagerAdapter(this, images, isZoomable));
        imagePager.setCurrentItem(currentIndex);
        imagePager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Does nothing here; it is protected so a subclass can override it.
     */
    protected void onShare(Image image) {

    }

    /**
     * The display is 1-based: `currentIndex` 2 with 5 images shows "3 / 5".
     */
    protected void updateIndicator() {
        indicatorText.setText(String.format(Locale.getDefault(), "%1$d / %2$d", currentIndex + 1, images.size()));
    }

    protected void updateCurrentImage() {
        Image current = images.get(currentIndex);
        // A null entry returns early and leaves the previous page's like state and descriptions on
        // screen.
        if (current == null) {
            return;
        }

        likeCount = current.getLikeCount();
        liked = current.isLiked();
        String description = current.getDescription();
        String description2 = current.getPrice();

        likeButton.setSelected(liked);
        // A zero count shows the like label instead of "0".
        if (likeCount != 0) {
            likeButton.setText(String.valueOf(likeCount));
        } else {
            likeButton.setText(getString(R.string.nig_like));
        }

        updateDescriptions(description, description2);
    }

    /**
     * When both strings are empty, the whole content block is hidden. Otherwise each line is shown
     * or hidden on its own. A numeric second line goes through the price format string, while text
     * such as "free" is shown as given.
     */
    protected void updateDescriptions(String description1, String description2) {
        if (TextUtils.isEmpty(description1) && TextUtils.isEmpty(description2)) {
            contentLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(description1)) {
                descText.setText(description1);
                descText.setVisibility(View.VISIBLE);
            } else {
                descText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(description2)) {
                if (DisplayUtil.isNumeric(description2)) {
                    descText2.setText(getString(R.string.nig_album_price_format, description2));
                } else {
                    descText2.setText(description2);
                }
                descText2.setVisibility(View.VISIBLE);
            } else {
                descText2.setVisibility(View.GONE);
            }

            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created on the first save and reused after that.
     */
    private RxPermissions permissionHelper;
    protected void checkPermissionAndSave() {
        if (permissionHelper == null) {
            permissionHelper = new RxPermissions(this);
        }

        // The subscriber gets a Boolean grant. Only `true` saves, and a denial does nothing and
        // shows no toast. The image is looked up by `currentIndex` when the result arrives, not
        // when the button was tapped.
        permissionHelper.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new Action1() {
                       @Override
                       public void call(Object aBoolean) {
                           onPermissionResult((Boolean) aBoolean);
                       }

                       public void onPermissionResult(Boolean aBoolean) {
                           if (aBoolean) {
                               saveImage(images.get(currentIndex));
                           }
                       }
                   }
                );
    }

    /**
     * Glide loads the full bitmap from the image URL asynchronously and hands it to `ImageSaver`,
     * and the toast reports the boolean that comes back. Only `onResourceReady` is overridden, so
     * a failed load shows no toast.
     */
    protected void saveImage(Image image) {
        if (image == null) {
            ToastUtil.showToast(this, getString(R.string.nig_save_failed), Toast.LENGTH_SHORT);
            return;
        }

        Glide.with(this)
                .asBitmap()
                .load(image.getUrl())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        if (ImageSaver.saveBitmap(ActivityImageGallery.this, resource)) {
                            ToastUtil.showToast(ActivityImageGallery.this, getString(R.string.nig_save_successful), Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.showToast(ActivityImageGallery.this, getString(R.string.nig_save_failed), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * The new count is based on the image's stored count, not on the `likeCount` field. For
     * example, a stored 4 that is not liked becomes liked with 5, and unliking then goes from the
     * stored 5 back to 4. The change is written into the image and the list so that
     * `onBackPressed` returns it.
     */
    protected void toggleLike(Image current) {
        if (current == null) {
            return;
        }

        boolean newLike = !liked;

        liked = newLike;
        likeCount = current.getLikeCount();

        likeButton.setSelected(newLike);
        if (newLike) {
            likeCount++;
            likeButton.setText(String.valueOf(likeCount));
        } else {
            likeCount--;
            if (likeCount != 0) {
                likeButton.setText(likeCount + "");
            } else {
                likeButton.setText(getString(R.string.nig_like));
            }
        }

        current.setLiked(newLike);
        current.setLikeCount(likeCount);
        images.set(currentIndex, current);
    }

    /**
     * A result is set only when likes are shown, since only then can the list change. The list is
     * cast to `ArrayList` to fit into the bundle, and it is wrapped under the keys `readIntent`
     * expects. The transition has no enter animation and a short fade-out.
     */
    @Override
    public void onBackPressed() {
        if (showLike && images != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("intent_extra_images", (ArrayList<? extends Parcelable>) images);

            Intent intent = new Intent();
            intent.putExtra("intent_extra_bundle_images", bundle);
            setResult(RESULT_OK, intent);
        }

        finish();
        overridePendingTransition(0, R.anim.nig_fade_out_short);
    }

    /**
     * This is the only place that changes `currentIndex` after creation, and it refreshes the
     * indicator and details for the new page.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            updateIndicator();
            updateCurrentImage();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
