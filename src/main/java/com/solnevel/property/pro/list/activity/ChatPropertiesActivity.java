/*
 * Shows an agent's property list in one of four categories, chosen from a drop-down popup, plus a
 * search button that opens PropertySearchActivity for a result. onCreate binds the header views,
 * shows the list fragment for the current propertyType, builds the popup and then requests
 * per-category counts that fill labels inside that popup. Picking a popup row updates the header
 * text, swaps the shown fragment and closes the popup; an OK search result with data is handed
 * back and the screen finishes. The propertyType field is written by showFragment and read when
 * search is launched, so search always opens for the category on screen.
 */
package com.solnevel.property.pro.list.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.model.CountInfo;
import com.solnevel.property.pro.list.api.ListApi;
import com.solnevel.property.pro.list.fragment.PropertyListFragment;
import com.solnevel.property.pro.list.model.AgentListCount;
import com.solnevel.property.pro.main.helper.CommonUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChatPropertiesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * With FLAG_ACTIVITY_FORWARD_RESULT, whatever activity was waiting for a result from the
     * calling activity receives this screen's result instead, which is why the setResult call in
     * onActivityResult reaches past the caller.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ChatPropertiesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
        LoginHelper.applyEnterTransition(activity);
    }


    private ImageView closeButton;
    private ImageView searchButton;

    private LinearLayout choiceLayout;
    private TextView choiceText;
    private ImageView choiceArrow;
    /**
     * Dimming overlay that is made visible while the category popup is open and hidden again in
     * dismissChoicePopup.
     */
    private FrameLayout shadowLayout;


    /**
     * These four count labels live inside the popup's inflated layout, not the activity layout, so
     * they stay null until initChoicePopup runs.
     */
    private TextView residentialRentalCount;
    private TextView residentialSaleCount;
    private TextView commercialRentalCount;
    private TextView commercialSaleCount;

    /**
     * One list fragment per category, each created on first selection and then reused, so
     * switching back keeps the same instance.
     */
    private PropertyListFragment residentialRentalFragment;
    private PropertyListFragment residentialSaleFragment;
    private PropertyListFragment commercialRentalFragment;
    private PropertyListFragment commercialSaleFragment;

    /**
     * Built once by initChoicePopup and reused for every open of the drop-down.
     */
    private PopupWindow choicePopup;

    // 1 residential rental, 2 residential sale, 3 commercial rental, 4 commercial sale
    private int propertyType = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_properties_list);

        closeButton = (ImageView) findViewById(R.id.chat_properties_close);
        searchButton = (ImageView) findViewById(R.id.chat_properties_search);
        choiceLayout = (LinearLayout) findViewById(R.id.ll_choice);
        choiceText = (TextView) findViewById(R.id.tv_choice);
        choiceArrow = (ImageView) findViewById(R.id.iv_choice_arrow);
        shadowLayout = (FrameLayout) findViewById(R.id.fl_shadow);

        choiceLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);


        // The initial category is shown before the popup exists; showFragment does not touch the
        // popup.
        showFragment(propertyType);
        initChoicePopup();

        // Must come after initChoicePopup, because the count callback writes into the popup's
        // labels and would hit null fields otherwise.
        loadAgentCount();
    }


    @Override
    public void finish() {
        super.finish();
        LoginHelper.applyCloseTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 333: result of the property search screen, passed back to the caller
        if (RESULT_OK == resultCode && requestCode == 333) {
            // An OK result without data leaves this screen open and forwards nothing.
            if (data != null) {
                // Because of the forward-result flag set in start, this result goes to whoever was
                // waiting on the activity that launched this screen.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.chat_properties_close:
                finish();
                break;

            case R.id.chat_properties_search:
                PropertySearchActivity.startForResult(this, propertyType, 333);
                break;

            case R.id.ll_choice:

                // The popup hangs directly under the header choice row; arrow rotation 0 marks the
                // open state and 180 (set in dismissChoicePopup) the closed state.
                choicePopup.showAsDropDown(choiceLayout);

                shadowLayout.setVisibility(View.VISIBLE);
                choiceArrow.setRotation(0f);

                break;

            case R.id.rl_residential_rental:
                choiceText.setText(getString(R.string.label_residential_rental));
                // Each row passes its category code (1 to 4) to showFragment, and the code must
                // match the label set on the line before so header and list agree.
                showFragment(1);
                dismissChoicePopup();
                break;

            case R.id.rl_residential_sale:
                choiceText.setText(getString(R.string.label_residential_sale));
                showFragment(2);
                dismissChoicePopup();
                break;

            case R.id.rl_commercial_rental:
                choiceText.setText(getString(R.string.label_commercial_rental));
                showFragment(3);
                dismissChoicePopup();
                break;

            case R.id.rl_commercial_sale:
                choiceText.setText(getString(R.string.label_commercial_sale));
                showFragment(4);
                dismissChoicePopup();
                break;

            default:
                break;

        }

    }

    private void initChoicePopup() {

        // The null check makes repeated calls harmless: the view is inflated and the click
        // listeners attached only once.
        if (choicePopup == null) {
            View customView = LayoutInflater.from(this).inflate(R.layout.layout_list_header_choice, null);
            customView.findViewById(R.id.rl_residential_rental).setOnClickListener(this);
            customView.findViewById(R.id.rl_residential_sale).setOnClickListener(this);
            customView.findViewById(R.id.rl_commercial_rental).setOnClickListener(this);
            customView.findViewById(R.id.rl_commercial_sale).setOnClickListener(this);

            residentialRentalCount = (TextView) customView.findViewById(R.id.tv_residential_rental_count);
            residentialSaleCount = (TextView) customView.findViewById(R.id.tv_residential_sale_count);
            commercialRentalCount = (TextView) customView.findViewById(R.id.tv_commercial_rental_count);
            commercialSaleCount = (TextView) customView.findViewById(R.id.tv_commercial_sale_count);
            // Full screen width, with height taken from the inflated rows.
            choicePopup = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A focusable popup takes key and touch focus while it is shown, so it is closed by
            // the system as well as by row clicks; both paths end in the dismiss listener.
            choicePopup.setFocusable(true);
            choicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Routing every close through dismissChoicePopup keeps overlay and arrow in
                    // step; by the time this listener runs the popup is no longer showing, so the
                    // isShowing guard stops it from dismissing again.
                    dismissChoicePopup();
                }
            });
        }

    }

    /**
     * Fetches listing counts on an IO thread and applies them on the main thread; the subscription
     * is handed to unSubscribeOnDestroy.
     */
    private void loadAgentCount() {
        unSubscribeOnDestroy(ApiClient.create(ListApi.class)
                .getAgentCountInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onCountLoaded((AgentListCount) o);
                    }

                    public void onCountLoaded(AgentListCount model) {
                        // A null response leaves all four labels as inflated.
                        if (model != null) {

                            // A missing section leaves its two labels untouched, whereas a section
                            // with a missing rental or sale entry hides that one label.
                            if (model.getResidential() != null) {
                                CountInfo rentalCount = model.getResidential().getRental();
                                if (rentalCount != null) {
                                    residentialRentalCount.setVisibility(View.VISIBLE);
                                    // A null published count shows "0"; for example a count of 12
                                    // is shown as "12".
                                    residentialRentalCount.setText(rentalCount.getPublishedCount() == null ? "0" : String.valueOf(rentalCount.getPublishedCount()));
                                } else {
                                    residentialRentalCount.setVisibility(View.GONE);
                                }

                                CountInfo saleCount = model.getResidential().getSale();
                                if (saleCount != null) {
                                    residentialSaleCount.setVisibility(View.VISIBLE);
                                    residentialSaleCount.setText(saleCount.getPublishedCount() == null ? "0" : String.valueOf(saleCount.getPublishedCount()));
                                } else {
                                    residentialSaleCount.setVisibility(View.GONE);
                                }
                            }

                            if (model.getCommercial() != null) {
                                CountInfo rentalCount = model.getCommercial().getRental();
                                if (rentalCount != null) {
                                    commercialRentalCount.setVisibility(View.VISIBLE);
                                    commercialRentalCount.setText(rentalCount.getPublishedCount() == null ? "0" : String.valueOf(rentalCount.getPublishedCount()));
                                } else {
                                    commercialRentalCount.setVisibility(View.GONE);
                                }

                                CountInfo saleCount = model.getCommercial().getSale();
                                if (saleCount != null) {
                                    commercialSaleCount.setVisibility(View.VISIBLE);
                                    commercialSaleCount.setText(saleCount.getPublishedCount() == null ? "0" : String.valueOf(saleCount.getPublishedCount()));
                                } else {
                                    commercialSaleCount.setVisibility(View.GONE);
                                }
                            }

                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onCountError((Throwable) o);
                    }

                    public void onCountError(Throwable throwable) {
                        // Failures are only printed; the count labels keep whatever state they
                        // had.
                        throwable.printStackTrace();
                    }
                }));

    }

    /**
     * Safe to call whether or not the popup is open; overlay and arrow are reset either way.
     */
    private void dismissChoicePopup() {
        if (choicePopup != null && choicePopup.isShowing()) {
            choicePopup.dismiss();
        }

        shadowLayout.setVisibility(View.GONE);
        choiceArrow.setRotation(180f);
    }


    /**
     * Public so other code can switch category; propertyType is stored first because the search
     * button reads it.
     */
    public void showFragment(int type) {
        this.propertyType = type;

        // A type outside 1 to 4 is still stored in propertyType but no fragment is shown or
        // changed.
        if (propertyType == 1) {

            if (residentialRentalFragment == null) residentialRentalFragment = PropertyListFragment.newInstance(1);

            CommonUtils.showFragment(getSupportFragmentManager(), residentialRentalFragment);

        } else if (propertyType == 2) {

            if (residentialSaleFragment == null) residentialSaleFragment = PropertyListFragment.newInstance(2);

            CommonUtils.showFragment(getSupportFragmentManager(), residentialSaleFragment);

        } else if (propertyType == 3) {

            if (commercialRentalFragment == null) commercialRentalFragment = PropertyListFragment.newInstance(3);

            CommonUtils.showFragment(getSupportFragmentManager(), commercialRentalFragment);

        } else if (propertyType == 4) {

            if (commercialSaleFragment == null) commercialSaleFragment = PropertyListFragment.newInstance(4);

            CommonUtils.showFragment(getSupportFragmentManager(), commercialSaleFragment);
        }

    }
}
