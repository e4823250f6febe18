/*
 * Collects a feedback text, a contact email or phone number and optional photos, then uploads each
 * photo and posts one Feedback record that carries the upload results. The text is edited on a
 * separate description screen opened with request code 3, and results with request code 4 carry
 * the selected photo paths; both arrive in onActivityResult. Done runs submit, which validates the
 * text and the contact, then uploadPhotos streams each file to uploadImage and, once all have
 * finished, hands the collected Photo list to submitFeedback. Back or Cancel checks
 * hasUnsavedContent and asks for confirmation before leaving.
 */
package com.solnevel.android.usercenter.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevel.android.photopicker.utils.ImageFileHelper;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.usercenter.api.UserCenterApiRx;
import com.solnevel.android.restfulapi.usercenter.model.Feedback;
import com.solnevel.android.restfulapi.usercenter.model.Photo;
import com.solnevel.android.support.report.activity.ActivityDescriptionContent;
import com.solnevel.android.uikit.EditPageToolBar;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.adapter.PhotoGridAdapter;
import com.solnevel.android.view.SolnevelToast;
import com.solnevel.imagegallery.ImageGallery;
import com.solnevel.imagegallery.model.Image;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.usercenter.util.UserCenterUtils;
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
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ActivityFeedback extends BaseActivity implements PhotoGridAdapter.OnPhotoActionListener {
    /**
     * Category sent with the feedback, read from the "INTENT_KEY_SOURCE" extra in onCreate; it is
     * null when the launching intent carried no such extra.
     */
    private String source;
    /**
     * The source string is stored under the same key that onCreate reads back, and submitFeedback
     * later sends it as the feedback category.
     */
    public static void start(Activity context, String source) {
        context.startActivity(new Intent(context, ActivityFeedback.class).putExtra("INTENT_KEY_SOURCE", source));
    }

    EditPageToolBar toolBar;
    TextView feedbackContent;
    RecyclerView photoList;
    EditText contactInput;
    RelativeLayout phoneNumLayout;

    private Toast toast;

    /**
     * Holds the photo paths returned by the picker. Both hasUnsavedContent and uploadPhotos count
     * photos as present only when this list has more than one entry, and uploadPhotos skips empty
     * strings in it.
     */
    private List<String> selectedPhotos;
    private PhotoGridAdapter photoAdapter;

    /**
     * Cancel goes through onBackPressed, so the unsaved-content confirmation still applies. Done
     * goes to submit, which may stop at validation without uploading anything.
     */
    private EditPageToolBar.OnToolBarActionListener toolBarListener = new EditPageToolBar.OnToolBarActionListener() {
        @Override
        public void onCancel() {
            onBackPressed();
            AnalyticsTracker.trackClick("Feedback-Cancel");
        }

        @Override
        public void onDone() {
            submit();
            AnalyticsTracker.trackClick("Feedback-Done");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_feedback);
        AnalyticsTracker.trackScreen(this, "Feedback");
        source = getIntent().getStringExtra("INTENT_KEY_SOURCE");

        toolBar = (EditPageToolBar) findViewById(R.id.nuc_tool_bar);
        feedbackContent = (TextView) findViewById(R.id.nuc_tv_feedback_content);
        photoList = (RecyclerView) findViewById(R.id.nuc_photos_list);
        contactInput = (EditText) findViewById(R.id.nuc_et_contact);
        phoneNumLayout = (RelativeLayout) findViewById(R.id.nuc_phone_num_layout);

        setupViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so backing out of either child screen leaves
        // the current text and photos unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Code 3 matches the request code passed to ActivityDescriptionContent.start. If the
        // returned text is empty, the previous content is kept rather than cleared.
        if (requestCode == 3) {
            String content = data.getStringExtra("extra_data_content");
            if (!TextUtils.isEmpty(content)) {
                feedbackContent.setText(content);
            }
        } else if (requestCode == 4) {//图片选择
            if (data != null) {
                // The returned list replaces the selection instead of being appended to it, and
                // the adapter is given that same list.
                selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                photoAdapter.setPhotos(selectedPhotos);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedContent()) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    private void setupViews() {
        setupToolBar();
        setupContact();
        setupContentListener();
        setupPhotoList();
    }

    private void setupToolBar() {
        toolBar.setTitle(R.string.nuc_feedback);
        toolBar.setToolBarClickListener(toolBarListener);
    }

    /**
     * The contact field is prefilled from the logged-in profile. A valid email is preferred over a
     * valid phone number, and the hint is shown only when neither is usable or no one is logged
     * in.
     */
    private void setupContact() {
        String userPhone = "";
        String userEmail = "";
        if (UserSession.getInstance().isLoggedIn()) {
            User profile = UserProfileManager.getInstance().getProfile();
            if (profile != null) {
                userPhone = profile.getPhone();
                userEmail = profile.getEmail();
            }
        }

        if (CommonUtils.isValidEmail(userEmail)) {
            contactInput.setText(userEmail);
        } else if (UserCenterUtils.isValidPhoneNumber(userPhone)) {
            contactInput.setText(userPhone);
        } else {
            contactInput.setHint(R.string.nuc_leave_contact);
        }

        // Limits the typed contact to 40 characters.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(40)};
        contactInput.setFilters(filters);
    }

    private void setupContentListener() {
        feedbackContent.setOnClickListener(v -> {
            AnalyticsTracker.trackClick("Feedback-Detail");
            // The current trimmed text is passed in as the initial content, so the editor reopens
            // with what was already entered. Its result returns through onActivityResult under
            // code 3.
            ActivityDescriptionContent.start(ActivityFeedback.this, 3,
                    getString(R.string.nuc_feedback_content_title), getString(R.string.nuc_your_feedback), getFeedbackContent());
        });
    }

    private void setupPhotoList() {
        selectedPhotos = new ArrayList<>();
        photoAdapter = new PhotoGridAdapter(this, new ArrayList<String>(), 9, this, 4);
        photoList.setAdapter(photoAdapter);
        // Lays the photo grid out in four columns.
        photoList.setLayoutManager(new GridLayoutManager(this, 4));
    }

    private String getFeedbackContent() {
        return feedbackContent.getText().toString().trim();
    }

    private String getContact() {
        return contactInput.getText().toString().trim();
    }

    /**
     * Checks the trimmed contact text and accepts it if it passes either the email check or the
     * phone check.
     */
    private boolean isContactValid() {
        String contact = getContact();
        if (CommonUtils.isValidEmail(contact)) {
            return true;
        }
        if (UserCenterUtils.isValidPhoneNumber(contact)) {
            return true;
        }

        return false;
    }

    /**
     * Any one of these counts as unsaved: non-empty text, more than one photo entry, or non-empty
     * contact. A logged-in user whose contact field was prefilled by setupContact therefore always
     * gets the exit confirmation.
     */
    private boolean hasUnsavedContent() {
        if (!TextUtils.isEmpty(getFeedbackContent())) {
            return true;
        }

        if (selectedPhotos.size() > 1) {
            return true;
        }

        if (!TextUtils.isEmpty(getContact())) {
            return true;
        }

        return false;
    }

    /**
     * The checks run in order, and the first one that fails shows its warning and returns. The
     * upload starts only when both checks pass.
     */
    private void submit() {
        if (TextUtils.isEmpty(getFeedbackContent())) {
            showToast(SolnevelToast.Type.WARNING, R.string.nuc_enter_valid_feedback);
            return;
        }
        if (!isContactValid()) {
            showToast(SolnevelToast.Type.WARNING, R.string.nuc_enter_valid_contact);
            return;
        }

        uploadPhotos();
    }

    private void uploadPhotos() {
        // Filled by the subscriber's onNext. It is declared final so that the anonymous subscriber
        // can add to it.
        final List<Photo> photos = new ArrayList<>();
        List<String> selectedImages = new ArrayList<>();
        // For example, the list ["a", "", "b"] uploads "a" and "b". A list with a single entry
        // uploads nothing, because it fails the size check.
        if (selectedPhotos.size() > 1) {
            for (String photo : selectedPhotos) {
                if (!TextUtils.isEmpty(photo)) {
                    selectedImages.add(photo);
                }
            }
        }

        // onNext copies the path, width and height of each uploaded Photo into a new object.
        // onCompleted runs after every upload has emitted and then posts the feedback. On any
        // upload error, onError hides the loading view, shows a warning and skips the post. If no
        // images are selected, the stream completes at once and the feedback is posted with an
        // empty photo list.
        Subscriber<Photo> subscriber =
                new Subscriber<Photo>() {
                    @Override
                    public void onCompleted() {
                        submitFeedback(photos);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showToast(SolnevelToast.Type.WARNING, R.string.nuc_upload_fail);
                    }

                    @Override
                    public void onNext(Photo photo) {
                        Photo photoInfo = new Photo();
                        photoInfo.setPath(photo.getPath());
                        photoInfo.setWidth(photo.getWidth());
                        photoInfo.setHeight(photo.getHeight());
                        photos.add(photoInfo);
                    }
                };

        // The loading view is hidden later in onError or in one of the callbacks of
        // submitFeedback.
        showLoading();
        // flatMap merges the result of each upload into one stream. The file work and requests are
        // subscribed on the io scheduler, and results are delivered on the main thread so that the
        // callbacks can touch views.
        unSubscribeOnDestroy(Observable.from(selectedImages)
                .flatMap(new Func1<String, Observable<Photo>>() {
                    @Override
                    public Observable<Photo> call(String imgString) {
                        // Each path is resolved to a File and sent as an application/octet-stream
                        // request body.
                        File imageFile = ImageFileHelper.getImageFile(ActivityFeedback.this, imgString);
                        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), imageFile);

                        return ApiClient.create(UserCenterApiRx.class).uploadImage(fileBody);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }

    private void submitFeedback(List<Photo> photos) {
        Feedback feedback = new Feedback();
        // The content and contact are read again at post time as trimmed values, so any edits made
        // during the upload are included.
        feedback.setContent(getFeedbackContent());
        feedback.setContact(getContact());
        feedback.setCategory(source);
        feedback.setImages(photos);

        // On success, the code hides the loading view, sets RESULT_OK for the caller, shows the
        // custom toast and finishes the activity 2000 ms later.
        unSubscribeOnDestroy(ApiClient.create(UserCenterApiRx.class).postFeedback(feedback)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                           @Override
                           public void call(Void aVoid) {
                               hideLoading();
                               setResult(Activity.RESULT_OK);
                               showSuccessToast();
                               handler.postDelayed(new Runnable() {
                                   @Override
                                   public void run() {
                                       ActivityFeedback.this.finish();
                                   }
                               }, 2000);
                           }
                       },

                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On failure, the activity stays open with its input intact, so
                                // Done can be pressed again, which repeats the photo uploads.
                                hideLoading();
                                showToast(SolnevelToast.Type.WARNING, R.string.nuc_submit_feedback_failed);
                            }
                        }));
    }

    private void confirmExit() {
        String okButton = getString(R.string.nuc_yes);
        String cancelButtion = getString(R.string.nuc_no);
        // Yes calls finish directly, so onBackPressed is not entered again. The No listener is
        // empty, so the activity stays as it is.
        DialogHelper.showConfirm(this, true, "", getString(R.string.nuc_delete_feedback_tip), okButton, cancelButtion,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    @Override
    public void onPhotoClicked(int position) {
        // Builds a gallery list from the adapter's current paths and opens it at the tapped
        // position. Nothing opens if the adapter returns null.
        ArrayList<Image> images = new ArrayList<>();
        List<String> uploadItemList = photoAdapter.getPhotos();
        if (uploadItemList != null) {
            for (int i = 0; i < uploadItemList.size(); i++) {
                Image image = new Image();
                image.setUrl(uploadItemList.get(i));
                images.add(image);
            }
            ImageGallery.create()
                    .setImages(images)
                    .setPosition(position)
                    .start(this);
        }
    }

    @Override
    public void onPhotoDeleted(int position) {

    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }

    //保存成功
    private void showSuccessToast() {
        // Inflates the custom toast layout, centres it and shows it for the short duration. The
        // Toast is kept in the toast field.
        LayoutInflater inflater = getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.nuc_layout_toast, (ViewGroup) findViewById(R.id.toast_layout));
        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();
    }
}
