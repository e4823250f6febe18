/*
 * Screen for writing and submitting a review tied to a business line, review source and related
 * id. start() sends logged-out users to login instead; otherwise it passes the three ints as
 * extras that onCreate reads back, defaulting to 0. Submit requires at least 15 characters. With
 * no usable photo paths it posts the review directly; otherwise it zips one upload observable per
 * photo, turns the SolnevelPhoto results into Image entries, and posts the review with them.
 * Success returns the created Review with RESULT_OK and closes the screen. Failure re-enables
 * submit and shows either a ban dialog or a toast.
 */
package com.solnevel.living.review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.api.BaseApi;
import com.solnevel.living.base.R;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.model.SolnevelPhoto;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.base.view.imagegallery.ActivityImageGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;

/**
 * Acts as the photo grid's action listener, so taps on a photo in the adapter come back here.
 */
public class ActivityPostReview extends BaseActivity implements PhotoSelectAdapter.OnPhotoActionListener {

    /**
     * These extra keys are written by start() and read back in onCreate, so both sides must use
     * the same constants.
     */
    private static final String INTENT_KEY_BUSINESS_LINE = "INTENT_KEY_BUSINESS_LINE";
    private static final String INTENT_KEY_REVIEW_SOURCE = "INTENT_KEY_REVIEW_SOURCE";
    private static final String INTENT_KEY_RELATED_ID = "INTENT_KEY_RELATED_ID";
    /**
     * onActivityResult only accepts a result carrying this code, and only when the result is
     * RESULT_OK with non-null data.
     */
    private static final int REQUEST_CODE_PHOTO = 233;

    private TextView titleView, cancelView, submitView;
    private EditText reviewEditText;

    //Photo related views
    private RecyclerView photoRecyclerView;
    /**
     * Holds the local file paths of picked photos, in grid order; empty entries are skipped when
     * building uploads.
     */
    private List<String> selectedPhotos;
    private PhotoSelectAdapter photoAdapter;

    /**
     * Filled only inside the zip function from upload results and cleared there first, so a second
     * submit does not keep images from an earlier run.
     */
    private List<Image> reviewImages = new ArrayList<>();

    /**
     * The business line, review source and related id come from the intent and are 0 when the
     * extra is absent; they are sent unchanged with the review.
     */
    private int businessLine;
    private int reviewSource;
    private int relatedId;

    /**
     * When the session is logged out, only the login screen opens and this activity is never
     * started.
     */
    public static void start(Context context, int businessLine, int reviewSource, int relatedId) {
        if (!UserSession.getInstance().isLoggedIn()) {
            DeepLinkNavigator.openLogin(context);
            return;
        }

        Intent intent = new Intent(context, ActivityPostReview.class);
        intent.putExtra(INTENT_KEY_BUSINESS_LINE, businessLine);
        intent.putExtra(INTENT_KEY_REVIEW_SOURCE, reviewSource);
        intent.putExtra(INTENT_KEY_RELATED_ID, relatedId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nb_activity_post_review);
        setupKeyboardListener();

        titleView = (TextView) findViewById(R.id.tv_title);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        submitView = (TextView) findViewById(R.id.tv_submit);
        reviewEditText = (EditText) findViewById(R.id.et_review);

        photoRecyclerView = (RecyclerView) findViewById(R.id.rv_review_upload_photo);


        businessLine = getIntent().getIntExtra(INTENT_KEY_BUSINESS_LINE, 0);
        reviewSource = getIntent().getIntExtra(INTENT_KEY_REVIEW_SOURCE, 0);
        relatedId = getIntent().getIntExtra(INTENT_KEY_RELATED_ID, 0);

        // The list must exist before the adapter is built below, because it is passed to the
        // adapter's constructor.
        selectedPhotos = new ArrayList<>();

        titleView.setText(ReviewHelper.getRateTitle(this, businessLine));
        reviewEditText.setHint(ReviewHelper.getPostHint(this, businessLine));

        // The photo grid shows only for business lines where the helper's isPoiOrHomeService check
        // is true; otherwise it is GONE, and selectedPhotos normally stays empty.
        photoRecyclerView.setVisibility(ReviewHelper.isPoiOrHomeService(this, businessLine) ? View.VISIBLE : View.GONE);
        // Lays the photo thumbnails out four per row.
        photoRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        photoAdapter = new PhotoSelectAdapter(this, selectedPhotos, 9, businessLine, this);
        photoRecyclerView.setAdapter(photoAdapter);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the cancel click under a tag chosen by business line before leaving.
                AnalyticsTracker.trackClick(ReviewHelper.getCancelLogTag(businessLine));
                onBackPressed();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(ActivityPostReview.this, reviewEditText);
                // isEmpty covers null and empty text; after that, any text shorter than 15
                // characters, whitespace included, is rejected, so 14 characters fail and 15 pass.
                if (TextUtils.isEmpty(reviewEditText.getText()) || reviewEditText.getText().length() < 15) {
                    Toast.makeText(ActivityPostReview.this,
                            R.string.nb_review_msg_insufficient_comments,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Kept as a raw List of Observables because Observable.zip takes an Iterable of
                // observables of differing element types.
                List imageUploadObservers = new ArrayList<>();

                for (String path : selectedPhotos) {
                    // A blank path produces no upload, so selecting only blank entries falls
                    // through to the no-photo branch.
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);

                        // Each photo is sent as an octet-stream body backed by the file, which
                        // OkHttp reads when the request body is written.
                        RequestBody imagBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

                        Observable observable = ApiClient.create(BaseApi.class).uploadPhoto(imagBody);
                        imageUploadObservers.add(observable);
                    }
                }

                // Blocks a second submit while a request is in flight; only the error paths make
                // it clickable again, since success closes the screen.
                submitView.setClickable(false);

                // Loading stays visible until hideLoading runs the given Runnable, which is where
                // every outcome below shows its message.
                showLoading(true, null);
                if (imageUploadObservers.isEmpty()) {
                    // Uses the createReview overload without an image list, passing null for the
                    // other optional values.
                    Subscription subscription = ApiClient.create(BaseApi.class)
                            .postReview(Review.createReview(businessLine, reviewSource, relatedId, null,
                                    reviewEditText.getText().toString(), null))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Review>() {
                                @Override
                                public void call(final Review review) {
                                    hideLoading(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ActivityPostReview.this,
                                                    R.string.nb_review_msg_submit_success,
                                                    Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent();
                                            // The caller reads the created Review from this extra
                                            // in its own onActivityResult.
                                            intent.putExtra("INTENT_KEY_RESULT_REVIEW", review);
                                            setResult(RESULT_OK, intent);
                                            // setResult must come before leaving, or the caller
                                            // receives no result.
                                            onBackPressed();
                                        }
                                    });
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(final Throwable e) {
                                    hideLoading(new Runnable() {
                                        @Override
                                        public void run() {
                                            submitView.setClickable(true);
                                            // A ban dialog, when the helper shows one for this
                                            // error, replaces the generic failure toast.
                                            if (!ReviewHelper.showBanDialogIfNeeded(ActivityPostReview.this, e)) {
                                                Toast.makeText(ActivityPostReview.this,
                                                        R.string.nb_review_msg_submit_failed,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                }
                            });

                    // Ties the request to the activity lifecycle, so it is unsubscribed when the
                    // activity is destroyed.
                    unSubscribeOnDestroy(subscription);

                } else {
                    // Uploads all photos, then posts the review with the uploaded images
                    Subscription uploadSubscription = Observable.zip(imageUploadObservers, new FuncN<Object>() {
                        @Override
                        public Object call(Object... args) {
                            // The function runs once per successful zip, so clearing avoids
                            // duplicate images across runs.
                            reviewImages.clear();

                            for (Object object : args) {
                                // Results that are not SolnevelPhoto are skipped, so fewer images
                                // than selected photos can be posted. Image order follows the
                                // order of the results.
                                if (object instanceof SolnevelPhoto) {
                                    Image image = new Image();
                                    SolnevelPhoto solnevelPhoto = (SolnevelPhoto) object;
                                    image.setPath(solnevelPhoto.getPath());
                                    image.setWidth(solnevelPhoto.getWidth());
                                    image.setHeight(solnevelPhoto.getHeight());
                                    reviewImages.add(image);
                                }
                            }

                            // Returns the Subscription of the post call rather than a Review. The
                            // outer onNext receives that Subscription and registers it, while the
                            // post's own result and error handling happen in the callbacks below.
                            return ApiClient.create(BaseApi.class)
                                    .postReview(Review.createReview(businessLine, reviewSource, relatedId, null,
                                            reviewImages, reviewEditText.getText().toString(), null))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Review>() {
                                        @Override
                                        public void call(final Review review) {
                                            hideLoading(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ActivityPostReview.this,
                                                            R.string.nb_review_msg_submit_success,
                                                            Toast.LENGTH_SHORT).show();
                                                    Intent intent = new Intent();
                                                    intent.putExtra("INTENT_KEY_RESULT_REVIEW", review);
                                                    setResult(RESULT_OK, intent);
                                                    onBackPressed();
                                                }
                                            });

                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(final Throwable e) {
                                            hideLoading(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The post itself failed after the uploads
                                                    // succeeded, so submit is re-enabled and the
                                                    // ban-dialog check is applied as in the no-photo
                                                    // branch.
                                                    submitView.setClickable(true);
                                                    if (!ReviewHelper.showBanDialogIfNeeded(ActivityPostReview.this, e)) {
                                                        Toast.makeText(ActivityPostReview.this,
                                                                R.string.nb_review_msg_submit_failed,
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                    })
                            .retry(3L)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(posting -> unSubscribeOnDestroy((Subscription) posting), e -> hideLoading(() -> {
                                // an upload that fails three times: the user may try again
                                submitView.setClickable(true);
                                // This path covers upload or zip failures after all retries;
                                // unlike a post failure, no ban dialog check is made here.
                                Toast.makeText(ActivityPostReview.this,
                                        R.string.nb_review_msg_submit_failed,
                                        Toast.LENGTH_SHORT).show();
                            }));

                    // Registers the outer zip subscription. The inner post subscription is
                    // registered separately once it arrives through onNext.
                    unSubscribeOnDestroy(uploadSubscription);

                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, a cancelled result, or missing data leaves the current selection
        // unchanged.
        if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_OK && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            // The picker result replaces the whole selection rather than appending to it, and the
            // adapter is then given the refilled list so the grid redraws.
            selectedPhotos.clear();
            selectedPhotos.addAll(photos);
            photoAdapter.setPhotos(selectedPhotos);
        }
    }

    @Override
    public void onPhotoClicked(int position) {
        // Each path from the adapter becomes a SolnevelPhoto url, so position indexes the same order
        // shown in the grid.
        List<SolnevelPhoto> photos = new ArrayList<>();
        // The list is rebuilt from the adapter's current photos on every click, so the gallery
        // reflects the latest selection.
        for (int i = 0; i < photoAdapter.getPhotos().size(); i++) {
            SolnevelPhoto photo = new SolnevelPhoto();
            photo.setUrl(photoAdapter.getPhotos().get(i));
            photos.add(photo);
        }

        ActivityImageGallery.start(this, photos, position, true);
    }

    @Override
    public void onPhotoDeleted(int position) {

    }
}
