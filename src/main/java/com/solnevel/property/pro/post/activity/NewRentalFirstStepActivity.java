/*
 * Runs the first step of creating or editing a rental listing: property type, property name or
 * postcode, block, address, floor and unit. The screen can start blank, from a rental id whose
 * detail is fetched through ListApi, or from a RentalDetail passed in. initData chooses among
 * these. A single rentalDetail is updated by the type chooser, by the address-search result and by
 * validation, and is then passed to NewRentalSecondStepActivity. That step's result either
 * replaces rentalDetail or, on cancel, closes this screen too. Closing a listing with no id after
 * any input stores it as a draft.
 */
package com.solnevel.property.pro.post.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.api.ListApi;
import com.solnevel.property.pro.list.model.Amenity;
import com.solnevel.property.pro.list.model.RentalDetail;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.post.draft.AmenityCatalog;
import com.solnevel.property.pro.post.draft.DraftCache;
import com.solnevel.property.pro.post.model.AddressInfo;
import com.solnevel.property.pro.post.model.SingleChoice;
import com.solnevel.property.pro.post.view.PropertySingleChoiceView;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NewRentalFirstStepActivity extends BaseActivity implements View.OnClickListener {

    private static final String ARG_RENTAL_ID  = "intent_key_rental_id";

    private static final String ARG_RENTAL_DATA = "intent_key_rental_data";

    RelativeLayout parentLayout;
    NestedScrollView scrollView;
    PropertySingleChoiceView propertyTypeView;
    TextView propertyNameText;
    EditText blockEdit;
    EditText addressEdit;
    EditText floorEdit;
    EditText unitEdit;

    /**
     * The value -1 means no id was given; readIntent uses it as the default.
     */
    private int rentalId;
    /**
     * This is the single working copy that every step reads and writes. It is null only until
     * initData or the fetch sets it.
     */
    private RentalDetail rentalDetail;

    public static void start(Context context) {
        Intent intent = new Intent(context, NewRentalFirstStepActivity.class);
        context.startActivity(intent);
    }

    public static void startWithId(Context context, int rentalId) {
        Intent intent = new Intent(context, NewRentalFirstStepActivity.class);
        intent.putExtra(ARG_RENTAL_ID, rentalId);
        context.startActivity(intent);
    }

    public static void startWithDetail(Context context, RentalDetail rentalDetail) {
        Intent intent = new Intent(context, NewRentalFirstStepActivity.class);
        intent.putExtra(ARG_RENTAL_DATA, rentalDetail);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_rental_first_step);

        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        propertyTypeView = (PropertySingleChoiceView) findViewById(R.id.single_choice_view);
        propertyNameText = (TextView) findViewById(R.id.tv_property_name);
        blockEdit = (EditText) findViewById(R.id.edt_block);
        addressEdit = (EditText) findViewById(R.id.edt_address);
        floorEdit = (EditText) findViewById(R.id.edt_floor);
        unitEdit = (EditText) findViewById(R.id.edt_unit);

        findViewById(R.id.btn_next_step).setOnClickListener(this);
        findViewById(R.id.ll_property_name).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);

        readIntent(getIntent());
        setupListeners();
        initData();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            rentalId = intent.getIntExtra(ARG_RENTAL_ID, -1);
            rentalDetail = (RentalDetail) intent.getSerializableExtra(ARG_RENTAL_DATA);
        }
    }

    private void setupListeners() {
        // The choice ids 1, 2 and 3 are the values stored as the property type and checked by
        // validateAndNext.
        propertyTypeView.setSingleChoiceContent(new SingleChoice(getString(R.string.label_property_type_hdb), 1),
                new SingleChoice(getString(R.string.label_property_type_condo_apt), 2),
                new SingleChoice(getString(R.string.label_property_type_house), 3));

        propertyTypeView.setOnChoiceItemListener(new PropertySingleChoiceView.OnChoiceItemListener() {
            @Override
            public void onChoiceSelected(int id) {
                // The choice is written straight into the current rentalDetail.
                rentalDetail.setPropertyType(id);
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The keyboard is hidden when a single scroll event moves the view by more
                // than 20 px.
                if (Math.abs(scrollY - oldScrollY) > 20) {
                    CommonUtils.hideKeyboard(NewRentalFirstStepActivity.this);
                }
            }
        });
    }

    /**
     * For example, start() leaves rentalDetail null and rentalId -1, which creates an empty
     * detail. startWithId(42) fetches detail 42. startWithDetail fills the form at once. A new
     * empty detail does not call fillForm.
     */
    private void initData() {
        if (rentalDetail == null) {
            if (rentalId == -1) {
                rentalDetail = new RentalDetail();
            } else {
                fetchRentalDetail();
            }
        } else {
            fillForm();
        }
    }

    private void fetchRentalDetail() {
        // The loading indicator stays up until either callback hides it. Work runs on the io
        // scheduler and results arrive on the main thread, so fillForm can touch the views.
        showLoading(true, null);
        unSubscribeOnDestroy(ApiClient.create(ListApi.class)
                .getRentalDetail(rentalId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RentalDetail>() {
                    @Override
                    public void call(RentalDetail rentalDetail) {
                        onDetailLoaded(rentalDetail);
                    }

                    public void onDetailLoaded(RentalDetail rentalDetail) {
                        hideLoading(null);
                        // The qualified this is needed because the callback's parameter shadows
                        // the field of the same name.
                        NewRentalFirstStepActivity.this.rentalDetail = rentalDetail;
                        fillForm();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onDetailError(throwable);
                    }

                    // On failure the loading indicator is hidden and the screen is closed.
                    public void onDetailError(Throwable t) {
                        hideLoading(null);
                        finish();
                    }
                }));
    }

    private void fillForm() {
        // The postcode is shown in place of the name when the name is null or empty.
        if (!TextUtils.isEmpty(rentalDetail.getName())) {
            propertyNameText.setText(rentalDetail.getName());
        } else {
            propertyNameText.setText(rentalDetail.getPostCode());
        }
        addressEdit.setText(rentalDetail.getStreet());
        // Each setSelection after setText moves the cursor to the end of the newly set text.
        addressEdit.setSelection(addressEdit.getText().toString().length());
        propertyTypeView.setSelectedId(rentalDetail.getPropertyType());
        blockEdit.setText(rentalDetail.getBuilding());
        blockEdit.setSelection(blockEdit.getText().toString().length());
        floorEdit.setText(rentalDetail.getFloor());
        floorEdit.setSelection(floorEdit.getText().toString().length());
        unitEdit.setText(rentalDetail.getUnit());
        unitEdit.setSelection(unitEdit.getText().toString().length());

        // Focus is cleared from every field after filling, so no field starts out focused.
        blockEdit.clearFocus();
        addressEdit.clearFocus();
        floorEdit.clearFocus();
        unitEdit.clearFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                validateAndNext();
                break;
            case R.id.ll_property_name:
                // Request code 999 is matched in onActivityResult to receive the chosen
                // AddressInfo.
                SearchAddressInfoActivity.start(this, 999);
                break;
            case R.id.iv_close:
                // A draft is saved only for a listing without an id, and only if something was
                // entered. For example, typing just "3" in floor makes hasText true, so a draft
                // with floor 3 is stored.
                if (rentalDetail.getId() == null) {
                    if (rentalDetail.getPropertyType() != null || !TextUtils.isEmpty(propertyNameText.getText())
                            || hasText(addressEdit.getText()) || hasText(blockEdit.getText())
                            || hasText(floorEdit.getText()) || hasText(unitEdit.getText())) {
                        // The typed text is copied into rentalDetail first, so the draft includes
                        // it.
                        updateRentalDetail();
                        DraftCache.saveRentalDraft(this, rentalDetail);
                    }
                }
                finish();
                break;
        }
    }

    /**
     * The checks run in order: type, then block, then address. The first failure shows a snackbar
     * and stops. A block of "  " trims to empty and triggers the block message.
     */
    private void validateAndNext() {
        final String address = addressEdit.getText().toString().trim();
        final String block = blockEdit.getText().toString().trim();

        if (rentalDetail.getPropertyType() == null) {
            CommonUtils.showSnackbar(this, parentLayout, R.drawable.nb_warning_toast, getString(R.string.msg_choose_property_type), 2);
            return;
        }
        if (TextUtils.isEmpty(block)) {
            final String msg = getString(R.string.msg_please_fill_in_blank_field, getString(R.string.label_block));
            CommonUtils.showSnackbar(this, parentLayout, R.drawable.nb_warning_toast, msg, 2);
            return;
        }
        if (TextUtils.isEmpty(address)) {
            final String msg = getString(R.string.msg_please_fill_in_blank_field, getString(R.string.label_address));
            CommonUtils.showSnackbar(this, parentLayout, R.drawable.nb_warning_toast, msg, 2);
            return;
        }

        rentalDetail.setStreet(address);
        rentalDetail.setBuilding(block);

        final String floor = floorEdit.getText().toString().trim();
        final String unit = unitEdit.getText().toString().trim();

        // Floor and unit are optional and set only when non-empty, so blank fields never clear
        // values that rentalDetail already holds.
        if (!TextUtils.isEmpty(floor)) {
            rentalDetail.setFloor(floor);
        }
        if (!TextUtils.isEmpty(unit)) {
            rentalDetail.setUnit(unit);
        }

        // Request code 666 is matched in onActivityResult to take back the second step's result.
        NewRentalSecondStepActivity.start(this, rentalDetail, 666);
    }

    /**
     * The same copy as validateAndNext, without the checks. Empty fields leave the existing values
     * unchanged.
     */
    private void updateRentalDetail() {
        final String address = addressEdit.getText().toString().trim();
        final String block = blockEdit.getText().toString().trim();
        final String floor = floorEdit.getText().toString().trim();
        final String unit = unitEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(address)) {
            rentalDetail.setStreet(address);
        }
        if (!TextUtils.isEmpty(block)) {
            rentalDetail.setBuilding(block);
        }
        if (!TextUtils.isEmpty(floor)) {
            rentalDetail.setFloor(floor);
        }
        if (!TextUtils.isEmpty(unit)) {
            rentalDetail.setUnit(unit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 999) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The search result overwrites name, postcode, block and street, whatever was
                // typed before.
                final AddressInfo address = (AddressInfo) data.getSerializableExtra("result_key_address_info");
                rentalDetail.setName(address.getName());
                rentalDetail.setPostCode(address.getPostal());
                rentalDetail.setBuilding(address.getBlock());
                rentalDetail.setStreet(address.getStreet());
                if (!TextUtils.isEmpty(address.getFeatures())) {
                    // Features are comma-separated ids. For example, "3,7" looks up amenities 3
                    // and 7, and ids the catalog does not know are skipped. Each token must parse
                    // as an integer, or Integer.valueOf throws NumberFormatException.
                    final String[] amenityIds = address.getFeatures().split(",");
                    final List<Amenity> amenities = new ArrayList<>();
                    Amenity amenity;
                    for (String id : amenityIds) {
                        amenity = AmenityCatalog.findAmenity(Integer.valueOf(id));
                        if (amenity != null) {
                            amenities.add(amenity);
                        }
                    }
                    rentalDetail.setAmenities(amenities);
                } else {
                    // An address without features clears the amenities from any earlier address.
                    rentalDetail.setAmenities((List<Amenity>) null);
                }

                fillForm();
            }
        } else if (requestCode == 666) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The detail returned by the second step replaces this one, so a later close or a
                // next step works from it.
                rentalDetail = (RentalDetail) data.getSerializableExtra(ARG_RENTAL_DATA);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A canceled second step, including the default result after backing out, also
                // closes this first step.
                finish();
            }
        }
    }

    /**
     * Whitespace-only text counts as empty.
     */
    private boolean hasText(Editable e) {
        return e != null && !TextUtils.isEmpty(e.toString().trim());
    }
}
