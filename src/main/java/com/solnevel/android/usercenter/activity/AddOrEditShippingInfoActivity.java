/*
 * Form screen that creates or edits one shipping record in one of two layouts, chosen by the type
 * extra: type 1 asks for postal code, street, floor and unit number, and type 2 asks for email
 * instead. Intent extras are read first, then each field gets a styled hint, watchers and a value
 * prefilled from the passed record. A shared watcher keeps the save button enabled only while the
 * required fields are non-empty. Save runs stricter checks that show dialogs, then updates the
 * record by id or creates it, posts the result on the EventBus and finishes. A six-digit postal
 * code starts an address lookup that reveals the address fields and can fill the street.
 */
package com.solnevel.android.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevel.android.usercenter.R;
import com.solnevel.android.restfulapi.poi.api.PoiApi;
import com.solnevel.android.restfulapi.poi.model.Address;
import com.solnevel.android.restfulapi.promotion.api.PromotionApiRx;
import com.solnevel.android.restfulapi.promotion.model.UserInformation;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.uikit.toolbar.ToolbarButton;
import com.solnevel.android.usercenter.event.UserInformationEvent;
import com.solnevel.android.util.CustomTypefaceSpan;
import com.solnevel.android.util.TypefaceProvider;
import com.solnevel.android.view.NumberSpaceTextWatcher;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.view.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddOrEditShippingInfoActivity extends BaseActivity {

    private static final String EXTRA_INFO_TYPE = "EXTRA_INFO_TYPE";

    private static final String EXTRA_USER_INFO = "EXTRA_USER_INFO";

    private TextView saveButton;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText postalCodeInput;
    private EditText emailInput;
    private EditText streetInput;
    private EditText floorInput;
    private EditText unitNumberInput;

    // 1: address form with postal code lookup, 2: form with email
    private int infoType;
    /**
     * Null means create mode; when set, its id is copied into the record built on save.
     */
    private UserInformation userInfo;

    /**
     * One instance is shared by the name, phone, email, street, floor and unit fields so every
     * edit re-evaluates the save button.
     */
    private TextWatcher textWatcher;

    public static void start(Context context, int type) {
        start(context, type, null);
    }

    /**
     * Passing no info opens the form empty, in create mode.
     */
    public static void start(Context context, int type, UserInformation info) {
        Intent intent = new Intent(context, AddOrEditShippingInfoActivity.class);
        intent.putExtra(EXTRA_INFO_TYPE, type);
        if (info != null) {
            intent.putExtra(EXTRA_USER_INFO, info);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nuc_activity_add_or_edit_shipping_info);
        // Must run before bindViews, because the field setup reads infoType for visibility and
        // userInfo for prefilled text.
        readIntent();
        bindViews();
    }

    private void readIntent() {
        Intent data = getIntent();
        if (data == null) {
            return;
        }

        // If the extra is absent, infoType stays 0, where isSaveEnabled and isFormValid both
        // return false, so nothing can be saved.
        if (data.hasExtra(EXTRA_INFO_TYPE)) {
            infoType = data.getIntExtra(EXTRA_INFO_TYPE, 1);
        }

        // Edit mode
        if (data.hasExtra(EXTRA_USER_INFO)) {
            userInfo = (UserInformation) data.getSerializableExtra(EXTRA_USER_INFO);
        }
    }

    private void bindViews() {
        saveButton = (TextView) findViewById(R.id.tv_save);
        nameInput = (EditText) findViewById(R.id.et_name);
        phoneInput = (EditText) findViewById(R.id.et_number);
        postalCodeInput = (EditText) findViewById(R.id.et_postal_code);
        emailInput = (EditText) findViewById(R.id.et_email);
        streetInput = (EditText) findViewById(R.id.et_street);
        floorInput = (EditText) findViewById(R.id.et_floor);
        unitNumberInput = (EditText) findViewById(R.id.et_unit_number);

        // The shared watcher is created before the fields attach it. Postal code setup precedes
        // street, floor and unit because their visibility depends on the postal code text.
        setupTextWatcher();
        setupClickListeners();
        setupNameField();
        setupPhoneField();
        setupPostalCodeField();
        setupEmailField();
        setupStreetField();
        setupFloorField();
        setupUnitNumberField();
        // Sets the initial button state after all prefilled values are in place.
        saveButton.setEnabled(isSaveEnabled());
    }

    private void setupTextWatcher() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saveButton.setEnabled(isSaveEnabled());
            }
        };
    }

    private void setupClickListeners() {
        ((ToolbarButton) findViewById(R.id.tb_back))
                .setOnClickListener(v -> onBackClicked(v));
        saveButton.setOnClickListener(v -> onSaveClicked(v));
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onSaveClicked(View v) {
        if (isFormValid()) {
            UserInformation newUserInfo = new UserInformation(getNameText(), getPhoneDigits(),
                    getEmailText(), getPostalCodeDigits(), getStreetText(), getFloorText(),
                    getUnitNumberText());
            if (userInfo != null) {
                // Keeping the original id makes saveUserInformation update the existing record
                // instead of creating a new one.
                newUserInfo.setId(userInfo.getId());
            }
            saveUserInformation(newUserInfo);
        }
    }

    private void setupNameField() {
        nameInput.setHint(buildHint(R.string.nuc_shipping_full_name));
        nameInput.addTextChangedListener(textWatcher);
        nameInput.setText(userInfo != null ? userInfo.getName() : "");
    }

    private void setupPhoneField() {
        phoneInput.setHint(buildHint(R.string.nuc_shipping_phone_no));
        phoneInput.addTextChangedListener(new NumberSpaceTextWatcher(phoneInput, 4));
        phoneInput.addTextChangedListener(textWatcher);
        phoneInput.setText(userInfo != null ? userInfo.getPhone() : "");
    }

    private void setupEmailField() {
        emailInput.setHint(buildHint(R.string.nuc_shipping_email));
        emailInput.addTextChangedListener(textWatcher);
        emailInput.setText(userInfo != null ? userInfo.getEmail() : "");
        emailInput.setVisibility(infoType == 2
                ? View.VISIBLE : View.GONE);
    }

    private void setupPostalCodeField() {
        postalCodeInput.setHint(buildHint(R.string.nuc_shipping_postal_code));
        // The text is set before the lookup watcher is attached, so a prefilled postal code does
        // not start an address lookup.
        postalCodeInput.setText(userInfo != null ? userInfo.getPostalCode() : "");
        postalCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-checks the save button. Once the digits reach exactly six, e.g.
                // "123456", a lookup runs, so each further edit that still leaves six digits
                // triggers a new one.
                saveButton.setEnabled(isSaveEnabled());
                if (isPostalCodeValid()) {
                    onAddressLoaded(getPostalCodeDigits());
                }
            }
        });
        postalCodeInput.setVisibility(infoType == 1
                ? View.VISIBLE : View.GONE);
    }

    private void setupStreetField() {
        streetInput.setHint(buildHint(R.string.nuc_shipping_street));
        streetInput.setText(userInfo != null ? userInfo.getStreet() : "");
        streetInput.addTextChangedListener(textWatcher);
        // In type 1 the address fields stay hidden until the postal code has text, so in edit mode
        // with a stored code they appear immediately.
        streetInput.setVisibility(infoType == 1
                && !TextUtils.isEmpty(postalCodeInput.getText()) ? View.VISIBLE : View.GONE);
    }

    private void setupFloorField() {
        floorInput.setHint(buildHint(R.string.nuc_shipping_floor));
        floorInput.setText(userInfo != null ? userInfo.getLevel() : "");
        floorInput.addTextChangedListener(textWatcher);
        floorInput.setVisibility(infoType == 1
                && !TextUtils.isEmpty(postalCodeInput.getText()) ? View.VISIBLE : View.GONE);
    }

    private void setupUnitNumberField() {
        unitNumberInput.setHint(buildHint(R.string.nuc_shipping_unit_number));
        unitNumberInput.setText(userInfo != null ? userInfo.getRoom() : "");
        unitNumberInput.addTextChangedListener(textWatcher);
        unitNumberInput.setVisibility(infoType == 1
                && !TextUtils.isEmpty(postalCodeInput.getText()) ? View.VISIBLE : View.GONE);
    }

    private void saveUserInformation(UserInformation userInfo) {
        // When the text form of the edited record matches the original, no request is sent and the
        // screen just closes.
        if (this.userInfo != null && TextUtils.equals(this.userInfo.toString(), userInfo.toString())) {
            finish();
            return;
        }

        showTransparentLoading();

        PromotionApiRx apiRx = ApiClient.create(PromotionApiRx.class);
        Observable<UserInformation> observable;
        // An id of 0 is treated as having no server record, so it falls through to creating a new
        // one.
        if (this.userInfo != null && this.userInfo.getId() != 0) {
            observable = apiRx.patchUserInformation(this.userInfo.getId(), userInfo);
        } else {
            observable = apiRx.postUserInformation(userInfo);
        }

        // The request runs on the io scheduler, and the result or error is delivered on the main
        // thread, where views may be touched.
        unSubscribeOnDestroy(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(savedInfo -> onSaveSuccess(savedInfo),
                        error -> onSaveError(error)));
    }

    private void onSaveSuccess(UserInformation userInfo) {
        dismissLoadings();
        // The event carries the record returned by the server, not the locally built one.
        EventBus.getDefault().post(new UserInformationEvent(userInfo));
        finish();
    }

    private void onSaveError(Throwable throwable) {
        dismissLoadings();
        // The screen stays open on failure, so the user can tap save again.
        Toast.makeText(this, R.string.nuk_general_network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks only for non-empty values, keeping the button cheap to update on every keystroke.
     * Length and format rules wait for isFormValid. Any type other than 1 or 2 returns false.
     */
    private boolean isSaveEnabled() {
        if (infoType == 1) {
            return !TextUtils.isEmpty(getNameText())
                    && !TextUtils.isEmpty(getPhoneDigits())
                    && !TextUtils.isEmpty(getPostalCodeDigits())
                    && !TextUtils.isEmpty(getStreetText())
                    && !TextUtils.isEmpty(getFloorText())
                    && !TextUtils.isEmpty(getUnitNumberText());
        } else if (infoType == 2) {
            return !TextUtils.isEmpty(getNameText())
                    && !TextUtils.isEmpty(getPhoneDigits())
                    && !TextUtils.isEmpty(getEmailText());
        }
        return false;
    }

    private boolean isFormValid() {
        if (infoType == 1) {
            // The && chain stops at the first failure, so at most one dialog appears. Only phone,
            // email and postal code failures show one; name, street, floor and unit failures
            // return false silently.
            return isNameValid()
                    && validatePhone()
                    && validatePostalCode()
                    && isStreetValid()
                    && isFloorValid()
                    && isUnitNumberValid();
        } else if (infoType == 2) {
            return isNameValid()
                    && validatePhone()
                    && validateEmail();
        }
        return false;
    }

    private void showMessageDialog(int stringRes) {
        DialogHelper.showConfirm(this, true, null, getString(stringRes),
                null, getString(R.string.nr_label_cancel), null, null);
    }

    private String getNameText() {
        return nameInput.getText() != null ? nameInput.getText().toString() : null;
    }

    private boolean isNameValid() {
        String name = getNameText();
        return !TextUtils.isEmpty(name) && name.length() <= 50;
    }

    private String getPhoneDigits() {
        Editable text = phoneInput.getText();
        // Strips every non-digit, so spacing added while typing is ignored, e.g. "9123 4567"
        // becomes "91234567".
        return text != null ? text.toString().replaceAll("[^\\d]", "") : null;
    }

    private boolean validatePhone() {
        String phone = getPhoneDigits();
        boolean isValid = !TextUtils.isEmpty(phone)
                && phone.length() == 8
                && (phone.startsWith("8") || phone.startsWith("9"));
        if (!isValid) {
            showMessageDialog(R.string.nuc_wrong_phone_number_tip);
        }
        return isValid;
    }

    private String getEmailText() {
        return emailInput.getText() != null ? emailInput.getText().toString() : null;
    }

    private boolean validateEmail() {
        String email = getEmailText();
        boolean isValid = !TextUtils.isEmpty(email)
                && email.length() <= 50
                && CommonUtils.isValidEmail(email);
        if (!isValid) {
            showMessageDialog(R.string.nuc_wrong_email_tip);
        }
        return isValid;
    }

    private String getPostalCodeDigits() {
        Editable text = postalCodeInput.getText();
        return text != null ? text.toString().replaceAll("[^\\d]", "") : null;
    }

    private boolean isPostalCodeValid() {
        String postalCode = getPostalCodeDigits();
        // Counts digits only, e.g. "123 456" gives "123456" and is valid.
        boolean isValid = !TextUtils.isEmpty(postalCode) && postalCode.length() == 6;
        return isValid;
    }

    private boolean validatePostalCode() {
        boolean isValid = isPostalCodeValid();
        if (!isValid) {
            showMessageDialog(R.string.nuc_wrong_postal_code_tip);
        }
        return isValid;
    }

    private String getStreetText() {
        return streetInput.getText() != null ? streetInput.getText().toString() : null;
    }

    private boolean isStreetValid() {
        String street = getStreetText();
        return !TextUtils.isEmpty(street) && street.length() <= 100;
    }

    private String getFloorText() {
        return streetInput.getText() != null ? floorInput.getText().toString() : null;
    }

    private boolean isFloorValid() {
        String floor = getFloorText();
        return !TextUtils.isEmpty(floor) && floor.length() <= 20;
    }

    private String getUnitNumberText() {
        return unitNumberInput.getText() != null ? unitNumberInput.getText().toString() : null;
    }

    private boolean isUnitNumberValid() {
        String unitNumbers = getUnitNumberText();
        return !TextUtils.isEmpty(unitNumbers) && unitNumbers.length() <= 20;
    }

    /**
     * Kept so that a newer lookup can cancel the one still in flight.
     */
    private Subscription addressSubscription;

    private void onAddressLoaded(String postalCode) {
        // Dropping the previous lookup keeps a slow response for an earlier code from overwriting
        // the street after the code changed.
        if (addressSubscription != null) {
            addressSubscription.unsubscribe();
        }

        PoiApi apiRx = ApiClient.create(PoiApi.class);
        addressSubscription = apiRx.getAddress(postalCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(address -> onAddressLoaded(address),
                        error -> onAddressError(error));
        unSubscribeOnDestroy(addressSubscription);
    }

    /**
     * Overload taking the looked-up Address. The fields are revealed, and the street is replaced
     * only when the result is non-empty, so text already typed otherwise survives. Setting the
     * street fires the shared watcher, which updates the save button.
     */
    private void onAddressLoaded(Address address) {
        streetInput.setVisibility(View.VISIBLE);
        floorInput.setVisibility(View.VISIBLE);
        unitNumberInput.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(address.getAddress())) {
            streetInput.setText(address.getAddress());
        }
    }

    /**
     * A failed lookup still reveals the address fields so the user can type them by hand.
     */
    private void onAddressError(Throwable throwable) {
        streetInput.setVisibility(View.VISIBLE);
        floorInput.setVisibility(View.VISIBLE);
        unitNumberInput.setVisibility(View.VISIBLE);
    }

    /**
     * Styles the whole hint string with the regular typeface and a 16dp absolute size.
     */
    private SpannableString buildHint(int stringRes) {
        SpannableString ss = new SpannableString(getString(stringRes));
        Typeface typeface = TypefaceProvider.getRegularTypeface(this);
        ss.setSpan(new CustomTypefaceSpan(typeface), 0, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(DisplayUtil.dpToPx(this, 16.0F)), 0, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
