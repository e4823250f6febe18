/*
 * Runs a form for manual payment authentication that collects a full name, a phone number with
 * country code, and one photo each of an IC card and a bank card. Text changes and photo picker
 * results both call updateSubmitButton, which uses the preview layouts' visibility as the record
 * of whether each photo is present. Tapping a card area sets a picking flag, requests storage and
 * camera permissions, then opens the photo picker; onActivityResult uses that flag to route the
 * result to the matching list and preview. Submitting uploads both photos, sends the form with the
 * returned images, posts a PaymentPwdEvent on success and closes the screen.
 */
package com.solnevel.android.usercenter.payment.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.photopicker.PhotoPicker;
import com.solnevel.android.restfulapi.common.api.CommonApi;
import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.payment.api.PaymentApiRx;
import com.solnevel.android.restfulapi.payment.model.PaymentManual;
import com.solnevel.android.restfulapi.payment.model.PaymentPwdEvent;
import com.solnevel.android.restfulapi.usercenter.model.login.Country;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.view.InputEditText;
import com.solnevel.android.usercenter.payment.view.ManualAuthCountryCodeView;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.view.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ActivityManualAuthentication extends BaseActivity implements View.OnClickListener{

    private InputEditText fullNameInput;
    private ManualAuthCountryCodeView countryCodeView;
    private InputEditText phoneNumberInput;
    /**
     * The upload layouts are the tap targets for picking. The uploaded layouts are previews whose
     * VISIBLE or GONE state also serves as the photo-present test in updateSubmitButton.
     */
    private ConstraintLayout icCardLayout, uploadedIcCardLayout, bankCardLayout, uploadedBankCardLayout;
    private TextView submitButton;

    private ImageView icCardImage, bankCardImage;

    /**
     * These hold file paths from the picker, and only index 0 is previewed and uploaded.
     * onActivityResult replaces the whole list object with the picker's extra, which may be null.
     */
    private ArrayList<String> icCardPhotos = new ArrayList<>();
    private ArrayList<String> bankCardPhotos = new ArrayList<>();

    /**
     * These record which card the next request-code-233 result belongs to. onClick sets one and
     * clears the other, so a cancelled pick that leaves a flag true is reset on the next tap.
     */
    private boolean bankCardPicking, icCardPicking;

    private RxPermissions rxPermissions;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityManualAuthentication.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_manual_authentication);
        rxPermissions = new RxPermissions(this);

        fullNameInput = findViewById(R.id.full_name_input_view);
        countryCodeView = findViewById(R.id.country_code_view);
        phoneNumberInput = findViewById(R.id.phone_number_view);

        icCardLayout = findViewById(R.id.upload_ic_card_layout);
        bankCardLayout = findViewById(R.id.upload_bank_card_layout);

        icCardImage = findViewById(R.id.upload_ic_card_image);
        bankCardImage = findViewById(R.id.upload_bank_card_image);

        submitButton = findViewById(R.id.submit_btn);

        uploadedIcCardLayout = findViewById(R.id.uploaded_ic_card_layout);
        uploadedBankCardLayout = findViewById(R.id.uploaded_bank_card_layout);

        // Stays disabled until updateSubmitButton sees both text fields filled and both photo
        // previews visible.
        submitButton.setEnabled(false);

        icCardLayout.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);

        submitButton.setOnClickListener(this);

        fullNameInput.setOnTextChangeCallback(new InputEditText.TextChangeListener() {
            @Override
            public void onChanged(CharSequence sequence, int start, int before, int count) {
                updateSubmitButton();
            }
        });
        phoneNumberInput.setOnTextChangeCallback(new InputEditText.TextChangeListener() {
            @Override
            public void onChanged(CharSequence sequence, int start, int before, int count) {
                updateSubmitButton();
            }
        });

        // The name field is focused 300 ms after creation, posted through the view's handler
        // rather than done directly inside onCreate.
        fullNameInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                fullNameInput.focusEditText();
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.upload_ic_card_layout) {

            // The flags are set before the asynchronous permission request, because the picker
            // result arrives later in onActivityResult with only request code 233 to identify it.
            icCardPicking = true;
            bankCardPicking = false;
            pickPhotos(true);


        } else if (id == R.id.upload_bank_card_layout) {
            bankCardPicking = true;
            icCardPicking = false;
            pickPhotos(false);

        } else if (id == R.id.submit_btn) {
            this.submit();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped here, so an earlier selection and its preview
        // stay unchanged.
        if (resultCode != RESULT_OK) return;

        // 233: photo picker result, 111: country picker result
        if (requestCode == 233) {
            if (data != null) {
                if (icCardPicking) {
                    icCardPicking = false;
                    // The current list is cleared and then swapped for the picker's list. A
                    // missing extra therefore leaves the field null, and the branch below hides
                    // the preview.
                    icCardPhotos.clear();
                    this.icCardPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    // Hiding the preview on an empty result is what keeps submit disabled until a
                    // photo exists again.
                    if (icCardPhotos == null || icCardPhotos.isEmpty()) {
                        uploadedIcCardLayout.setVisibility(View.GONE);
                    } else {
                        uploadedIcCardLayout.setVisibility(View.VISIBLE);
                        // Only the first path is shown. If loading fails, the gray background
                        // colour is displayed instead.
                        ImageRequest.with(this)
                                .url(icCardPhotos.get(0))
                                .transform(new PlaceholderTransformation())
                                .error(R.color.nr_gray_background)
                                .transition(new DefaultRequestListener())
                                .into(icCardImage);
                    }
                } else if (bankCardPicking) {
                    bankCardPicking = false;
                    bankCardPhotos.clear();
                    this.bankCardPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (bankCardPhotos == null || bankCardPhotos.isEmpty()) {
                        uploadedBankCardLayout.setVisibility(View.GONE);
                    } else {
                        uploadedBankCardLayout.setVisibility(View.VISIBLE);
                        ImageRequest.with(this)
                                .url(bankCardPhotos.get(0))
                                .transform(new PlaceholderTransformation())
                                .error(R.color.nr_gray_background)
                                .transition(new DefaultRequestListener())
                                .into(bankCardImage);
                    }
                }
            }
            // This runs after any OK photo result, including one with null data, so the button
            // always reflects the latest preview state.
            updateSubmitButton();

        } else if (requestCode == 111) {
            CommonUtils.toggleKeyboard(this);
            // The country may come back null. It is still handed to setCountry, but the displayed
            // name and code change only for a non-null country.
            Country country = (Country) data.getSerializableExtra("response_intent_key_country");
            countryCodeView.setCountry(country);
            if (country != null) {
                countryCodeView.showCountryCode(country.getName(), country.getTelCode());
            }
        }
    }

    private void pickPhotos(boolean isIC) {
        // RxPermissions emits a single Boolean that is true only when both permissions are
        // granted. A denial or an error leads to no action and no message.
        rxPermissions.request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            // Selection is limited to one photo and starts from the current list
                            // for the chosen card. Request code 233 must match the check in
                            // onActivityResult.
                            PhotoPicker.getInstance()
                                    .setMaxCount(1)
                                    .setColumnCount(4)
                                    .setSelected(isIC ? icCardPhotos : bankCardPhotos)
                                    .start(ActivityManualAuthentication.this, 233);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    // Enables submit only when name, phone and both card photos are present.
    private void updateSubmitButton() {
        // The preview layouts are VISIBLE only when their photo list is non-empty, so checking
        // visibility here stands in for checking the lists.
        boolean fullNameNotEmpty = !TextUtils.isEmpty(fullNameInput.getText());
        boolean phoneNumberNotEmpty = !TextUtils.isEmpty(phoneNumberInput.getText());

        if (fullNameNotEmpty &&
                phoneNumberNotEmpty &&
                uploadedIcCardLayout.getVisibility() == View.VISIBLE &&
                uploadedBankCardLayout.getVisibility() == View.VISIBLE) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Each tap uploads both photos again from scratch. For example, paths [ic, bank] become two
     * uploadImage calls, and toList waits for both before the form is sent.
     */
    private void submit() {
        showTransparentLoading();

        // Index 0 of both lists is read without a check, which relies on updateSubmitButton
        // keeping submit disabled until both previews are visible.
        List<String> paths = new ArrayList<>();
        paths.add(icCardPhotos.get(0));
        paths.add(bankCardPhotos.get(0));

        // flatMap merges the two upload streams and emits each Image as its call completes, so the
        // list passed on follows completion order.
        unSubscribeOnDestroy(Observable.from(paths)
                .flatMap(new Func1<String, Observable<Image>>() {
                    @Override
                    public Observable<Image> call(String path) {
                        return ApiClient.create(CommonApi.class)
                                .uploadImage(RequestBody.create(MediaType.parse("application/octet-stream"), new File(path)));
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<Image>, Object>() {
                    @Override
                    public Object call(List<Image> images) {
                        // The form is submitted from inside the upload chain, on the main thread.
                        // submitManualApply subscribes its own request, which handles the UI on
                        // the main thread.
                        submitManualApply(images);
                        // The value is discarded by the empty onNext below. Success and failure of
                        // the form request are handled inside submitManualApply.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // If either upload fails, the whole chain ends here. The loading overlay
                        // is removed and a network error toast is shown, so submitManualApply is
                        // never called.
                        dismissLoadings();
                        throwable.printStackTrace();
                        DialogHelper.toastNetworkError(ActivityManualAuthentication.this);
                    }
                })
        );
    }

    private void submitManualApply(List<Image> images) {
        // The name, phone and country code are read when the uploads finish, not when submit was
        // tapped.
        PaymentManual paymentManual = new PaymentManual();
        paymentManual.setPictures(images);
        paymentManual.setFullName(fullNameInput.getText());
        paymentManual.setPhone(phoneNumberInput.getText());
        paymentManual.setCountryCode(countryCodeView.getCountryCode());

        unSubscribeOnDestroy(ApiClient.create(PaymentApiRx.class)
                .uploadManualApply(paymentManual)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<Void>>() {
                    @Override
                    public void call(Response<Void> response) {
                        dismissLoadings();
                        // The loading overlay is dismissed before the status check, so it closes
                        // on success and on failure. A non-2xx response is shown with the same
                        // toast as a thrown error.
                        if (!response.isSuccessful()) {
                            DialogHelper.toastNetworkError(ActivityManualAuthentication.this);
                            return;
                        }
                        // Listeners on the default EventBus are notified with value 3 before this
                        // screen finishes.
                        EventBus.getDefault().post(new PaymentPwdEvent(3));
                        Toast.makeText(ActivityManualAuthentication.this, getString(R.string.nuc_manual_auth_submit_succeed), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissLoadings();
                        throwable.printStackTrace();
                        DialogHelper.toastNetworkError(ActivityManualAuthentication.this);
                    }
                }));
    }

}
