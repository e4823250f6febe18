/*
 * Builds a two-page login screen for subclasses and routes its clicks to their abstract hooks.
 * onCreate inflates the shared layout, and initViews creates the first page (country picker and
 * phone field) and the second page (one more input), both from the same common page layout, inside
 * a ViewSwitcher. initViews then calls onFieldsReady and onFirstPageShown. The screen holds one
 * keyboard-visible flag: a global layout listener sets it, and when the keyboard closes it resets
 * both inputs and clears their focus. The getters read the inputs, so they need initViews to have
 * run.
 */
package com.solnevel.android.usercenter.login.activity;

import android.content.Intent;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solnevel.android.restfulapi.usercenter.model.login.Country;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.android.usercenter.login.view.CountryCodeItemView;
import com.solnevel.android.usercenter.login.view.InputEditText;
import com.solnevel.living.base.utils.CommonUtils;

/**
 * Subclasses supply the next/back behaviour and page-setup hooks; this class only wires views and
 * forwards clicks.
 */
public abstract class BaseLoginCommonActivity extends FinishOnBroadcastActivity implements
        View.OnClickListener {

    protected ConstraintLayout rootLayout;

    protected Toolbar toolbar;

    protected TextView titleText;

    protected ViewSwitcher viewSwitcher;

    protected View firstPage;

    protected View secondPage;

    protected CountryCodeItemView countryCodeView;

    protected InputEditText phoneInput;

    protected TextView nextButton;

    protected TextView rightActionText;

    protected InputEditText secondInput;

    protected TextView secondNextButton;

    protected TextView secondRightText;

    /**
     * True while the last layout pass found the keyboard open; it lets the listener reset the
     * inputs once per close instead of on every layout.
     */
    private boolean keyboardVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_login_common);
        // Every view field is assigned in initViews, so subclasses must not touch them before
        // super.onCreate returns.
        initViews();
    }

    public abstract void onNextClicked();

    public abstract void onBackClicked();

    protected void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        // Touching empty space on the root hides the keyboard and drops focus from both inputs;
        // returning false leaves the touch unconsumed so other handling still runs.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(BaseLoginCommonActivity.this);
                phoneInput.clearFocus();
                secondInput.clearFocus();
                return false;
            }
        });
        toolbar = findViewById(R.id.nuc_login_common_toolbar);
        toolbar.setNavIcon(ContextCompat.getDrawable(this, R.drawable.nr_ic_close));

        titleText = findViewById(R.id.nuc_login_common_title);

        firstPage = getLayoutInflater().inflate(R.layout.nuc_view_login_common, null, false);
        countryCodeView = LoginHelper.findCountryItem(firstPage);
        // isAuthenticated is inherited; when it is set, the country row hides its arrow.
        if (isAuthenticated) {
            countryCodeView.hideArrow();
        }
        phoneInput = LoginHelper.findEditTextOne(firstPage, 1);
        nextButton = LoginHelper.findNextText(firstPage);
        nextButton.setText(getResources().getString(R.string.nuc_next));
        nextButton.setOnClickListener(this);

        // The second page is a separate inflation of the same layout, so its views are found on
        // secondPage and not confused with the first page's.
        secondPage = getLayoutInflater().inflate(R.layout.nuc_view_login_common, null, false);
        secondInput = LoginHelper.findEditTextOne(secondPage, 4);
        secondNextButton = (TextView) secondPage.findViewById(R.id.login_view_common_next);
        secondNextButton.setText(getResources().getString(R.string.nuc_next));
        secondNextButton.setOnClickListener(this);
        viewSwitcher = LoginHelper.setupViewSwitcher(this, firstPage, secondPage, R.id.nuc_login_common_view_switcher);

        rightActionText = LoginHelper.findLeftText(firstPage);
        rightActionText.setOnClickListener(this);

        secondRightText = LoginHelper.findLeftText(secondPage);
        secondRightText.setOnClickListener(this);

        // Both hooks run only after every field above is assigned, so subclasses can safely use
        // them here.
        onFieldsReady();

        onFirstPageShown();

        // place the view switcher 32dp below the title
        ConstraintSet constraintSet = new ConstraintSet();
        // The set starts as a clone of the current root constraints, so only the switcher's top
        // edge changes when it is applied.
        constraintSet.clone(rootLayout);
        constraintSet.connect(viewSwitcher.getId(), ConstraintSet.TOP, titleText.getId(), ConstraintSet.BOTTOM, DisplayUtil.dpToPx(this, 32f));
        constraintSet.applyTo(rootLayout);
        listenKeyboardVisibility();
    }

    public abstract void onFieldsReady();

    /**
     * Setup a global layout listener that manages the keyboard logics
     */
    public void listenKeyboardVisibility() {
        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Root height minus content height is the space the window has given up;
                        // above 100 pixels it is treated as the soft keyboard being shown.
                        int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();
                        if (heightDiff > 100) {
                            keyboardVisible = true;
                        } else if (keyboardVisible) {
                            if (phoneInput != null) {
                                phoneInput.setState(0);
                                phoneInput.clearFocus();
                            }
                            if (secondInput != null) {
                                secondInput.setState(0);
                                secondInput.clearFocus();
                            }
                            keyboardVisible = false;
                        }
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        CommonUtils.hideKeyboard(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 is handled; the keyboard is toggled and phone focus is posted so
        // it happens after the returned screen lays out.
        if (requestCode == 111) {
            CommonUtils.toggleKeyboard(BaseLoginCommonActivity.this);
            if (phoneInput != null) {
                phoneInput.post(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.focusEditText();
                    }
                });
            }
            if (resultCode == RESULT_OK) {
                Country country = (Country) data
                        .getSerializableExtra("response_intent_key_country");
                // The picked country is stored even when null; the name and telephone code are
                // shown only for a non-null country.
                countryCodeView.setCountry(country);
                if (country != null) {
                    countryCodeView.showCountryCode(
                            country.getName(),
                            country.getTelCode());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_view_common_next) {
            onNextClicked();
        } else if (id == R.id.login_view_common_left_text) {
            onBackClicked();
            // With its two pages, the ViewSwitcher's showNext swaps to the other page and wraps
            // around.
            viewSwitcher.showNext();
            onFirstPageShown();
        } else if (id == R.id.otp_option_left_text) {
            onBackClicked();
            viewSwitcher.showNext();
            onFirstPageShown();
        }
    }

    public abstract void onFirstPageShown();

    public String getPhoneText() {
        return phoneInput.getText();
    }

    public String getCountryAndPhone() {
        // Joins the country data and the phone text with a "|" separator.
        return countryCodeView.getCountryData() + "|" + phoneInput.getText();
    }

    public Integer getCountryCodeId() {
        return countryCodeView.getCountryCodeId();
    }

    public String getSecondInputText() {
        return secondInput.getText();
    }

    public boolean isFirstPageShown() {
        // Compares view identity with firstPage to tell which of the two pages is on screen.
        return viewSwitcher.getCurrentView() == firstPage;
    }
}
