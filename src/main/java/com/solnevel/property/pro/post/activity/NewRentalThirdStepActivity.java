/*
 * Collects the third step of a rental listing (photos, description, furnishing, cooking and pet
 * choices, room size, a no-agent-fee flag and three amenity groups) into one RentalDetail passed
 * in through start. onCreate binds the views, then setupChoices attaches listeners and fillForm
 * mirrors the detail into the form. Choices and the agent-fee box write straight into the detail.
 * Room size and amenities stay outside it until saveRoomSize and mergeAmenities copy them in
 * before leaving or submitting. Child screens return edits through onActivityResult by request
 * code. A new listing is posted first to get an id and then its photos are uploaded; an existing
 * listing uploads photos first and then sends the update, and handleResponse routes both server
 * replies.
 */
package com.solnevel.property.pro.post.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.photopicker.PhotoPicker;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.usercenter.login.activity.ActivityLink;
import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.ScreenSize;
import com.solnevel.property.pro.list.model.Amenity;
import com.solnevel.property.pro.list.model.PropertyImage;
import com.solnevel.property.pro.list.model.RentalDetail;
import com.solnevel.property.pro.list.model.RoomSize;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.main.helper.GlideOptions;
import com.solnevel.property.pro.main.helper.ImageResizer;
import com.solnevel.property.pro.post.api.PostApi;
import com.solnevel.property.pro.post.draft.AmenityCatalog;
import com.solnevel.property.pro.post.draft.DraftCache;
import com.solnevel.property.pro.post.model.EditPhoto;
import com.solnevel.property.pro.post.model.PostPropertyError;
import com.solnevel.property.pro.post.model.SingleChoice;
import com.solnevel.property.pro.post.view.PropertySingleChoiceView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewRentalThirdStepActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout parentLayout;
    LinearLayout addPhotoLayout;
    FrameLayout coverLayout;
    ImageView coverImage;
    TextView photoCountText;
    CheckBox watermarkCheckBox;
    NestedScrollView scrollView;
    TextView descriptionText;
    PropertySingleChoiceView furnishingsView;
    PropertySingleChoiceView cookingView;
    PropertySingleChoiceView petView;
    EditText sizesEdit;
    CheckBox agentFeeCheckBox;
    TextView indoorAmenityCountText;
    TextView outdoorAmenityCountText;
    TextView specialFeatureCountText;

    /**
     * The listing being edited; listeners write into it, and it is the object that is posted,
     * updated, cached as a draft or handed back to the caller.
     */
    private RentalDetail rentalDetail;
    /**
     * After fillForm this is the same list object as the detail's images, so appending to it also
     * changes the detail; entries without an id are local paths that uploadImages still has to
     * send.
     */
    private List<PropertyImage> propertyImages;

    /**
     * Created on the first pickPhotos call and reused afterwards.
     */
    private RxPermissions permissions;
    /**
     * The detail's amenities split by category 1, 2 and 3; each list stays null until a non-empty
     * amenity list or a matching SelectAmenitiesActivity result fills it.
     */
    private ArrayList<Amenity> indoorAmenities;
    private ArrayList<Amenity> outdoorAmenities;
    private ArrayList<Amenity> specialFeatureAmenities;

    /**
     * Mirrors the watermark checkbox and is kept only here, not in the detail, so a saved draft
     * does not carry it; it is sent as 1 or 0 with each new image upload.
     */
    private boolean watermarkEnabled;
    /**
     * Set once in fillForm when the detail has no id and never reset, so it stays true after
     * posting assigns an id and keeps choosing the post-then-upload path.
     */
    private boolean isNewListing;
    /**
     * Set after a successful post, so a resubmit after a failed upload skips posting again and
     * goes straight to uploading images.
     */
    private boolean isUploaded;
    /**
     * Set when the post reply's auto change status type is 1; after uploads it selects the flag
     * passed to the result screen.
     */
    private boolean isPromoted;


    /**
     * The detail travels under the same extra key that readIntent reads and that finishWithResult
     * writes back; it must be Serializable because it is read with getSerializableExtra.
     */
    public static void start(Activity activity, RentalDetail rentalDetail, int request) {
        Intent intent = new Intent(activity, NewRentalThirdStepActivity.class);
        intent.putExtra("intent_key_rental_data", rentalDetail);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rental_third_step);
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        addPhotoLayout = (LinearLayout) findViewById(R.id.ll_add_photo);
        coverLayout = (FrameLayout) findViewById(R.id.fl_cover);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        photoCountText = (TextView) findViewById(R.id.tv_photo_count);
        watermarkCheckBox = (CheckBox) findViewById(R.id.cb_watermark);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        descriptionText = (TextView) findViewById(R.id.tv_desc);
        furnishingsView = (PropertySingleChoiceView) findViewById(R.id.scv_furnishings);
        cookingView = (PropertySingleChoiceView) findViewById(R.id.scv_cooking);
        petView = (PropertySingleChoiceView) findViewById(R.id.scv_pet);
        sizesEdit = (EditText) findViewById(R.id.edt_sizes);
        agentFeeCheckBox = (CheckBox) findViewById(R.id.cb_agent_fee);
        indoorAmenityCountText = (TextView) findViewById(R.id.tv_indoor_amenity_count);
        outdoorAmenityCountText = (TextView) findViewById(R.id.tv_outdoor_amenity_count);
        specialFeatureCountText = (TextView) findViewById(R.id.tv_special_features_count);

        // Both the add-photo row and its icon open the picker, and the watermark and agent-fee
        // rows flip their checkboxes so the whole row is tappable.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.ll_add_photo).setOnClickListener(this);
        findViewById(R.id.fl_cover).setOnClickListener(this);
        findViewById(R.id.iv_add_photo).setOnClickListener(this);
        findViewById(R.id.tv_desc).setOnClickListener(this);
        findViewById(R.id.ll_indoor_amenity).setOnClickListener(this);
        findViewById(R.id.ll_outdoor_amenity).setOnClickListener(this);
        findViewById(R.id.ll_special_features).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.ll_watermark).setOnClickListener(this);
        findViewById(R.id.ll_agent_fee).setOnClickListener(this);

        readIntent(getIntent());
        // Without a detail there is nothing to edit, so the screen closes before setupChoices or
        // fillForm can dereference it.
        if (rentalDetail == null) {
            finish();
            return;
        }

        // Listeners are attached before fillForm, so fillForm's setChecked on the agent-fee box
        // runs its listener when the state changes and writes the same value back into the detail.
        setupChoices();
        fillForm();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            rentalDetail = (RentalDetail) intent.getSerializableExtra("intent_key_rental_data");
        }
    }

    private void setupChoices() {

        // Furnishing ids are 1 fully, 2 partially and 3 unfurnished; the selected id is stored as
        // is in the detail.
        furnishingsView.setSingleChoiceContent(
                new SingleChoice(getString(R.string.label_furnished_type_fully), 1),
                new SingleChoice(getString(R.string.label_furnished_type_partially), 2),
                new SingleChoice(getString(R.string.label_furnished_type_unfurnished), 3));
        furnishingsView.setOnChoiceItemListener(new PropertySingleChoiceView.OnChoiceItemListener() {
            @Override
            public void onChoiceSelected(int selectedId) {
                rentalDetail.setFurnishing(selectedId);
            }
        });

        // The watermark choice changes only the local flag; uploads and the photo editor read it
        // from there.
        watermarkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                watermarkEnabled = isChecked;
            }
        });

        agentFeeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // No-agent-fee is stored as 1 when checked and 0 otherwise; fillForm treats a null
                // value as 0.
                rentalDetail.setNoAgentFee(isChecked ? 1 : 0);
            }
        });

        // Cooking ids are listed in display order 1 allowed, 3 light, 2 not allowed, so on-screen
        // order differs from numeric order.
        cookingView.setSingleChoiceContent(
                new SingleChoice(getString(R.string.label_cooking_type_allowed), 1),
                new SingleChoice(getString(R.string.label_cooking_type_light), 3),
                new SingleChoice(getString(R.string.label_cooking_type_not_allowed), 2));
        cookingView.setOnChoiceItemListener(new PropertySingleChoiceView.OnChoiceItemListener() {
            @Override
            public void onChoiceSelected(int selectedId) {
                rentalDetail.setCooking(selectedId);
            }
        });

        // Pets use only two ids, 1 allowed and 2 not allowed.
        petView.setSingleChoiceContent(
                new SingleChoice(getString(R.string.label_pets_type_allowed), 1),
                new SingleChoice(getString(R.string.label_pets_type_not_allowed), 2));
        petView.setOnChoiceItemListener(new PropertySingleChoiceView.OnChoiceItemListener() {
            @Override
            public void onChoiceSelected(int selectedId) {
                rentalDetail.setPets(selectedId);
            }
        });
    }

    private void fillForm() {
        // A null id marks a listing that is not yet on the server, which later decides draft
        // saving and the submit path.
        Integer id = rentalDetail.getId();
        if (id == null) {
            isNewListing = true;
        }

        // The detail's own list is kept rather than copied, so it may be null here and
        // updatePhotos then shows the add-photo prompt.
        propertyImages = rentalDetail.getImages();
        updatePhotos();

        if (!TextUtils.isEmpty(rentalDetail.getDescription())) {
            showDescription(rentalDetail.getDescription());
        }

        if (rentalDetail.getFurnishing() != null) {
            furnishingsView.setSelectedId(rentalDetail.getFurnishing());
        }

        if (rentalDetail.getCooking() != null) {
            cookingView.setSelectedId(rentalDetail.getCooking());
        }

        if (rentalDetail.getPets() != null) {
            petView.setSelectedId(rentalDetail.getPets());
        }

        // Only the numeric size is shown; the unit is dropped here and set back to sqft by
        // saveRoomSize. The cursor goes to the end and focus is cleared.
        if (rentalDetail.getRoomSize() != null) {
            sizesEdit.setText(String.valueOf(rentalDetail.getRoomSize().getSize()));
            sizesEdit.setSelection(sizesEdit.getText().length());
        }
        sizesEdit.clearFocus();

        // A null no-agent-fee counts as 0, so the box is left unchecked.
        int fee = rentalDetail.getNoAgentFee() != null ? rentalDetail.getNoAgentFee() : 0;
        agentFeeCheckBox.setChecked(fee == 1);

        updateAmenities(rentalDetail.getAmenities());
    }

    /**
     * With at least one image it hides the add-photo prompt and shows the cover frame with the
     * first image and a count; with a null or empty list it shows only the prompt.
     */
    private void updatePhotos() {
        if (propertyImages != null && propertyImages.size() > 0) {
            addPhotoLayout.setVisibility(View.GONE);
            String imagePath = propertyImages.get(0).getUrl();
            if (!TextUtils.isEmpty(imagePath)) {
                // Remote URLs are requested as thumbnails sized to the screen width minus 32dp;
                // other paths, such as picked local files, are loaded directly as bitmaps.
                if (imagePath.startsWith("http") || imagePath.startsWith("https")) {
                    Glide.with(this)
                            .load(ImageRequest.thumbnailUrl(imagePath,
                                    ScreenSize.width - DisplayUtil.dpToPx(this, 32.0f), 0))
                            .apply(GlideOptions.defaultOptions())
                            .into(coverImage);
                } else {
                    Glide.with(this)
                            .asBitmap().load(imagePath)
                            .apply(GlideOptions.defaultOptions())
                            .into(coverImage);
                }
            }
            // Exactly one image uses label_photo_count; any other count uses label_photos_count.
            if (propertyImages.size() == 1) {
                photoCountText.setText(getString(R.string.label_photo_count, propertyImages.size()));
            } else {
                photoCountText.setText(getString(R.string.label_photos_count, propertyImages.size()));
            }
            coverLayout.setVisibility(View.VISIBLE);
        } else {
            coverLayout.setVisibility(View.GONE);
            addPhotoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Measures the text with the description view's own paint at the screen width minus 64dp to
     * count its wrapped lines before setting the text.
     */
    private void showDescription(String value) {
        StaticLayout layout = new StaticLayout(value, descriptionText.getPaint(),
                ScreenSize.width - DisplayUtil.dpToPx(this, 64.0f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
                false);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        // More than 5 lines sets the scroll view's height to 142dp so the rest scrolls; for
        // example 7 lines gives 142dp and 3 lines gives wrap_content.
        if (layout.getLineCount() > 5) {
            layoutParams.height = DisplayUtil.dpToPx(this, 142.0f);
        } else {
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        descriptionText.setText(value);
    }

    private void updateAmenities(List<Amenity> amenities) {
        // A null or empty list leaves the three lists and their count labels as they were.
        if (amenities != null && amenities.size() > 0) {
            indoorAmenities = AmenityCatalog.filterByCategory(amenities, 1);
            outdoorAmenities = AmenityCatalog.filterByCategory(amenities, 2);
            specialFeatureAmenities = AmenityCatalog.filterByCategory(amenities, 3);
            updateAmenityCounts();
        }
    }

    /**
     * Each label shows its list's size, or is hidden when the list is null or empty.
     */
    private void updateAmenityCounts() {
        if (indoorAmenities != null && indoorAmenities.size() > 0) {
            indoorAmenityCountText.setText(String.valueOf(indoorAmenities.size()));
            indoorAmenityCountText.setVisibility(View.VISIBLE);
        } else {
            indoorAmenityCountText.setVisibility(View.GONE);
        }

        if (outdoorAmenities != null && outdoorAmenities.size() > 0) {
            outdoorAmenityCountText.setText(String.valueOf(outdoorAmenities.size()));
            outdoorAmenityCountText.setVisibility(View.VISIBLE);
        } else {
            outdoorAmenityCountText.setVisibility(View.GONE);
        }

        if (specialFeatureAmenities != null && specialFeatureAmenities.size() > 0) {
            specialFeatureCountText.setText(String.valueOf(specialFeatureAmenities.size()));
            specialFeatureCountText.setVisibility(View.VISIBLE);
        } else {
            specialFeatureCountText.setVisibility(View.GONE);
        }
    }

    private void pickPhotos() {
        if (permissions == null) {
            permissions = new RxPermissions(this);
        }

        // Storage and camera are requested together, and RxPermissions emits a single Boolean that
        // is true only when both are granted.
        permissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                onPermissionGranted(aBoolean);
            }

            public void onPermissionGranted(Boolean aBoolean) {
                if (aBoolean) {
                    // The picker limit is 100 minus the photos already held; for example, 37 held
                    // allows 63 more. A denial opens nothing.
                    PhotoPicker.getInstance()
                            .setMaxCount(100 - (propertyImages != null ? propertyImages.size() : 0))
                            .setColumnCount(4)
                            .start(NewRentalThirdStepActivity.this);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPermissionError(throwable);
            }

            // Permission errors are only logged, and no message is shown.
            public void onPermissionError(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back returns the edited detail with RESULT_OK; close returns RESULT_CANCELED
                // without data.
                finishWithResult(false);
                break;
            case R.id.iv_close:
                finishWithResult(true);
                break;
            case R.id.ll_add_photo:
            case R.id.iv_add_photo:
                pickPhotos();
                break;
            case R.id.fl_cover:
                // The editor gets the listing id, or 0 before the first post, the value 1, the
                // current images and the watermark flag; its result returns under request 29.
                EditPhotoActivity.start(this, new EditPhoto(
                        rentalDetail.getId() != null ? rentalDetail.getId() : 0,
                        1, propertyImages, watermarkEnabled), 29);
                break;
            case R.id.ll_watermark:
                watermarkCheckBox.setChecked(!watermarkCheckBox.isChecked());
                break;
            case R.id.tv_desc:
                EditDescriptionActivity.start(this, rentalDetail.getDescription(), 31);
                break;
            case R.id.ll_indoor_amenity:
                // All three amenity groups share request 30; the returned amenity type extra tells
                // onActivityResult which list to replace.
                SelectAmenitiesActivity.start(this, indoorAmenities, 1, 30);
                break;
            case R.id.ll_outdoor_amenity:
                SelectAmenitiesActivity.start(this, outdoorAmenities, 2, 30);
                break;
            case R.id.ll_special_features:
                SelectAmenitiesActivity.start(this, specialFeatureAmenities, 3, 30);
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.ll_agent_fee:
                agentFeeCheckBox.setChecked(!agentFeeCheckBox.isChecked());
                break;
            default:
                break;
        }
    }

    private void finishWithResult(boolean isClose) {
        // On close, only a listing with no id is cached as a draft, after its room size is copied
        // in; an existing listing just cancels.
        if (isClose) {
            if (isNewListing) {
                saveRoomSize();
                DraftCache.saveRentalDraft(this, rentalDetail);
            }
            setResult(RESULT_CANCELED);
        } else {
            // Back copies the room size in before returning, but not the amenities, which already
            // reach the detail through mergeAmenities after each amenity result.
            saveRoomSize();
            Intent data = new Intent();
            data.putExtra("intent_key_rental_data", rentalDetail);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Copies the trimmed size text in as square feet; empty text leaves any earlier room size in
     * place.
     */
    private void saveRoomSize() {
        String size = sizesEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(size)) {
            // Long.valueOf accepts whole numbers only; text such as 12.5 makes it throw
            // NumberFormatException.
            rentalDetail.setRoomSize(new RoomSize(Long.valueOf(size), "sqft"));
        }
    }

    private void submit() {
        // At least one photo is required; otherwise a warning snackbar is shown and nothing is
        // sent.
        if (propertyImages == null || propertyImages.size() <= 0) {
            CommonUtils.showSnackbar(this, parentLayout, R.drawable.nb_warning_toast,
                    getString(R.string.msg_please_add_photo), 2);
            return;
        }

        // Amenities and room size live outside the detail until now, so they are copied in before
        // any request sends it.
        mergeAmenities();
        saveRoomSize();

        // A new listing is posted once to get an id, and after that succeeds a resubmit only
        // uploads images; an existing listing uploads images first and then sends the update.
        if (isNewListing) {
            if (!isUploaded) {
                postRental();
            } else {
                uploadImages(propertyImages);
            }
        } else {
            uploadImages(propertyImages);
        }
    }

    /**
     * Rebuilds the detail's amenity list in indoor, outdoor, special-feature order; when all three
     * are empty the detail gets an empty list rather than null.
     */
    private void mergeAmenities() {
        List<Amenity> amenities = new ArrayList<>();

        if (indoorAmenities != null && indoorAmenities.size() > 0) {
            amenities.addAll(indoorAmenities);
        }

        if (outdoorAmenities != null && outdoorAmenities.size() > 0) {
            amenities.addAll(outdoorAmenities);
        }

        if (specialFeatureAmenities != null && specialFeatureAmenities.size() > 0) {
            amenities.addAll(specialFeatureAmenities);
        }

        rentalDetail.setAmenities(amenities);
    }

    private void updateRental() {
        // Sends the whole detail to the listing's id on an IO thread and handles the reply on the
        // main thread; a network error hides loading and shows a toast.
        showLoading(false, null);
        unSubscribeOnDestroy(ApiClient.create(PostApi.class)
                .modifiedRentalDetail(rentalDetail.getId(), rentalDetail)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<RentalDetail>>() {
                    @Override
                    public void call(Response<RentalDetail> rentalDetailResponse) {
                        onResponse(rentalDetailResponse);
                    }

                    public void onResponse(Response<RentalDetail> response) {
                        handleResponse(response);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                        hideLoading((Runnable) null);
                        com.solnevel.property.pro.main.helper.CommonUtils.showToast(NewRentalThirdStepActivity.this, getString(R.string.msg_network_error));
                    }
                }));
    }

    // 请求新增出租房源信息
    private void postRental() {
        // A failed post only logs and hides loading, and isUploaded stays false, so the next
        // submit posts again.
        showLoading(false, null);
        unSubscribeOnDestroy(ApiClient.create(PostApi.class)
                .postRental(rentalDetail)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<RentalDetail>>() {
                    @Override
                    public void call(Response<RentalDetail> rentalDetailResponse) {
                        onResponse(rentalDetailResponse);
                    }

                    public void onResponse(Response<RentalDetail> response) {
                        handleResponse(response);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        hideLoading((Runnable) null);
                    }
                }));
    }

    /**
     * Handles replies from both postRental and updateRental. A 403 body is parsed as
     * PostPropertyError and shown; any other failure shows the network error toast.
     */
    private void handleResponse(Response<RentalDetail> response) {
        hideLoading((Runnable) null);
        if (!response.isSuccessful()) {
            if (response.code() == 403) {
                PostPropertyError error = null;
                try {
                    // If reading the body fails, error stays null and the network error toast is
                    // shown instead.
                    error = JsonUtils.fromJson(response.errorBody().string(),
                            PostPropertyError.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (error != null) {
                    showPropertyError(error);
                } else {
                    com.solnevel.property.pro.main.helper.CommonUtils.showToast(this, getString(R.string.msg_network_error));
                }
            } else {
                hideLoading((Runnable) null);
                com.solnevel.property.pro.main.helper.CommonUtils.showToast(this, getString(R.string.msg_network_error));
            }
        } else {
            // A new listing stores the returned id so that uploads can target it, blocks a second
            // post and clears the cached draft; the result screen waits until the uploads finish.
            RentalDetail rental = response.body();
            if (isNewListing) {
                if (rental.getAutoChangeStatusType() != null && rental.getAutoChangeStatusType() == 1) {
                    isPromoted = true;
                }
                isUploaded = true;
                rentalDetail.setId(rental.getId());
                uploadImages(propertyImages);
                DraftCache.clearRentalDraft(this);
            } else {
                // For an update, status type 0 or 1 opens the result screen with the server's show
                // status and the flag false or true; null or any other value opens nothing and
                // this screen stays.
                if (rental.getAutoChangeStatusType() != null) {
                    if (rental.getAutoChangeStatusType() == 0) {
                        NewPropertyResultActivity.start(this, 1, rental.getShowStatus(), false, false);
                    } else if (rental.getAutoChangeStatusType() == 1) {
                        NewPropertyResultActivity.start(this, 1, rental.getShowStatus(), true, false);
                    }
                }
            }
        }
    }

    /**
     * Only user error code 2 opens a dialog; confirming it starts phone verification with contact
     * type 1 under request 32. Other codes show nothing.
     */
    public void showPropertyError(PostPropertyError propertyError) {
        if (propertyError != null) {
            if (propertyError.getUserErrorCode() != null && propertyError.getUserErrorCode() == 2) {
                DialogHelper.showConfirm(this,
                        false, null, getString(R.string.msg_is_verify_phone),
                        getString(R.string.label_verify_phone),
                        getString(R.string.label_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                User.VerifyContact contact = new User.VerifyContact();
                                contact.setContactType(1);
                                ActivityLink.startLinkForResult(NewRentalThirdStepActivity.this,
                                        contact, true, 32);
                            }
                        }, null);
            }
        } else {
            throw new NullPointerException("propertyError is not null!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 233 carries the SELECTED_PHOTOS path list, which addPhotos appends.
        if (requestCode == 233) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                addPhotos(photos);
            }
        } else if (requestCode == 29) {
            if (resultCode == RESULT_OK && data != null) {
                // The photo editor returns a complete replacement list, which also becomes the
                // detail's images before the cover is redrawn.
                propertyImages = (ArrayList<PropertyImage>) data.getSerializableExtra("intent_key_property_images");
                rentalDetail.setImages(propertyImages);
                updatePhotos();
            }
        } else if (requestCode == 30) {
            if (resultCode == RESULT_OK && data != null) {
                // A missing type defaults to -1. Like any value other than 1 to 3, it replaces no
                // list, but the counts are still refreshed and the merge still runs.
                int amenityType = data.getIntExtra("intent_key_amenity_type", -1);
                ArrayList<Amenity> amenities = (ArrayList<Amenity>) data.getSerializableExtra("intent_key_selected_amenities");
                if (amenityType == 1) {
                    indoorAmenities = amenities;
                } else if (amenityType == 2) {
                    outdoorAmenities = amenities;
                } else if (amenityType == 3) {
                    specialFeatureAmenities = amenities;
                }
                updateAmenityCounts();
                // Merging right away keeps the detail's amenities current, so back navigation
                // returns them without a submit.
                mergeAmenities();
            }
        } else if (requestCode == 31) {
            if (resultCode == RESULT_OK && data != null) {
                String desc = data.getStringExtra("intent_key_description");
                rentalDetail.setDescription(desc);
                // An empty description clears the text and restores the hint; otherwise
                // showDescription sets the text and sizes the box.
                if (TextUtils.isEmpty(desc)) {
                    descriptionText.setText(null);
                    descriptionText.setHint(R.string.hint_please_enter_your_descriptions);
                } else {
                    showDescription(desc);
                }
            }
        } else if (requestCode == 32) {
            // Verification success only shows a toast, and the user has to submit again.
            if (resultCode == RESULT_OK) {
                com.solnevel.property.pro.main.helper.CommonUtils.showToast(this, getString(R.string.msg_mobile_number_verified));
            }
        }
    }

    /**
     * Each picked path becomes a PropertyImage with only its url set and no id assigned here, so
     * uploadImages treats it as new.
     */
    private void addPhotos(ArrayList<String> photos) {
        if (photos != null && photos.size() > 0) {
            List<PropertyImage> newImages = new ArrayList<>();
            for (String path : photos) {
                PropertyImage propertyImage = new PropertyImage();
                propertyImage.setUrl(path);
                newImages.add(propertyImage);
            }

            if (propertyImages == null) {
                propertyImages = new ArrayList<>();
            }

            // New images are appended, so an existing cover stays first; when the list was empty,
            // the first picked photo becomes the cover.
            propertyImages.addAll(newImages);
            rentalDetail.setImages(propertyImages);
            updatePhotos();
        }
    }

    private void uploadImages(List<PropertyImage> images) {
        showLoading(false, null);
        // Images with an id pass through, and the others are uploaded concurrently by flatMap in
        // any completion order. toList waits for all of them, so any single failed upload errors
        // the whole batch.
        unSubscribeOnDestroy(Observable.from(images)
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return uploadImage((PropertyImage) o);
                    }

                    public Observable<PropertyImage> uploadImage(final PropertyImage image) {
                        // Images that already have a server id are not uploaded again
                        if (image.getId() != null) {
                            return Observable.just(image);
                        } else {
                            // ImageResizer is asked for a 1024 by 1024 copy; an empty returned
                            // path makes the original file be sent instead.
                            String path = ImageResizer.resizeAndSave(image.getUrl(), 1024, 1024);
                            if (TextUtils.isEmpty(path)) {
                                path = image.getUrl();
                            }
                            File file = new File(path);
                            // The upload is addressed by the listing id, so a new listing has to
                            // be posted first; the watermark goes as 1 or 0 and the file as an
                            // octet-stream body.
                            return ApiClient.create(PostApi.class)
                                    .uploadRentalImage(rentalDetail.getId(), watermarkEnabled ? 1 : 0,
                                            RequestBody.create(MediaType.parse("application/octet-stream"), file))
                                    .doOnNext(new Action1<PropertyImage>() {
                                        @Override
                                        public void call(PropertyImage uploaded) {
                                            // The uploaded copy replaces the local entry in the
                                            // shared list, found by indexOf; if the entry is no
                                            // longer in the list, nothing is replaced.
                                            int index = propertyImages.indexOf(image);
                                            if (index >= 0) {
                                                propertyImages.set(index, uploaded);
                                            }
                                        }
                                    });
                        }
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PropertyImage>>() {
                    @Override
                    public void call(List<PropertyImage> images) {
                        onUploaded(images);
                    }

                    // New listings open the result screen with status 2 and the promotion flag;
                    // existing listings take the returned list as their images and then send the
                    // update.
                    public void onUploaded(List<PropertyImage> images) {
                        hideLoading((Runnable) null);
                        if (isNewListing) {
                            if (isPromoted) {
                                NewPropertyResultActivity.start(NewRentalThirdStepActivity.this,
                                        1, 2, true, true);
                            } else {
                                NewPropertyResultActivity.start(NewRentalThirdStepActivity.this,
                                        1, 2, false, true);
                            }
                        } else {
                            rentalDetail.setImages(images);
                            updateRental();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onUploadError(throwable);
                    }

                    public void onUploadError(Throwable throwable) {
                        // Any failed upload hides loading and shows the upload error toast;
                        // entries already replaced stay replaced for the next attempt.
                        hideLoading((Runnable) null);
                        throwable.printStackTrace();
                        com.solnevel.property.pro.main.helper.CommonUtils.showToast(NewRentalThirdStepActivity.this,
                                getString(R.string.msg_upload_photo_error));
                    }
                }));
    }

}
