/*
 * First step of a sale-listing form. It fills a SaleDetail with property type, property name or
 * postal code, block, street, floor and unit. The sale comes from a serialized intent extra, is
 * fetched by id through ListApi, or is created empty. Tapping the name opens an address search
 * whose result fills the address fields and amenities. Next checks the inputs and hands the sale
 * to the second step, which either returns an edited copy or cancels and closes this screen too.
 * Close stores a draft through DraftCache when the sale has no detail id yet and something is
 * filled in.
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
import com.solnevel.property.pro.list.model.SaleDetail;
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

public class NewSaleFirstStepActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout parentLayout;
    NestedScrollView scrollView;
    PropertySingleChoiceView propertyTypeView;
    TextView propertyNameText;
    EditText blockEdit;
    EditText addressEdit;
    EditText floorEdit;
    EditText unitEdit;

    /**
     * Holds -1 when no id extra was passed; loadSale reads -1 as "create a new sale".
     */
    private int saleId;
    /**
     * The sale being edited. It stays null while fetchSale is running, so the handlers check for
     * null before using it.
     */
    private SaleDetail saleDetail;

    public static void start(Context context) {
        Intent starter = new Intent(context, NewSaleFirstStepActivity.class);
        context.startActivity(starter);
    }

    public static void startForSaleId(Context context, int saleId) {
        Intent starter = new Intent(context, NewSaleFirstStepActivity.class);
        starter.putExtra("intent_key_sale_id", saleId);
        context.startActivity(starter);
    }

    /**
     * loadSale checks the detail extra first, so a sale passed here is shown at once with no
     * network fetch.
     */
    public static void startWithDetail(Context context, SaleDetail sale) {
        Intent starter = new Intent(context, NewSaleFirstStepActivity.class);
        starter.putExtra("intent_key_sale_data", sale);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sale_first_step);
        parentLayout = findViewById(R.id.parent);
        scrollView = findViewById(R.id.scroll_view);
        propertyTypeView = findViewById(R.id.single_choice_view);
        propertyNameText = findViewById(R.id.tv_property_name);
        blockEdit = findViewById(R.id.edt_block);
        addressEdit = findViewById(R.id.edt_address);
        floorEdit = findViewById(R.id.edt_floor);
        unitEdit = findViewById(R.id.edt_unit);

        findViewById(R.id.btn_next_step).setOnClickListener(this);
        findViewById(R.id.ll_property_name).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);

        // readIntent must run before loadSale, because loadSale picks its path from the fields it
        // sets. setupListeners runs first so that showSale selects from a choice view that already
        // has its items.
        readIntent(getIntent());
        setupListeners();
        loadSale();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            // -1 is the default when the extra is absent; loadSale treats it as "no id".
            saleId = intent.getIntExtra("intent_key_sale_id", -1);
            saleDetail = (SaleDetail) intent.getSerializableExtra("intent_key_sale_data");
        }
    }

    private void setupListeners() {
        // The ids 1, 2 and 3 are what the listener below stores as the property type.
        propertyTypeView.setSingleChoiceContent(
                new SingleChoice(getString(R.string.label_property_type_hdb), 1),
                new SingleChoice(getString(R.string.label_property_type_condo_apt), 2),
                new SingleChoice(getString(R.string.label_property_type_house), 3)
        );
        propertyTypeView.setOnChoiceItemListener(new PropertySingleChoiceView.OnChoiceItemListener() {
            @Override
            public void onChoiceSelected(int id) {
                // During a fetch saleDetail is still null, so a choice made then is not stored.
                if (saleDetail != null) saleDetail.setPropertyType(id);
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The keyboard is hidden when a single scroll event moves the view by more
                // than 20 px.
                if (Math.abs(scrollY - oldScrollY) > 20)
                    CommonUtils.hideKeyboard(NewSaleFirstStepActivity.this);
            }
        });
    }

    private void loadSale() {
        // Intent with a detail shows it; no detail and id -1 starts a blank sale; no detail and an
        // id such as 42 fetches sale 42.
        if (saleDetail == null) {
            if (saleId == -1) {
                saleDetail = new SaleDetail();
            } else {
                fetchSale();
            }
        } else {
            showSale();
        }
    }

    private void fetchSale() {
        showLoading(true, null);
        // The request runs on the IO scheduler and delivers on the main thread, so showSale
        // updates views on the UI thread.
        unSubscribeOnDestroy(ApiClient.create(ListApi.class).getSaleDetail(saleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object sale) {
                        hideLoading(null);
                        // Action1 is used raw, so the result arrives as Object and is cast here.
                        saleDetail = (SaleDetail) sale;
                        showSale();
                    }

                }, new Action1() {
                    @Override
                    public void call(Object throwable) {
                        // Without the sale the form cannot be used, so the screen is closed.
                        hideLoading(null);
                        finish();
                    }
                }));
    }

    private void showSale() {
        // The postal code is shown when the sale has no name.
        if (!TextUtils.isEmpty(saleDetail.getName())) {
            propertyNameText.setText(saleDetail.getName());
        } else {
            propertyNameText.setText(saleDetail.getPostalCode());
        }
        addressEdit.setText(saleDetail.getStreet());
        // Moves the cursor to the end of the restored text; the same step follows each restored
        // field.
        addressEdit.setSelection(addressEdit.getText().toString().length());
        propertyTypeView.setSelectedId(saleDetail.getPropertyType());
        blockEdit.setText(saleDetail.getBuilding());
        blockEdit.setSelection(blockEdit.getText().toString().length());
        floorEdit.setText(saleDetail.getFloor());
        floorEdit.setSelection(floorEdit.getText().toString().length());
        unitEdit.setText(saleDetail.getUnit());
        unitEdit.setSelection(unitEdit.getText().toString().length());

        // Clears focus after restoring so no field starts out focused.
        blockEdit.clearFocus();
        addressEdit.clearFocus();
        floorEdit.clearFocus();
        unitEdit.clearFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                goNext();
                break;
            case R.id.ll_property_name:
                // The result comes back in onActivityResult under request code 999.
                SearchAddressInfoActivity.start(this, 999);
                break;
            case R.id.iv_close:
                // Nothing to save until the sale exists, so just close.
                if (saleDetail == null) {
                    finish();
                    return;
                }
                // keep a draft on close when the sale has no id yet and something is filled in
                if (saleDetail.getDetailId() == null
                        && (saleDetail.getPropertyType() != null
                        || !TextUtils.isEmpty(propertyNameText.getText())
                        || hasText(addressEdit.getText())
                        || hasText(blockEdit.getText())
                        || hasText(floorEdit.getText())
                        || hasText(unitEdit.getText()))) {
                    // Typed text is copied onto the sale first, so the draft holds what is on
                    // screen.
                    applyInputs();
                    DraftCache.saveSaleDraft(this, saleDetail);
                }
                finish();
                break;
        }
    }

    /**
     * Checks run in the order property type, block, address, and the first failure shows a
     * snackbar. Floor and unit are optional, and an empty one keeps its earlier value instead of
     * clearing it.
     */
    private void goNext() {
        String address = addressEdit.getText().toString().trim();
        String block = blockEdit.getText().toString().trim();
        // Next does nothing while the sale is still being fetched.
        if (saleDetail == null) return;
        if (saleDetail.getPropertyType() == null) {
            CommonUtils.showSnackbar(this, parentLayout, R.drawable.nb_warning_toast, getString(R.string.msg_choose_property_type), 2);
            return;
        }
        if (TextUtils.isEmpty(block)) {
            CommonUtils.showSnackbar(
                    this,
                    parentLayout,
                    R.drawable.nb_warning_toast,
                    getString(R.string.msg_please_fill_in_blank_field, getString(R.string.label_block)),
                    2);
            return;
        }
        if (TextUtils.isEmpty(address)) {
            CommonUtils.showSnackbar(
                    this,
                    parentLayout,
                    R.drawable.nb_warning_toast,
                    getString(R.string.msg_please_fill_in_blank_field, getString(R.string.label_address)),
                    2);
            return;
        }
        saleDetail.setStreet(address);
        saleDetail.setBuilding(block);
        String floor = floorEdit.getText().toString().trim();
        String unit = unitEdit.getText().toString().trim();

        if (!TextUtils.isEmpty(floor)) {
            saleDetail.setFloor(floor);
        }

        if (!TextUtils.isEmpty(unit)) {
            saleDetail.setUnit(unit);
        }

        // The second step's answer arrives in onActivityResult under request code 666.
        NewSaleSecondStepActivity.startForResult(this, saleDetail, 666);
    }

    // apply whatever is typed so far onto the sale, used when saving a draft
    private void applyInputs() {
        String address = addressEdit.getText().toString().trim();
        String block = blockEdit.getText().toString().trim();
        String floor = floorEdit.getText().toString().trim();
        String unit = unitEdit.getText().toString().trim();
        // Only non-empty values are written, so a field the user cleared does not erase a value
        // already on the sale.
        if (!TextUtils.isEmpty(address)) {
            saleDetail.setStreet(address);
        }
        if (!TextUtils.isEmpty(block)) {
            saleDetail.setBuilding(block);
        }
        if (!TextUtils.isEmpty(floor)) {
            saleDetail.setFloor(floor);
        }
        if (!TextUtils.isEmpty(unit)) {
            saleDetail.setUnit(unit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            // A result that arrives while saleDetail is still null is ignored.
            if (resultCode == Activity.RESULT_OK && data != null && saleDetail != null) {
                AddressInfo addressInfo =
                        (AddressInfo) data.getSerializableExtra("result_key_address_info");
                saleDetail.setName(addressInfo.getName());
                saleDetail.setPostalCode(addressInfo.getPostal());
                // The chosen address replaces any block and street typed earlier.
                saleDetail.setBuilding(addressInfo.getBlock());
                saleDetail.setStreet(addressInfo.getStreet());
                if (!TextUtils.isEmpty(addressInfo.getFeatures())) {
                    // Features is a comma-separated list of amenity ids. For "3,7" the catalog is
                    // asked for 3 and 7, and any id it does not know is dropped. Empty features
                    // clear the amenities to null.
                    String[] amenitiesStr = addressInfo.getFeatures().split(",");
                    List<Amenity> amenities = new ArrayList<>();
                    for (String amenityId : amenitiesStr) {
                        Amenity amenity = AmenityCatalog.findAmenity(Integer.valueOf(amenityId));
                        if (amenity != null) {
                            amenities.add(amenity);
                        }
                    }
                    saleDetail.setAmenities(amenities);
                } else {
                    saleDetail.setAmenities((List<Amenity>) null);
                }
                // Redraws the form so the new name, block and street appear.
                showSale();
            }
        } else if (requestCode == 666) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The sale comes back through the result Intent as a new object rather than the
                // same one, so the field is replaced.
                saleDetail = (SaleDetail) data.getSerializableExtra("intent_key_sale_data");
            }
            // The second step's close button returns RESULT_CANCELED, and so does a plain system
            // back. Either way this step closes too.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * Treats null and whitespace-only text as empty.
     */
    private boolean hasText(Editable editable) {
        return editable != null && !TextUtils.isEmpty(editable.toString().trim());
    }
}
