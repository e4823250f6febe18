/*
 * Collects a report for one item: checkable reasons whose list depends on the category, optional
 * free text and, for two categories, photos. onCreate reads the category and related ids from the
 * launch intent and wires the reason list and text box. Their listeners keep hasReasonSelected and
 * hasInputText current, and those two flags drive both the done-button color and whether done does
 * anything. After the user confirms, onClick either uploads the chosen photos and then calls
 * submitFeedback, or calls submitFeedback straight away. On success the screen finishes with
 * RESULT_OK and a "com.solnevel.report" flag set to true.
 */
package com.solnevel.android.support.report.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnevel.android.photopicker.utils.ImageFileHelper;
import com.solnevel.android.support.R;
import com.solnevel.android.restfulapi.common.api.CommonApi;
import com.solnevel.android.restfulapi.usercenter.api.UserCenterApiRx;
import com.solnevel.android.restfulapi.usercenter.model.Feedback;
import com.solnevel.android.restfulapi.usercenter.model.Photo;
import com.solnevel.android.support.report.adapter.PhotoAdapter;
import com.solnevel.android.support.report.adapter.OptionAdapter;
import com.solnevel.android.support.report.util.ResourceMapLoader;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.view.SolnevelToast;
import com.solnevel.imagegallery.ImageGallery;
import com.solnevel.imagegallery.model.Image;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.session.UserProfileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

    TextView doneButton;
    TextView backButton;
    EditText reportInput;
    RecyclerView reasonList;
    RecyclerView photoList;

    OptionAdapter reasonAdapter;

    private String category;
    private int relatedId;
    private String relatedIdString;
    private String orderNo;
    private String gaCategory;
    /**
     * Reason id to label, loaded from the string array for the current category; it stays null for
     * categories not matched in onCreate.
     */
    private SparseArray<String> reasonMap;

    private boolean hasReasonSelected;
    private boolean hasInputText;
    private String selectedReasonIds;
    private String inputContent;
    SparseArray<Boolean> selectedReasons;

    private PhotoAdapter photoAdapter;
    private List<String> photoPaths;

    private float downX = 0;
    private float upX = 0;
    private float downY = 0;
    private float upY = 0;
    /**
     * Minimum vertical finger travel, in pixels, between down and up on the reason list before the
     * keyboard is hidden.
     */
    private int swipeThreshold = 50;

    /**
     * Carries a string related id and an order number and starts without a result. startForResult
     * instead carries an int id, which submitFeedback uses only when the string id is empty.
     */
    public static void start(Context context, String category, String gaCategory, String relatedIdString, String orderNumber) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("INTENT_KEY_CATEGORY", category);
        intent.putExtra("INTENT_KEY_GA_CATEGORY", gaCategory);
        intent.putExtra("INTENT_KEY_RELATED_ID_STRING", relatedIdString);
        intent.putExtra("INTENT_KEY_ORDER_NO", orderNumber);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode, String category, String gaCategory, int relatedId) {
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra("INTENT_KEY_CATEGORY", category);
        intent.putExtra("INTENT_KEY_GA_CATEGORY", gaCategory);
        intent.putExtra("INTENT_KEY_RELEATED_ID", relatedId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nsl_activity_report);

        doneButton = (TextView) findViewById(R.id.tv_report_done);
        doneButton.setOnClickListener(this);

        backButton = (TextView) findViewById(R.id.tv_report_back);
        backButton.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0, so a launch through start() with no string id ends up sending "0" as
            // the related id.
            relatedId = intent.getIntExtra("INTENT_KEY_RELEATED_ID", 0);
            relatedIdString = intent.getStringExtra("INTENT_KEY_RELATED_ID_STRING");
            category = intent.getStringExtra("INTENT_KEY_CATEGORY");
            gaCategory = intent.getStringExtra("INTENT_KEY_GA_CATEGORY");
            orderNo = intent.getStringExtra("INTENT_KEY_ORDER_NO");
        }

        if (category != null) {
            if ("news".equals(category)) {
                reasonMap = ResourceMapLoader.loadKeyedStrings(this, R.array.nsl_news_repost);
            } else if ("group".equals(category)) {
                reasonMap = ResourceMapLoader.loadKeyedStrings(this, R.array.nsl_group_repost);
            } else if ("inbox".equals(category)) {
                reasonMap = ResourceMapLoader.loadKeyedStrings(this, R.array.nsl_inbox_repost);
            } else if ("social_media".equals(category)) {
                reasonMap = ResourceMapLoader.loadKeyedStrings(this, R.array.nsl_social_repost);
            } else if ("property_rental_recommend".equals(category)
                    || "food_coupon_recommend".equals(category)
                    || "beauty_coupon_recommend".equals(category)) {
                // Three recommend categories share one reason list.
                reasonMap = ResourceMapLoader.loadKeyedStrings(this, R.array.nsl_homepage_business_report);
            } else if ("job".equals(category)) {
                reasonMap = ResourceMapLoader.loadKeyedStrings(this, R.array.nsl_job_report);
            } else if ("umbrella_sharing".equals(category)) {
                reasonMap = ResourceMapLoader.loadKeyedStrings(this, R.array.nsl_umbrella_report);
            } else if ("poi".equals(category)) {
                reasonMap = ResourceMapLoader.loadKeyedStrings(this, R.array.nsl_poi_report);
            } else if ("topup".equals(category)) {
                reasonMap = ResourceMapLoader.loadKeyedStrings(this, R.array.nsl_order_detail_report);
            }
        }

        reasonList = (RecyclerView) findViewById(R.id.rv_report);
        reasonList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        reasonList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.nr_divider_normal)));
        reasonAdapter = new OptionAdapter(this, reasonMap);
        reasonAdapter.setOnOptionClickListener(new OptionAdapter.OnOptionClickListener() {
            @Override
            public void onOptionClick(View view, Object object, int position) {
                // The flag becomes true at the first checked entry and the loop stops there;
                // otherwise each unchecked entry leaves it false.
                if (reasonAdapter.getCheckedStates() != null) {
                    selectedReasons = reasonAdapter.getCheckedStates();
                    for (int i = 0; i < selectedReasons.size(); i++) {
                        if (selectedReasons.valueAt(i)) {
                            hasReasonSelected = true;
                            break;
                        } else {
                            hasReasonSelected = false;
                        }
                    }
                }
                updateDoneButtonColor();

            }
        });
        reasonList.setAdapter(reasonAdapter);
        // Swipe detection only: handleListTouch returns false, so the list still scrolls and
        // handles item clicks.
        reasonList.setOnTouchListener((v, event) -> handleListTouch(v, event));

        reportInput = (EditText) findViewById(R.id.et_report_input);
        reportInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as no text, matching the trimmed value that onClick
                // later submits.
                if (TextUtils.isEmpty(reportInput.getText().toString().trim())) {
                    hasInputText = false;
                } else {
                    hasInputText = true;
                }
                updateDoneButtonColor();
            }
        });

        reportInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) { //for scrollable EditText workaround
                // Stops the scrolling parent from taking over vertical drags, so the text box can
                // scroll its own content. Returning false still lets the EditText handle the
                // touch.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        initPhotoList();

    }

    /**
     * Records the down point and compares it with the up point. Example: down at y=300 and up at
     * y=240 is a 60px move, which is more than 50, so the keyboard is hidden; horizontal movement
     * is ignored.
     */
    private boolean handleListTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = event.getX();
            upY = event.getY();

            if ((downY - upY > swipeThreshold) || (upY - downY > swipeThreshold)) {
                CommonUtils.hideKeyboard(this);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_report_back) {
            if (!TextUtils.isEmpty(gaCategory)) {
                AnalyticsTracker.trackClick("Feedback-" + gaCategory + "-Cancel");
            }
            onBackPressed();
        } else if (id == R.id.tv_report_done) {
            if (!TextUtils.isEmpty(gaCategory)) {
                AnalyticsTracker.trackClick("Feedback-" + gaCategory + "-Submit");
            }

            // The trimmed text and the joined reason ids are stored in fields because
            // submitFeedback reads them later, after the dialog and any photo upload.
            inputContent = reportInput.getText().toString().trim();
            selectedReasons = reasonAdapter.getCheckedStates();
            List<Integer> reasonList = new ArrayList<>();
            for (int i = 0; i < selectedReasons.size(); i++) {
                if (selectedReasons.valueAt(i)) {
                    int key = selectedReasons.keyAt(i);
                    reasonList.add(key);
                }
            }
            // Joins the keys of the checked entries, e.g. reasons 2 and 5 give "2,5". With nothing
            // checked this gives an empty string.
            selectedReasonIds = TextUtils.join(",", reasonList);
            // With neither text nor a reason, the tap only records the analytics click and shows
            // no dialog.
            if (hasInputText || hasReasonSelected) {
                DialogHelper.showConfirm(this, false,
                        null, getString(R.string.nsl_report_dialog_desc),
                        getString(R.string.nr_label_yes), getString(R.string.nr_label_no),
                        (dialog, which) -> {
                            if (!TextUtils.isEmpty(gaCategory)) {
                                AnalyticsTracker.trackClick("Feedback-" + gaCategory + "-SubmitYes");
                            }

                            // The loading overlay is dismissed by onSubmitSuccess, onSubmitError
                            // or the upload error path.
                            showTransparentLoading();

                            // Photos are uploaded for the two categories that show the photo
                            // list; every other category submits with no images.
                            if (showsPhotos() && photoPaths.size() > 0) {
                                uploadPhotosAndSubmit();
                            } else {
                                submitFeedback(null);
                            }
                        },
                        (dialog, which) -> logSubmitNoClick(dialog, which));
            }
        }
    }

    private void logSubmitNoClick(DialogInterface dialog, int which) {
        if (!TextUtils.isEmpty(gaCategory)) {
            AnalyticsTracker.trackClick("Feedback-" + gaCategory + "-SubmitNo");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4 with data is handled. It replaces the whole photo list with the
        // returned "SELECTED_PHOTOS" paths, which uploadPhotosAndSubmit later reads.
        if (requestCode == 4 && data != null) {
            photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
            photoAdapter.setPhotos(photoPaths);
            photoAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Draws a divider under every visible row except the last, and reserves matching space above
     * every row after the first, so each divider sits in the gap it drew into.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider;

        public DividerItemDecoration(Drawable divider) {
            this.divider = divider;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // The divider spans the list's width inside its horizontal padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            if (divider == null)
                return;

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {
                View view = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Starts the divider at the child's bottom plus its bottom margin and makes it the
                // drawable's own height tall.
                int top = view.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);

            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (divider == null)
                return;
            //This is the top item
            if (parent.getChildPosition(view) < 1)
                return;
            // Only the top offset is set, so the first row gets no gap above it.
            outRect.top = divider.getIntrinsicHeight();
        }
    }

    /**
     * Only these categories show the photo list, and only their reports carry photos.
     */
    private boolean showsPhotos() {
        return "umbrella_sharing".equals(category) || "topup".equals(category);
    }

    private void initPhotoList() {
        photoList = (RecyclerView) findViewById(R.id.rv_photo_list);

        // Visibility is only changed for the two photo categories; for any other category the list
        // keeps its layout visibility.
        if (showsPhotos()) {
            photoList.setVisibility(View.VISIBLE);
        }

        // Starts empty, so the photo check in onClick fails until onActivityResult fills the list.
        photoPaths = new ArrayList<>();
        photoAdapter = new PhotoAdapter(this, new ArrayList<>(), 9,
                new PhotoAdapter.PhotoActionListener() {
                    @Override
                    public void onPhotoClick(int position) {
                        // Turns every path held by the adapter into a gallery Image and opens the
                        // gallery at the tapped position.
                        ArrayList<Image> images = new ArrayList<>();
                        List<String> list = photoAdapter.getPhotos();
                        if (null != list) {
                            for (int i = 0; i < list.size(); i++) {
                                Image image = new Image();
                                image.setUrl(list.get(i));
                                images.add(image);
                            }
                            ImageGallery.create().setImages(images).setPosition(position).start(ReportActivity.this);
                        }
                    }

                    @Override
                    public void onPhotoDelete(int position) {

                    }
                }, 4);
        photoList.setAdapter(photoAdapter);
        // Lays out the photos in a grid four columns wide.
        photoList.setLayoutManager(new GridLayoutManager(this, 4));
    }

    /**
     * Builds the Feedback from the fields set in onClick and onCreate. images is null when no
     * photos were uploaded, and then no image list is set.
     */
    private void submitFeedback(List<com.solnevel.android.restfulapi.common.model.Image> images) {
        Feedback feedback = new Feedback();
        feedback.setCategory(category);
        feedback.setOptions(selectedReasonIds);
        if (!TextUtils.isEmpty(inputContent)) {
            feedback.setContent(inputContent);
        }
        // The contact is the signed-in profile's phone, and is added only when a profile exists
        // and its phone is non-empty.
        if (UserProfileManager.getInstance().getProfile() != null && !TextUtils.isEmpty(UserProfileManager.getInstance().getProfile().getPhone())) {
            feedback.setContact(UserProfileManager.getInstance().getProfile().getPhone());
        }
        // A non-empty string id wins; otherwise the int id is sent as text, e.g. 42 becomes "42".
        if (!TextUtils.isEmpty(relatedIdString)) {
            feedback.setRelatedId(relatedIdString);
        } else {
            feedback.setRelatedId(String.valueOf(relatedId));
        }
        if (!TextUtils.isEmpty(orderNo)) {
            feedback.setOrderNo(orderNo);
        }
        if (images != null) {
            List<Photo> photos = new ArrayList<>();
            // Copies url, path, width and height from each upload response into the Photo model
            // the feedback request takes.
            for (com.solnevel.android.restfulapi.common.model.Image image : images) {
                Photo p = new Photo();
                p.setUrl(image.getUrl());
                p.setPath(image.getPath());
                p.setWidth(image.getWidth());
                p.setHeight(image.getHeight());
                photos.add(p);
            }
            feedback.setImages(photos);
        }

        // The request runs on the io scheduler and its result is handled on the main thread. The
        // subscription is handed to unSubscribeOnStop.
        unSubscribeOnStop(ApiClient.create(UserCenterApiRx.class).postFeedback(feedback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(void_ -> onSubmitSuccess(void_),
                        e -> onSubmitError(e)));
    }


    /**
     * Reports success to a caller that used startForResult through the "com.solnevel.report"
     * extra.
     */
    private void onSubmitSuccess(Void nothing) {
        dismissLoadings();
        Intent intent = new Intent();
        intent.putExtra("com.solnevel.report", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void onSubmitError(Throwable e) {
        e.printStackTrace();
        dismissLoadings();
        // The screen stays open with the user's input, so done can be tapped again.
        showToast(SolnevelToast.Type.WARNING, getString(R.string.nsl_send_fail_msg));
    }


    @Override
    public boolean shouldShowToast() {
        return true;
    }

    /**
     * Uses the primary blue when there is text or a checked reason, and the other color when there
     * is neither, mirroring the condition onClick checks.
     */
    private void updateDoneButtonColor() {
        if (hasInputText || hasReasonSelected) {
            doneButton.setTextColor(ContextCompat.getColor(this, R.color.nr_blue_primary));

        } else {
            doneButton.setTextColor(ContextCompat.getColor(this, R.color.nsl_color_66419BF9));
        }
    }


    private void uploadPhotosAndSubmit() {
        List<com.solnevel.android.restfulapi.common.model.Image> images = new ArrayList<>();
        List<String> path = new ArrayList<>();
        // Works on a copy, so removing the last entry does not change photoPaths or the adapter.
        // Example: three entries give two uploads.
        path.addAll(photoPaths);
        // the last entry of the photo list is not a photo, so it is not uploaded
        path.remove(photoPaths.size() - 1);
        // flatMap starts every upload together, so responses can arrive out of order. onNext
        // collects them, and only onCompleted, after all uploads succeed, submits. An error
        // dismisses the loading overlay without submitting.
        unSubscribeOnDestroy(Observable.from(path)
                .flatMap(item -> uploadPhoto(item))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<com.solnevel.android.restfulapi.common.model.Image>() {
                    @Override
                    public void onCompleted() {
                        submitFeedback(images);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissLoadings();
                    }

                    @Override
                    public void onNext(com.solnevel.android.restfulapi.common.model.Image image) {
                        images.add(image);
                    }
                }));
    }

    /**
     * Resolves the path to a file through ImageFileHelper and uploads its raw bytes as an
     * application/octet-stream body. It returns the server's Image description.
     */
    private Observable<com.solnevel.android.restfulapi.common.model.Image> uploadPhoto(String path) {
        File file = ImageFileHelper.getImageFile(this, path);
        RequestBody body = RequestBody
                .create(MediaType.parse("application/octet-stream"), file);
        return ApiClient.create(CommonApi.class).uploadImage(body);
    }


}
