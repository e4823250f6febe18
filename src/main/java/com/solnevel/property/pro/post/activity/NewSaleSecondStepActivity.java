/*
 * Second step of the sale form. It takes the SaleDetail from its intent and closes at once if
 * there is none. Bedroom, bathroom, tenure and furnishing choices write straight into the sale
 * through their listeners. Size and price text is copied over only on back, close or next, and the
 * TOP year comes from a year-only picker. Back returns RESULT_OK with the sale to the first step,
 * and close returns RESULT_CANCELED, which makes that step close too. Next checks every field and
 * starts the third step with request code 777. A cancel from the third step closes this screen in
 * turn.
 */
package com.solnevel.property.pro.post.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.solnevel.android.util.TypefaceProvider;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.model.SaleDetail;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.post.draft.DraftCache;
import com.solnevel.property.pro.post.model.SingleChoice;
import com.solnevel.property.pro.post.view.PropertySingleChoiceView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewSaleSecondStepActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout rootLayout;
    NestedScrollView scrollView;
    PropertySingleChoiceView bedroomView;
    PropertySingleChoiceView bathroomView;
    PropertySingleChoiceView tenureView;
    EditText sizeEdit;
    EditText priceEdit;
    TextView topText;
    PropertySingleChoiceView furnishingView;

    /**
     * Built on first use by createYearPicker and reused after that.
     */
    private TimePickerView yearPicker;

    /**
     * Never null once onCreate gets past its check, which is why later methods use it without null
     * checks.
     */
    private SaleDetail saleDetail;

    public static void startForResult(Activity activity, SaleDetail sale, int requestCode) {
        Intent starter = new Intent(activity, NewSaleSecondStepActivity.class);
        starter.putExtra("intent_key_sale_data", sale);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sale_second_step);
        rootLayout = findViewById(R.id.parent);
        scrollView = findViewById(R.id.scroll_view);
        bedroomView = findViewById(R.id.scv_bedroom);
        bathroomView = findViewById(R.id.scv_bathroom);
        tenureView = findViewById(R.id.scv_tenure);
        sizeEdit = findViewById(R.id.edt_sizes);
        priceEdit = findViewById(R.id.edt_price);
        topText = findViewById(R.id.tv_top);
        furnishingView = findViewById(R.id.scv_furnishing);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.ll_top).setOnClickListener(this);
        findViewById(R.id.btn_next_step).setOnClickListener(this);

        readIntent(getIntent());
        // Returning here stops setupChoices and showSale from running on a null sale.
        if (saleDetail == null) {
            finish();
            return;
        }
        setupChoices();
        showSale();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            saleDetail = (SaleDetail) intent.getSerializableExtra("intent_key_sale_data");
        }
    }

    private void setupChoices() {
        // Bedroom ids are one above their labels: studio is 1, "1" is 2, and so on up to "4+" as
        // 5. Bathroom ids match their labels.
        bedroomView.setSingleChoiceContent(
                new SingleChoice(getString(R.string.label_bedroom_type_studio), 1),
                new SingleChoice("1", 2),
                new SingleChoice("2", 3),
                new SingleChoice("3", 4),
                new SingleChoice("4+", 5)
                );
        bedroomView.setOnChoiceItemListener(new PropertySingleChoiceView.OnChoiceItemListener() {
            @Override
            public void onChoiceSelected(int id) {
                saleDetail.setBedroomType(id);
            }
        });
        bathroomView.setSingleChoiceContent(
                new SingleChoice("1", 1),
                new SingleChoice("2", 2),
                new SingleChoice("3", 3),
                new SingleChoice("4+", 4)
        );
        bathroomView.setOnChoiceItemListener(new PropertySingleChoiceView.OnChoiceItemListener() {
            @Override
            public void onChoiceSelected(int id) {
                saleDetail.setBathroomType(id);
            }
        });
        // The tenure ids are 1, 2, 4 and 5; id 3 is not offered.
        tenureView.setSingleChoiceContent(
                new SingleChoice(getString(R.string.label_tenure_sixty_years), 1),
                new SingleChoice(getString(R.string.label_tenure_ninety_nine_years), 2),
                new SingleChoice(getString(R.string.label_tenure_nine_hundred_and_ninety_nine), 4),
                new SingleChoice(getString(R.string.label_tenure_freehold), 5)
        );
        tenureView.setOnChoiceItemListener(new PropertySingleChoiceView.OnChoiceItemListener() {
            @Override
            public void onChoiceSelected(int id) {
                saleDetail.setTenure(id);
            }
        });
        furnishingView.setSingleChoiceContent(
                new SingleChoice(getString(R.string.label_furnished_type_fully), 1),
                new SingleChoice(getString(R.string.label_furnished_type_partially), 2),
                new SingleChoice(getString(R.string.label_furnished_type_unfurnished), 3)
        );
        furnishingView.setOnChoiceItemListener(new PropertySingleChoiceView.OnChoiceItemListener() {
            @Override
            public void onChoiceSelected(int id) {
                saleDetail.setFurnishedType(id);
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (Math.abs(scrollY - oldScrollY) > 20)
                    CommonUtils.hideKeyboard(NewSaleSecondStepActivity.this);
            }
        });
    }

    private void showSale() {
        // Choices that are not set yet are left unselected.
        if (saleDetail.getBedroomType() != null) {
            bedroomView.setSelectedId(saleDetail.getBedroomType());
        }
        if (saleDetail.getBathroomType() != null) {
            bathroomView.setSelectedId(saleDetail.getBathroomType());
        }
        if (saleDetail.getTenure() != null) {
            tenureView.setSelectedId(saleDetail.getTenure());
        }
        if (saleDetail.getFurnishedType() != null) {
            furnishingView.setSelectedId(saleDetail.getFurnishedType());
        }

        // A TOP of 0 is treated as unset and not shown.
        if (saleDetail.getTop() != null && saleDetail.getTop() != 0) {
            topText.setText(String.valueOf(saleDetail.getTop()));
        }
        if (saleDetail.getFloorArea() != null) {
            // Values print in their shortest decimal form without trailing zeros, so 1200.0 shows
            // "1200" and 1250.5 shows "1250.5".
            sizeEdit.setText(BigDecimal.valueOf(saleDetail.getFloorArea()).stripTrailingZeros().toPlainString());
            sizeEdit.setSelection(sizeEdit.getText().length());
        }
        Double price = saleDetail.getPrice();
        if (price != null) {
            // Formatted like the size, so 350000.0 shows "350000".
            priceEdit.setText(BigDecimal.valueOf(price).stripTrailingZeros().toPlainString());
            priceEdit.setSelection(priceEdit.getText().length());
        }

        // Clears focus after restoring so no field starts out focused.
        sizeEdit.clearFocus();
        priceEdit.clearFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The result is set before finish. The first step closes itself when it sees
                // RESULT_CANCELED, so close here closes both steps.
                setResult(RESULT_CANCELED);
                // keep a draft on close when the sale has no id yet
                if (saleDetail.getDetailId() == null) {
                    applyInputs();
                    DraftCache.saveSaleDraft(this, saleDetail);
                }
                finish();
                break;
            case R.id.iv_back:
                // Typed size and price are copied onto the sale before it is returned, so going
                // back to the first step keeps them.
                applyInputs();
                Intent intent = new Intent();
                intent.putExtra("intent_key_sale_data", saleDetail);
                setResult(RESULT_OK, intent); // back to first step
                finish();
                break;
            case R.id.ll_top:
                showYearPicker();
                break;
            case R.id.btn_next_step:
                goNext();
                break;
        }
    }

    // apply whatever is typed so far onto the sale
    private void applyInputs() {
        String size = sizeEdit.getText().toString().trim();
        String price = priceEdit.getText().toString().trim();
        // Text that does not parse, including empty text, leaves the stored value unchanged.
        Double sizeValue = parseOrNull(size);
        if (sizeValue != null) {
            saleDetail.setFloorArea(sizeValue);
        }
        Double priceValue = parseOrNull(price);
        if (priceValue != null) {
            saleDetail.setPrice(priceValue);
        }
    }

    /**
     * Double.valueOf throws NumberFormatException for "" or "1,200", which this turns into null.
     * "1200" gives 1200.0.
     */
    private static Double parseOrNull(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void goNext() {
        // The order of checks decides which message appears first. Size and price are only checked
        // for holding a number here.
        if (saleDetail.getBedroomType() == null) {
            CommonUtils.showSnackbar(this, rootLayout, R.drawable.nb_warning_toast,
                    getString(R.string.msg_please_choose_the_number_of, getString(R.string.label_bedrooms)), 2);
            return;
        }
        if (saleDetail.getBathroomType() == null) {
            CommonUtils.showSnackbar(this, rootLayout, R.drawable.nb_warning_toast,
                    getString(R.string.msg_please_choose_the_number_of, getString(R.string.label_bathrooms)), 2);
            return;
        }
        if (saleDetail.getTenure() == null) {
            CommonUtils.showSnackbar(this, rootLayout, R.drawable.nb_warning_toast,
                    getString(R.string.msg_please_fill_in_blank_field, getString(R.string.label_tenure)), 2);
            return;
        }
        String size = sizeEdit.getText().toString().trim();
        if (parseOrNull(size) == null) {
            CommonUtils.showSnackbar(this, rootLayout, R.drawable.nb_warning_toast,
                    getString(R.string.msg_please_fill_in_blank_field, getString(R.string.label_size)), 2);
            return;
        }
        String price = priceEdit.getText().toString().trim();
        if (parseOrNull(price) == null) {
            CommonUtils.showSnackbar(this, rootLayout, R.drawable.nb_warning_toast,
                    getString(R.string.msg_please_fill_in_blank_field, getString(R.string.label_price)), 2);
            return;
        }
        if (saleDetail.getTop() == null) {
            CommonUtils.showSnackbar(this, rootLayout, R.drawable.nb_warning_toast,
                    getString(R.string.msg_please_fill_in_blank_field, getString(R.string.label_top)), 2);
            return;
        }
        if (saleDetail.getFurnishedType() == null) {
            CommonUtils.showSnackbar(this, rootLayout, R.drawable.nb_warning_toast,
                    getString(R.string.msg_please_choose_the_type_of, getString(R.string.label_furnishings)), 2);
            return;
        }

        // These parses succeed because the same strings passed parseOrNull above. The floor area
        // unit is always set to "sqft".
        saleDetail.setFloorArea(Double.valueOf(size));
        saleDetail.setFloorAreaUnit("sqft");
        saleDetail.setPrice(Double.valueOf(price));

        // The third step's answer arrives in onActivityResult under request code 777.
        NewSaleThirdStepActivity.start(this, saleDetail, 777);
    }

    private void showYearPicker() {
        if (yearPicker == null) {
            createYearPicker();
        }
        // With no TOP the picker opens at today's date. With a TOP of 2015 it opens at 1 January
        // 2015, since Calendar month 0 is January.
        Calendar top = Calendar.getInstance();
        if (saleDetail.getTop() != null && saleDetail.getTop() > 0) {
            top.set(saleDetail.getTop(), 0, 1);
        }
        yearPicker.setDate(top);
        yearPicker.show();
    }

    private void createYearPicker() {
        Calendar startDate = Calendar.getInstance();
        // Years from 1900 to 2050 can be picked.
        startDate.set(1900, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2050, 0, 1);

        yearPicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void onTimeSelect(Date date, View v) {
                // The picked date is formatted as a four-digit year and parsed back into the TOP.
                // A date in 2019 gives "2019", which becomes 2019.
                topText.setText(new SimpleDateFormat("yyyy").format(date));
                saleDetail.setTop(Integer.valueOf(topText.getText().toString()));
            }
        })
                .setType(new boolean[]{true, false, false, false, false, false})
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(ContextCompat.getColor(this, R.color.nr_text_tertiary))
                .setRangDate(startDate, endDate)
                .setContentSize(20)
                .setLayoutRes(R.layout.layout_pickerview_date, new CustomListener() {
                    @Override
                    public void customLayout(View view) {
                        TextView done = view.findViewById(R.id.btn_done);
                        TextView cancel = view.findViewById(R.id.btn_cancel);
                        done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Done passes the wheel's date to onTimeSelect through returnData.
                                // Cancel only dismisses, so the TOP stays unchanged.
                                yearPicker.returnData();
                                yearPicker.dismiss();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                yearPicker.dismiss();
                            }
                        });
                        // Gives the year wheel the primary text colour and the regular typeface,
                        // when one is available.
                        WheelView year = view.findViewById(R.id.year);
                        year.setTextColorCenter(ContextCompat.getColor(NewSaleSecondStepActivity.this, R.color.nr_text_primary));
                        Typeface typeface = TypefaceProvider.getRegularTypeface(NewSaleSecondStepActivity.this);
                        if (typeface != null) {
                            year.setTypeface(typeface);
                        }
                    }
                }).build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 777) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The third step returns its edited copy of the sale, which replaces this one.
                saleDetail = (SaleDetail) data.getSerializableExtra("intent_key_sale_data");
            }
            // A cancel from the third step closes this step as well, and this step's
            // RESULT_CANCELED then closes the first step.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }
}
