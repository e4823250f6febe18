/*
 * Runs the third step of creating or editing a sale listing: photos, description, amenities in
 * three categories, and a watermark flag. Each part is edited in a child screen opened with its
 * own request code (233 picker, 29 photo edit, 30 amenities, 31 description, 32 phone check), and
 * onActivityResult writes the returned values back into saleDetail and the views. On submit, a new
 * sale is first posted to obtain its detail id, and then its local photos are uploaded under that
 * id. An existing sale uploads its photos first and then sends the whole detail with modifySale.
 * The isSaved and isPendingReview flags carry state between these asynchronous steps.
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.solnevel.property.pro.list.model.SaleDetail;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.main.helper.GlideOptions;
import com.solnevel.property.pro.main.helper.ImageResizer;
import com.solnevel.property.pro.post.api.PostApi;
import com.solnevel.property.pro.post.draft.AmenityCatalog;
import com.solnevel.property.pro.post.draft.DraftCache;
import com.solnevel.property.pro.post.model.EditPhoto;
import com.solnevel.property.pro.post.model.PostPropertyError;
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

public class NewSaleThirdStepActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout parentLayout;

    LinearLayout addPhotoLayout;
    FrameLayout coverLayout;
    ImageView coverImage;
    TextView photoCountText;

    CheckBox watermarkCheckBox;

    NestedScrollView scrollView;
    TextView descriptionText;

    TextView indoorAmenityCountText;
    TextView outdoorAmenityCountText;
    TextView specialFeaturesCountText;

    /**
     * Working copy of the listing, received from the previous step and returned to it on back or
     * sent to the server on submit.
     */
    private SaleDetail saleDetail;
    /**
     * Same list object as saleDetail's images whenever it is set from them or written back, so
     * changes made in place (upload replacement, appended picks) are seen by both.
     */
    private List<PropertyImage> photos;

    /**
     * Mirrors the checkbox through the change listener and is read when building the photo-edit
     * request and each upload, sent as 1 or 0.
     */
    private boolean watermarkChecked;
    /**
     * Category 1 in AmenityCatalog and SelectAmenitiesActivity, as outdoorAmenities is 2 and
     * specialFeatures is 3; each stays null until a sale carries amenities or a selection is
     * returned.
     */
    private ArrayList<Amenity> indoorAmenities;
    private ArrayList<Amenity> outdoorAmenities;
    private ArrayList<Amenity> specialFeatures;

    /**
     * Created lazily on the first photo pick and then reused.
     */
    private RxPermissions permissionHelper;

    /** 标识是否是 新建出售 */
    private boolean isNewSale;
    /**
     * Set once postSale succeeds, so a later submit retry after a failed upload goes straight to
     * uploadPhotos instead of posting a duplicate sale.
     */
    private boolean isSaved;
    /**
     * Set when the create response has auto-change status type 1 and chooses the flag passed to
     * the result screen after the uploads finish.
     */
    private boolean isPendingReview;

    /**
     * The sale is passed as a Serializable extra, so the activity works on its own deserialized
     * copy and must hand it back through the result to keep edits.
     */
    public static void start(Activity activity, SaleDetail saleDetail, int requestCode) {
        Intent intent = new Intent(activity, NewSaleThirdStepActivity.class);
        intent.putExtra("intent_key_sale_data", saleDetail);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sale_third_step);
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        addPhotoLayout = (LinearLayout) findViewById(R.id.ll_add_photo);
        coverLayout = (FrameLayout) findViewById(R.id.fl_cover);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        photoCountText = (TextView) findViewById(R.id.tv_photo_count);
        watermarkCheckBox = (CheckBox) findViewById(R.id.cb_watermark);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        descriptionText = (TextView) findViewById(R.id.tv_desc);
        indoorAmenityCountText = (TextView) findViewById(R.id.tv_indoor_amenity_count);
        outdoorAmenityCountText = (TextView) findViewById(R.id.tv_outdoor_amenity_count);
        specialFeaturesCountText = (TextView) findViewById(R.id.tv_special_features_count);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.ll_add_photo).setOnClickListener(this);
        findViewById(R.id.fl_cover).setOnClickListener(this);
        findViewById(R.id.iv_add_photo).setOnClickListener(this);
        findViewById(R.id.tv_desc).setOnClickListener(this);
        findViewById(R.id.ll_watermark).setOnClickListener(this);
        findViewById(R.id.ll_indoor_amenity).setOnClickListener(this);
        findViewById(R.id.ll_outdoor_amenity).setOnClickListener(this);
        findViewById(R.id.ll_special_features).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        // Without a sale there is nothing to bind, so the screen closes at once and the setup
        // below is skipped.
        loadSaleDetail(getIntent());
        if (saleDetail == null) {
            finish();
            return;
        }
        setupWatermarkListener();
        bindSaleDetail();
    }

    private void loadSaleDetail(Intent intent) {
        if (intent != null) {
            saleDetail = (SaleDetail) intent.getSerializableExtra("intent_key_sale_data");
        }
    }

    private void setupWatermarkListener() {
        watermarkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                watermarkChecked = isChecked;
            }
        });
    }

    /**
     * A null detail id means the sale has never been stored on the server, which marks it as new
     * for both draft saving and the submit path.
     */
    private void bindSaleDetail() {
        if (saleDetail.getDetailId() == null) {
            isNewSale = true;
        }

        this.photos = saleDetail.getImages();
        updateCover();

        if (!TextUtils.isEmpty(saleDetail.getDescription())) {
            showDescription(saleDetail.getDescription());
        }

        List<Amenity> amenities = saleDetail.getAmenities();
        if (amenities != null && amenities.size() > 0) {
            // Splits one flat amenity list into the three category lists; collectAmenities later
            // joins them back in the order indoor, outdoor, special.
            indoorAmenities = AmenityCatalog.filterByCategory(amenities, 1);
            outdoorAmenities = AmenityCatalog.filterByCategory(amenities, 2);
            specialFeatures = AmenityCatalog.filterByCategory(amenities, 3);
            updateAmenityCounts();
        }
    }

    /**
     * Either the cover with a photo count or the add-photo prompt is visible, never both; the
     * first photo in the list is always the cover.
     */
    private void updateCover() {
        if (photos != null && photos.size() > 0) {
            addPhotoLayout.setVisibility(View.GONE);

            String url = photos.get(0).getUrl();
            if (!TextUtils.isEmpty(url)) {
                // Remote URLs are asked for as a thumbnail as wide as the screen minus 32dp;
                // anything else is treated as a local file path picked from the device and loaded
                // directly.
                if (url.startsWith("http") || url.startsWith("https")) {
                    Glide.with(this).load(ImageRequest.thumbnailUrl(url, ScreenSize.width - DisplayUtil.dpToPx(this, 32), 0))
                            .apply(GlideOptions.defaultOptions()).into(coverImage);
                } else {
                    Glide.with(this).asBitmap().load(url).apply(GlideOptions.defaultOptions())
                            .into(coverImage);
                }
            }

            // Chooses the singular string for exactly one photo and the plural one otherwise, for
            // example 3 photos uses label_photos_count with 3.
            if (photos.size() == 1) {
                photoCountText.setText(getString(R.string.label_photo_count, photos.size()));
            } else {
                photoCountText.setText(getString(R.string.label_photos_count, photos.size()));
            }
            coverLayout.setVisibility(View.VISIBLE);
        } else {
            coverLayout.setVisibility(View.GONE);
            addPhotoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Measures the text at screen width minus 64dp before showing it; more than five lines caps
     * the scroll container at 142dp so long text scrolls, otherwise it wraps its content.
     */
    private void showDescription(String desc) {
        StaticLayout layout = new StaticLayout(desc, descriptionText.getPaint(),
                ScreenSize.width - DisplayUtil.dpToPx(this, 64),
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        // Only the height field of the existing params object is changed and no new params are
        // set, so the new height takes effect on the next layout pass.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        if (layout.getLineCount() > 5) {
            params.height = DisplayUtil.dpToPx(this, 142);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        descriptionText.setText(desc);
    }

    /**
     * A category with no items hides its badge rather than showing 0.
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

        if (specialFeatures != null && specialFeatures.size() > 0) {
            specialFeaturesCountText.setText(String.valueOf(specialFeatures.size()));
            specialFeaturesCountText.setVisibility(View.VISIBLE);
        } else {
            specialFeaturesCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back returns the edited sale with RESULT_OK so the earlier step keeps the changes;
            // close returns RESULT_CANCELED instead.
            case R.id.iv_back:
                Intent intent = new Intent();
                intent.putExtra("intent_key_sale_data", saleDetail);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.iv_close:
                setResult(RESULT_CANCELED);
                // Only unsaved new sales are written to the draft cache; an existing listing is
                // left as it is on the server.
                if (isNewSale) {
                    DraftCache.saveSaleDraft(this, saleDetail);
                }
                finish();
                break;
            case R.id.ll_add_photo:
            case R.id.iv_add_photo:
                pickPhotos();
                break;
            case R.id.fl_cover:
                // A new sale has no id yet and sends 0; the 2 passed here and to the result
                // screens is the same listing kind value used throughout this activity.
                EditPhoto editPhoto = new EditPhoto(saleDetail.getDetailId() != null ? saleDetail.getDetailId() : 0,
                        2, photos, watermarkChecked);
                EditPhotoActivity.start(this, editPhoto, 29);
                break;
            case R.id.ll_watermark:
                watermarkCheckBox.setChecked(!watermarkCheckBox.isChecked());
                break;
            case R.id.ll_indoor_amenity:
                // All three categories share request code 30; the returned type extra tells
                // onActivityResult which list to replace.
                SelectAmenitiesActivity.start(this, indoorAmenities, 1, 30);
                break;
            case R.id.ll_outdoor_amenity:
                SelectAmenitiesActivity.start(this, outdoorAmenities, 2, 30);
                break;
            case R.id.ll_special_features:
                SelectAmenitiesActivity.start(this, specialFeatures, 3, 30);
                break;
            case R.id.tv_desc:
                EditDescriptionActivity.start(this, saleDetail.getDescription(), 31);
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void pickPhotos() {
        if (permissionHelper == null) {
            permissionHelper = new RxPermissions(this);
        }
        permissionHelper.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handlePermissionResult((Boolean) o);
                    }

                    public void handlePermissionResult(Boolean granted) {
                        // The request emits a single combined result, so the picker opens only
                        // when both storage and camera are granted; a denial does nothing.
                        if (granted) {
                            // Limits the listing to 100 photos in total, for example with 3
                            // already added the picker allows 97 more.
                            PhotoPicker.getInstance()
                                    .setMaxCount(100 - (photos != null ? photos.size() : 0))
                                    .setColumnCount(4)
                                    .start(NewSaleThirdStepActivity.this);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void submit() {
        // A listing without photos is stopped here with a warning and nothing is sent.
        if (photos == null || photos.size() == 0) {
            CommonUtils.showSnackbar(this, parentLayout, R.drawable.nb_warning_toast,
                    getString(R.string.msg_please_add_photo), 2);
            return;
        }

        // Amenities are merged into saleDetail before any request so both the create and the
        // modify calls carry the current selection.
        collectAmenities();

        if (isNewSale) {
            if (!isSaved) {
                postSale();
            } else {
                uploadPhotos(photos);
            }
        } else {
            uploadPhotos(photos);
        }
    }

    /**
     * Replaces the sale's amenity list entirely with a fresh list, so a category cleared in the
     * picker is dropped.
     */
    private void collectAmenities() {
        List<Amenity> amenities = new ArrayList<>();
        if (indoorAmenities != null && indoorAmenities.size() > 0) {
            amenities.addAll(indoorAmenities);
        }
        if (outdoorAmenities != null && outdoorAmenities.size() > 0) {
            amenities.addAll(outdoorAmenities);
        }
        if (specialFeatures != null && specialFeatures.size() > 0) {
            amenities.addAll(specialFeatures);
        }

        saleDetail.setAmenities(amenities);
    }

    /**
     * Called only after the uploads for an existing sale finish, so the detail it sends already
     * holds the server-side images.
     */
    private void modifySale() {
        showLoading(false, null);
        unSubscribeOnDestroy(ApiClient.create(PostApi.class).modifiedSaleDetail(saleDetail.getDetailId(), saleDetail)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((Response<SaleDetail>) o);
                    }

                    public void handleResult(Response<SaleDetail> sale) {
                        handleSaleResult(sale);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        hideLoading(null);
                        com.solnevel.property.pro.main.helper.CommonUtils.showToast(NewSaleThirdStepActivity.this, getString(R.string.msg_network_error));
                    }
                }));
    }

    private void postSale() {
        showLoading(false, null);

        unSubscribeOnDestroy(ApiClient.create(PostApi.class).postSale(saleDetail)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((Response<SaleDetail>) o);
                    }

                    public void handleResult(Response<SaleDetail> sale) {
                        handleSaleResult(sale);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                        hideLoading(null);
                    }
                }));
    }

    /**
     * The success branch splits on isNewSale: a new sale continues into uploadPhotos, while an
     * edit goes straight to the result screen when the status type is 0 or 1 and shows nothing for
     * other values.
     */
    private void handleSaleResult(Response<SaleDetail> response) {
        hideLoading(null);

        if (response.isSuccessful()) {
            SaleDetail sale = response.body();
            if (isNewSale) {
                if (sale.getAutoChangeStatusType() != null && sale.getAutoChangeStatusType() == 1) {
                    isPendingReview = true;
                }

                isSaved = true;
                // The upload endpoint is keyed by this id, so it must be stored before
                // uploadPhotos builds its requests.
                saleDetail.setDetailId(sale.getDetailId());
                uploadPhotos(photos);
                // The draft is cleared once the sale exists on the server, even before the photo
                // uploads have completed.
                DraftCache.clearSaleDraft(this);
            } else {
                if (sale.getAutoChangeStatusType() != null) {
                    if (sale.getAutoChangeStatusType() == 0) {
                        NewPropertyResultActivity.start(this, 2, sale.getShowStatus(), false, false);
                    } else if (sale.getAutoChangeStatusType() == 1) {
                        NewPropertyResultActivity.start(this, 2, sale.getShowStatus(), true, false);
                    }
                }
            }
        } else {
            // Only a 403 body is parsed as a structured submit error; a body that fails to read or
            // parse falls back to the generic network message.
            if (response.code() == 403) {
                PostPropertyError propertyError = null;
                try {
                    propertyError = JsonUtils.fromJson(response.errorBody().string(), PostPropertyError.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (propertyError != null) {
                    handleSubmitError(propertyError);
                } else {
                    com.solnevel.property.pro.main.helper.CommonUtils.showToast(this, getString(R.string.msg_network_error));
                }
            } else {
                hideLoading(null);
                com.solnevel.property.pro.main.helper.CommonUtils.showToast(this, getString(R.string.msg_network_error));
            }
        }
    }

    /**
     * A user error code of 2 asks the user to verify a phone number and stops there; any other
     * error code opens the result screen with show status -1.
     */
    public void handleSubmitError(PostPropertyError propertyError) {
        if (propertyError != null) {
            if (propertyError.getUserErrorCode() != null
                    && propertyError.getUserErrorCode() == 2) {
                DialogHelper.showConfirm(this, false, null, getString(R.string.msg_is_verify_phone),
                        getString(R.string.label_verify_phone), getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                User.VerifyContact verifyContact = new User.VerifyContact();
                                verifyContact.setContactType(1);
                                // Contact type 1 with request code 32; a successful return only
                                // shows a toast, and the user must submit again.
                                ActivityLink.startLinkForResult(NewSaleThirdStepActivity.this, verifyContact, true, 32);
                            }
                        }, null);

                return;
            }
        } else {
            throw new NullPointerException("propertyError is not null!");
        }

        NewPropertyResultActivity.start(this, 2, -1, true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 233 is the request code the photo picker answers with, since pickPhotos starts it
        // without passing one.
        if (requestCode == 233) {   // 选择多张照片
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                addSelectedPhotos(selectedPhotos);
            }
        } else if (requestCode == 29) {
            if (resultCode == RESULT_OK && data != null) {
                // The photo editor returns the full reordered or trimmed list, which replaces both
                // the local list and the sale's images.
                photos = (ArrayList<PropertyImage>) data.getSerializableExtra("intent_key_property_images");
                saleDetail.setImages(photos);
                updateCover();
            }
        } else if (requestCode == 30) {
            if (resultCode == RESULT_OK && data != null) {
                // A type outside 1 to 3 replaces no list but still refreshes the badges and
                // re-merges the amenities.
                int type = data.getIntExtra("intent_key_amenity_type", -1);
                ArrayList<Amenity> amenities = (ArrayList<Amenity>) data.getSerializableExtra("intent_key_selected_amenities");
                if (type == 1) {
                    indoorAmenities = amenities;
                } else if (type == 2) {
                    outdoorAmenities = amenities;
                } else if (type == 3) {
                    specialFeatures = amenities;
                }

                updateAmenityCounts();
                collectAmenities();
            }
        } else if (requestCode == 31) {
            if (resultCode == RESULT_OK && data != null) {
                String desc = data.getStringExtra("intent_key_description");
                saleDetail.setDescription(desc);
                // An empty description restores the hint; the scroll container keeps whatever
                // height it last had.
                if (TextUtils.isEmpty(desc)) {
                    descriptionText.setHint(R.string.hint_please_enter_your_descriptions);
                } else {
                    showDescription(desc);
                }

            }
        } else if (requestCode == 32) {
            if (resultCode == RESULT_OK) {
                com.solnevel.property.pro.main.helper.CommonUtils.showToast(this, getString(R.string.msg_mobile_number_verified));
            }
        }
    }

    /**
     * Picked paths become images with only a URL and no id, which is what tells uploadPhotos to
     * upload them; they are appended after existing photos, so the cover stays the same.
     */
    private void addSelectedPhotos(ArrayList<String> selectedPhotos) {
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            List<PropertyImage> selected = new ArrayList<>();
            for (String photo : selectedPhotos) {
                PropertyImage propertyImage = new PropertyImage();
                propertyImage.setUrl(photo);
                selected.add(propertyImage);
            }

            if (photos == null) {
                photos = new ArrayList<>();
            }

            photos.addAll(selected);
            saleDetail.setImages(photos);
            updateCover();
        }
    }

    private void uploadPhotos(List<PropertyImage> photos) {
        showLoading(false, null);

        // flatMap runs the per-photo uploads and merges them, so toList collects them in
        // completion order and emits once after all have finished.
        final Observable<List<PropertyImage>> observable = Observable.from(photos).flatMap(new Func1() {
            @Override
            public Object call(Object photo) {
                return uploadImage((PropertyImage) photo);
            }

            public Observable<PropertyImage> uploadImage(final PropertyImage photo) {
                // already uploaded images are passed through unchanged
                if (photo.getId() != null) {
                    return Observable.just(photo);
                }

                // Scales the image within 1024 by 1024 into a new file; if no path comes back the
                // original file is uploaded as it is.
                String imagePath = ImageResizer.resizeAndSave(photo.getUrl(), 1024, 1024);
                if (TextUtils.isEmpty(imagePath)) {
                    imagePath = photo.getUrl();
                }
                File file = new File(imagePath);
                return ApiClient.create(PostApi.class).uploadSaleImage(saleDetail.getDetailId(),
                        watermarkChecked ? 1 : 0, RequestBody.create(MediaType.parse("application/octet-stream"),
                                file)).doOnNext(new Action1() {
                    @Override
                    public void call(Object o) {
                        // Swaps the local entry for the server's copy in the shared list, so a
                        // retry after a partial failure re-uploads only photos that still lack an
                        // id.
                        List<PropertyImage> list = NewSaleThirdStepActivity.this.photos;
                        int index = list.indexOf(photo);
                        if (index >= 0) {
                            list.set(index, (PropertyImage) o);
                        }
                    }
                });
            }
        }).toList();

        unSubscribeOnDestroy(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handleUploadResult((List<PropertyImage>) o);
            }

            public void handleUploadResult(List<PropertyImage> results) {
                hideLoading(null);

                // A new sale is finished once its photos are stored; an edit must still send the
                // detail, now holding the uploaded images, through modifySale.
                if (isNewSale) {
                    if (isPendingReview) {
                        NewPropertyResultActivity.start(NewSaleThirdStepActivity.this, 2, 2, true, true);
                    } else {
                        NewPropertyResultActivity.start(NewSaleThirdStepActivity.this, 2, 2, false, true);
                    }
                } else {
                    saleDetail.setImages(results);
                    modifySale();
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            public void handleError(Throwable throwable) {
                hideLoading(null);
                throwable.printStackTrace();
                com.solnevel.property.pro.main.helper.CommonUtils.showToast(NewSaleThirdStepActivity.this, getString(R.string.msg_upload_photo_error));
            }
        }));

    }

}
