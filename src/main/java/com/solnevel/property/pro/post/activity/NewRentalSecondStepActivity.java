/*
 * A step screen for editing a rental listing. It receives a serialized RentalDetail through the
 * intent, shows its values in choice views, a lease-term range bar, a price field, a utility
 * checkbox and a date picker, and listeners write each change straight back into that same object.
 * The next button checks the required fields and passes the object on to
 * NewRentalThirdStepActivity. Back returns it with RESULT_OK. Close returns RESULT_CANCELED and
 * saves a draft when the listing has no id. A cancel from the third step also closes this screen,
 * so the cancel moves down the chain of steps.
 */
package com.solnevel.property.pro.post.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.android.uikit.seekbar.RangeSeekBar;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.model.RentalDetail;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.post.draft.DraftCache;
import com.solnevel.property.pro.post.model.SingleChoice;
import com.solnevel.property.pro.post.view.PropertySingleChoiceView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NewRentalSecondStepActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to tell the third step's result apart from
     * others.
     */
    private static final int REQUEST_STEP_THREE = 777;

    LinearLayout parentLayout;
    NestedScrollView scrollView;
    PropertySingleChoiceView rentalTypeView, bedroomEntireView, bedroomView, bathroomEntireView, bathroomView;
    EditText priceInput;
    CheckBox unityCoatCheckBox;
    TextView dateText, leaseTermRangeText;
    RangeSeekBar rangeSeekBar;

    /**
     * The single model object every listener mutates; it is the value passed back, forward or into
     * the draft cache.
     */
    private RentalDetail rentalDetail;
    /**
     * Chosen date as "dd/MM/yyyy" text, null until bound from the model or picked. goToNextStep
     * treats an empty value as no date chosen.
     */
    private String dateString;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * Stays true until the first rental-type callback has run. While it is true, bedroom and
     * bathroom values loaded from the model are kept and restored. After that, any rental-type
     * change clears them.
     */
    private boolean selectionUntouched = true;

    /**
     * Launches this step for a result so the caller can receive the edited detail back;
     * requestCode is whatever the caller matches in its own onActivityResult.
     */
    public static void start(Activity activity, RentalDetail rentalDetail, int requestCode) {
        Intent intent = new Intent(activity, NewRentalSecondStepActivity.class);
        intent.putExtra("intent_key_rental_data", rentalDetail);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rental_second_step);
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        rentalTypeView = (PropertySingleChoiceView) findViewById(R.id.scv_rental_type);
        bedroomEntireView = (PropertySingleChoiceView) findViewById(R.id.scv_bedroom_entire);
        bedroomView = (PropertySingleChoiceView) findViewById(R.id.scv_bedroom);
        bathroomEntireView = (PropertySingleChoiceView) findViewById(R.id.scv_bathroom_entire);
        bathroomView = (PropertySingleChoiceView) findViewById(R.id.scv_bathroom);
        priceInput = (EditText) findViewById(R.id.edt_price);
        unityCoatCheckBox = (CheckBox) findViewById(R.id.cb_unity_coat);
        dateText = (TextView) findViewById(R.id.tv_date);
        leaseTermRangeText = (TextView) findViewById(R.id.tv_lease_term_range);
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.range_seek_bar);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.ll_date).setOnClickListener(this);
        findViewById(R.id.btn_next_step).setOnClickListener(this);
        findViewById(R.id.ll_unity_coat).setOnClickListener(this);

        // Without a detail there is nothing to edit. The early return keeps the listeners and the
        // bind step from dereferencing a null rentalDetail.
        loadRentalDetail(getIntent());
        if (rentalDetail == null) {
            finish();
            return;
        }
        // Listeners are installed before bindRentalData sets the stored values, so any callback
        // fired by those setters already has rentalDetail to write into.
        initChoiceViews();
        bindRentalData();
    }

    private void loadRentalDetail(Intent intent) {
        if (intent == null) {
            return;
        }
        rentalDetail = (RentalDetail) intent.getSerializableExtra("intent_key_rental_data");
    }

    private void initChoiceViews() {
        rentalTypeView.setSingleChoiceContent(
                new SingleChoice(getString(R.string.label_lease_type_entire_room), 1),
                new SingleChoice(getString(R.string.label_lease_type_private_room), 2),
                new SingleChoice(getString(R.string.label_lease_type_shared_room), 3));
        rentalTypeView.setOnChoiceItemListener(new PropertySingleChoiceView.OnChoiceItemListener() {
            @Override
            public void onChoiceSelected(int rentalType) {
                // A type change after the initial bind drops the previous bedroom and bathroom
                // values, because entire-unit counts and room types use different choice sets. The
                // later checks in goToNextStep then force the user to choose again.
                rentalDetail.setLeaseType(rentalType);
                if (!selectionUntouched) {
                    rentalDetail.setBedroom(null);
                    rentalDetail.setBathroom(null);
                }
                updateBedroomSection(rentalType);
                selectionUntouched = false;
            }
        });

        // For entire units the model stores the choice's display name, not its id: id 2 becomes
        // bedroom "1", id 5 becomes "4+". Restoring uses getIdByName to map that name back to an
        // id.
        bedroomEntireView.setSingleChoiceContent(
                new SingleChoice(getString(R.string.label_bedroom_type_studio), 1),
                new SingleChoice("1", 2),
                new SingleChoice("2", 3),
                new SingleChoice("3", 4),
                new SingleChoice("4+", 5));
        bedroomEntireView.setOnChoiceItemListener(new PropertySingleChoiceView.OnChoiceItemListener() {
            @Override
            public void onChoiceSelected(int numberOfBedrooms) {
                rentalDetail.setBedroom(bedroomEntireView.getNameById(numberOfBedrooms));
            }
        });
        bathroomEntireView.setSingleChoiceContent(
                new SingleChoice("1", 1),
                new SingleChoice("2", 2),
                new SingleChoice("3", 3),
                new SingleChoice("4+", 4));
        bathroomEntireView.setOnChoiceItemListener(new PropertySingleChoiceView.OnChoiceItemListener() {
            @Override
            public void onChoiceSelected(int numberOfBathrooms) {
                rentalDetail.setBathroom(bathroomEntireView.getNameById(numberOfBathrooms));
            }
        });
        // Room rentals store both the display name and the numeric type id. The id is what
        // updateBedroomSection uses to restore the selection.
        bedroomView.setSingleChoiceContent(
                new SingleChoice(getString(R.string.label_bedroom_type_master_room), 1),
                new SingleChoice(getString(R.string.label_bedroom_type_common_room), 2));
        bedroomView.setOnChoiceItemListener(new PropertySingleChoiceView.OnChoiceItemListener() {
            @Override
            public void onChoiceSelected(int numberOfBedrooms) {
                rentalDetail.setBedroom(bedroomView.getNameById(numberOfBedrooms));
                rentalDetail.setBedroomType(numberOfBedrooms);
            }
        });
        bathroomView.setSingleChoiceContent(
                new SingleChoice(getString(R.string.label_bathroom_type_private), 1),
                new SingleChoice(getString(R.string.label_bathroom_type_shared), 2));
        bathroomView.setOnChoiceItemListener(new PropertySingleChoiceView.OnChoiceItemListener() {
            @Override
            public void onChoiceSelected(int numberOfBathrooms) {
                rentalDetail.setBathroom(bathroomView.getNameById(numberOfBathrooms));
                rentalDetail.setBathroomType(numberOfBathrooms);
            }
        });
        rangeSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                updateLeaseTermText(min, max);
            }
        });
        rangeSeekBar.setDecorator(new RangeSeekBar.Decorator() {
            @Override
            public String getDecoratedText(float value) {
                // The bar's top value 24 reads as "24+". Only 0 and 1 use the singular month
                // label, so 1 shows as the singular form and 6 as the plural.
                String valueStr = value == 24 ? "24+" : String.valueOf((int) value);
                if (value == 0 || value == 1) {
                    return getString(R.string.label_month, valueStr);
                } else {
                    return getString(R.string.label_months, valueStr);
                }
            }
        });
        unityCoatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model holds the utility flag as 1 or 0. bindRentalData reads it back with a
                // comparison to 1.
                rentalDetail.setUtility(isChecked ? 1 : 0);
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The keyboard is hidden when a single scroll event moves the view by more
                // than 20 px.
                if (Math.abs(scrollY - oldScrollY) > 20) {
                    CommonUtils.hideKeyboard(NewRentalSecondStepActivity.this);
                }
            }
        });
    }

    private void bindRentalData() {
        // A listing with no lease type defaults to id 1, the entire-unit choice.
        rentalTypeView.setSelectedId(rentalDetail.getLeaseType() == null ? 1 : rentalDetail.getLeaseType());
        if (rentalDetail.getLeaseTermMin() != null && rentalDetail.getLeaseTermMax() != null) {
            // The saved range is restored only when both ends exist. Otherwise the bar falls back
            // to setValue(6).
            rangeSeekBar.setCurrentRange(rentalDetail.getLeaseTermMin(), rentalDetail.getLeaseTermMax());
        } else {
            rangeSeekBar.setValue(6);
        }
        // Updates the label and also writes the bar's current range back into the model, so a
        // default range is stored even if the user never moves the bar.
        updateLeaseTermText(rangeSeekBar.getCurrentRange()[0], rangeSeekBar.getCurrentRange()[1]);
        if (rentalDetail.getPrice() != null) {
            // valueOf keeps the decimal form the user typed instead of the exact binary expansion
            priceInput.setText(BigDecimal.valueOf(rentalDetail.getPrice()).stripTrailingZeros().toPlainString());
            // Puts the cursor after the restored text instead of at its start.
            priceInput.setSelection(priceInput.getText().length());
        }
        if (rentalDetail.getUtility() != null) {
            unityCoatCheckBox.setChecked(rentalDetail.getUtility() == 1);
        }
        if (rentalDetail.getAvailableDate() != null) {
            dateString = dateFormat.format(new Date(rentalDetail.getAvailableDate()));
            dateText.setText(dateString);
        }
        // Drops focus from the price field after binding so the screen does not open with the
        // price being edited.
        priceInput.clearFocus();
    }

    /**
     * Swaps between the count choices (entire unit, type 1) and the room-type choices (any other
     * type). When the flag is still set it restores the model's values. After that it reapplies
     * each visible view's own current selection.
     */
    private void updateBedroomSection(int rentalType) {
        if (rentalType == 1 /* entire */) {
            bedroomEntireView.setVisibility(View.VISIBLE);
            bathroomEntireView.setVisibility(View.VISIBLE);
            bedroomView.setVisibility(View.GONE);
            bathroomView.setVisibility(View.GONE);
            if (selectionUntouched) {
                bedroomEntireView.setSelectedId(bedroomEntireView.getIdByName(rentalDetail.getBedroom()));
                bathroomEntireView.setSelectedId(bathroomEntireView.getIdByName(rentalDetail.getBathroom()));
            } else {
                bedroomEntireView.setSelectedId(bedroomEntireView.getSelectedId());
                bathroomEntireView.setSelectedId(bathroomEntireView.getSelectedId());
            }
        } else {
            bedroomEntireView.setVisibility(View.GONE);
            bathroomEntireView.setVisibility(View.GONE);
            bedroomView.setVisibility(View.VISIBLE);
            bathroomView.setVisibility(View.VISIBLE);
            if (selectionUntouched) {
                bedroomView.setSelectedId(rentalDetail.getBedroomType());
                bathroomView.setSelectedId(rentalDetail.getBathroomType());
            } else {
                bedroomView.setSelectedId(bedroomView.getSelectedId());
                bathroomView.setSelectedId(bathroomView.getSelectedId());
            }
        }
    }

    /**
     * Truncates the float bar values to whole months and stores them as the lease term. For
     * example, 3.0 and 24.0 store min 3 and max 24, and the label gets "3" and "24+".
     */
    private void updateLeaseTermText(float start, float end) {
        int intStart = (int) start;
        int intEnd = (int) end;
        rentalDetail.setLeaseTermMin(intStart);
        rentalDetail.setLeaseTermMax(intEnd);
        String month1 = String.valueOf(intStart);
        String month2 = String.valueOf(intEnd);
        if (end == 24) {
            month2 = "24+";
        }
        leaseTermRangeText.setText(getString(R.string.label_lease_term_range, month1, month2));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                goToNextStep();
                break;

            case R.id.iv_back:
                // Back keeps whatever price text parses, even though it skips validation, so the
                // previous step receives the partly filled detail.
                savePriceInput();
                Intent intent = new Intent();
                intent.putExtra("intent_key_rental_data", rentalDetail);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;

            case R.id.iv_close:
                // The result is set before finish so the caller sees the cancel. Only a new
                // listing (null id) is saved as a draft, and its price text is stored first.
                setResult(Activity.RESULT_CANCELED);
                if (rentalDetail.getId() == null) {
                    savePriceInput();
                    DraftCache.saveRentalDraft(this, rentalDetail);
                }
                finish();
                break;

            case R.id.ll_date:
                showDatePicker();
                break;

            case R.id.ll_unity_coat:
                // The whole row toggles the checkbox, and the change listener then updates the
                // utility flag in the model.
                unityCoatCheckBox.setChecked(!unityCoatCheckBox.isChecked());
                break;
        }
    }

    /**
     * Empty or unparsable text leaves the model's previous price untouched. The
     * NumberFormatException is only printed.
     */
    private void savePriceInput() {
        String priceStr = priceInput.getText().toString().trim();
        if (!TextUtils.isEmpty(priceStr)) {
            try {
                rentalDetail.setPrice(Double.valueOf(priceStr));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks run in a fixed order: bedroom, bathroom, empty price, missing date, then price
     * parsing. The first failure shows a snackbar and stops. The messages ask for a number for
     * entire units and a type for other lease types.
     */
    private void goToNextStep() {
        if (rentalDetail.getBedroom() == null) {
            if (rentalDetail.getLeaseType() == 1) {
                CommonUtils.showSnackbar(this, parentLayout, R.drawable.nb_warning_toast,
                        getString(R.string.msg_please_choose_the_number_of, getString(R.string.label_bedrooms)), 2);
            } else {
                CommonUtils.showSnackbar(this, parentLayout,R.drawable.nb_warning_toast,
                        getString(R.string.msg_please_choose_the_type_of, getString(R.string.label_bedrooms)), 2);
            }
            return;
        }
        if (rentalDetail.getBathroom() == null) {
            if (rentalDetail.getLeaseType() == 1) {
                CommonUtils.showSnackbar(this, parentLayout,R.drawable.nb_warning_toast,
                        getString(R.string.msg_please_choose_the_number_of, getString(R.string.label_bathrooms)), 2);
            } else {
                CommonUtils.showSnackbar(this, parentLayout,R.drawable.nb_warning_toast,
                        getString(R.string.msg_please_choose_the_type_of, getString(R.string.label_bathrooms)), 2);
            }
            return;
        }
        String priceStr = priceInput.getText().toString().trim();
        if (TextUtils.isEmpty(priceStr)) {
            CommonUtils.showSnackbar(this, parentLayout, R.drawable.nb_warning_toast,
                    getString(R.string.msg_please_fill_in_blank_field, getString(R.string.label_price)), 2);
            return;
        }
        if (TextUtils.isEmpty(dateString)) {
            CommonUtils.showSnackbar(this, parentLayout,R.drawable.nb_warning_toast,
                    getString(R.string.msg_please_choose_available_date), 2);
            return;
        }
        // Text that is present but not a number gets the same blank-field message as empty text.
        try {
            rentalDetail.setPrice(Double.valueOf(priceStr));
        } catch (NumberFormatException e) {
            CommonUtils.showSnackbar(this, parentLayout, R.drawable.nb_warning_toast,
                    getString(R.string.msg_please_fill_in_blank_field, getString(R.string.label_price)), 2);
            return;
        }
        // If parsing the date string throws, the value stays 0L and that is what gets stored as
        // the available date.
        long dateLong = 0L;
        try {
            dateLong = dateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        rentalDetail.setAvailableDate(dateLong);
        // The third step reports back through onActivityResult using REQUEST_STEP_THREE.
        NewRentalThirdStepActivity.start(this, rentalDetail, REQUEST_STEP_THREE);
    }

    private void showDatePicker() {
        // With no date chosen the picker opens on today. Otherwise the stored "dd/MM/yyyy" text is
        // split into day, month and year, and the month is lowered by one because Calendar months
        // start at zero.
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(dateString)) {
            String[] items = dateString.split("/");
            int year = Integer.valueOf(items[2]);
            int month = Integer.valueOf(items[1]);
            int day = Integer.valueOf(items[0]);
            calendar.set(year, month - 1, day);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are also zero-based, so one is added back. Month and day are
                // padded to two digits: month index 2 and day 5 produce "05/03/" followed by the
                // year, matching dateFormat.
                String monthStr = String.valueOf(month + 1);
                String dayStr = String.valueOf(dayOfMonth);
                if (monthStr.length() == 1) {
                    monthStr = "0" + monthStr;
                }
                if (dayStr.length() == 1) {
                    dayStr = "0" + dayStr;
                }
                dateString = dayStr + "/" + monthStr + "/" + year;
                dateText.setText(dateString);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        DatePicker dp = datePickerDialog.getDatePicker();
        if (dp != null) {
            // Hides the calendar grid so only the spinner-style picker remains.
            dp.setCalendarViewShown(false);
        }
        datePickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case REQUEST_STEP_THREE:
                if (resultCode == RESULT_OK && data != null) {
                    // The third step's edits replace the local model, so going forward again or
                    // back from here carries them along.
                    rentalDetail = (RentalDetail) data.getSerializableExtra("intent_key_rental_data");
                }
                // Android also reports RESULT_CANCELED when the child finishes without setting a
                // result. In every cancelled case this step closes as well.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
        }
    }
}
