/*
 * Activity where the user enters or edits one shipping address for the points centre. onCreate
 * first fetches saved addresses and pre-fills the form from the first one. While the user types, a
 * six-character postal code starts a lookup that fills the block field, with a spinner that only
 * appears after a delay. On Done, all six fields are validated and each label is coloured by its
 * result. If everything is valid, the address is either updated by id (when a saved one was found)
 * or submitted as new, and the screen finishes on success. The fields mAddress, mAddressDetail and
 * mHasExistingAddress carry state between the fetch and the Done handler.
 */
package com.solnevel.android.usercenter.point.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.android.restfulapi.usercenter.point.api.PointCenterApi;
import com.solnevel.android.restfulapi.usercenter.point.model.Address;
import com.solnevel.android.restfulapi.usercenter.point.model.PostalAddress;
import com.solnevel.android.uikit.EditPageToolBar;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.view.SolnevelToast;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.view.BaseActivity;

import java.util.Calendar;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class ActivityPointCentreShippingInfo extends BaseActivity {

    EditPageToolBar toolBar;

    EditText fullNameEdit;

    EditText contactNumberEdit;

    EditText postCodeEdit;

    EditText blockEdit;

    EditText floorEdit;

    EditText unitEdit;

    LinearLayout addressLayout;

    TextView fullNameLabel;

    TextView contactNumberLabel;

    TextView postCodeLabel;

    TextView blockLabel;

    TextView floorLabel;

    TextView unitLabel;

    ImageView loadingView;

    PointCenterApi mPointCenterApi;

    /**
     * Starts as an empty Address, so Done always has a target even when the fetch is slow, empty
     * or fails. It is replaced by the first fetched address, whose id is later used for the update
     * call.
     */
    Address mAddress;
    /**
     * Always a fresh Detail created in onCreate, never the fetched one. Done fills its street,
     * floor and unit and then attaches it to mAddress, replacing whatever detail the fetched
     * address carried.
     */
    Address.Detail mAddressDetail;
    /**
     * Posted on loadingView with a 500 ms delay so the spinner only shows for slow lookups.
     * hideLoading removes it, so a fast answer cancels it before it runs.
     */
    Runnable mShowLoadingRunnable;

    View.OnClickListener mHideKeyboardListener;

    /**
     * Set only when the fetch returns at least one address. It decides between update and submit
     * in onDone. If the user presses Done before the fetch returns, it is still false and a new
     * address is submitted.
     */
    boolean mHasExistingAddress;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityPointCentreShippingInfo.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_pc_activity_shipping_info);

        AnalyticsTracker.trackScreen(this, "PointsCentreMailingInfo");

        toolBar = (EditPageToolBar) findViewById(R.id.toolbar);
        fullNameEdit = (EditText) findViewById(R.id.et_full_name);
        contactNumberEdit = (EditText) findViewById(R.id.et_contact_number);
        postCodeEdit = (EditText) findViewById(R.id.et_post_code);
        blockEdit = (EditText) findViewById(R.id.et_block);
        floorEdit = (EditText) findViewById(R.id.et_floor);
        unitEdit = (EditText) findViewById(R.id.et_unit);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        fullNameLabel = (TextView) findViewById(R.id.tv_full_name);
        contactNumberLabel = (TextView) findViewById(R.id.tv_contact_number);
        postCodeLabel = (TextView) findViewById(R.id.tv_post_code);
        blockLabel = (TextView) findViewById(R.id.tv_block);
        floorLabel = (TextView) findViewById(R.id.tv_floor);
        unitLabel = (TextView) findViewById(R.id.tv_unit);
        loadingView = (ImageView) findViewById(R.id.iv_loading);

        // Focus matters here because the postal-code watcher only reacts while postCodeEdit has
        // focus. With focus on the name field, the programmatic setText of the fetched post code
        // below does not start a lookup.
        fullNameEdit.requestFocus();
        mPointCenterApi = ApiClient.create(PointCenterApi.class);

        mAddress = new Address();
        mShowLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        };

        mAddressDetail = new Address.Detail();

        // Loads saved addresses on the IO scheduler and handles the result on the main thread,
        // where the views may be touched.
        unSubscribeOnStop(mPointCenterApi.getAddresses()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Address>>() {
                    @Override
                    public void call(List<Address> addresses) {
                        // A null or empty list leaves the form blank and mHasExistingAddress
                        // false, so Done will create a new address.
                        if (addresses != null && addresses.size() > 0) {
                            mHasExistingAddress = true;
                            mAddress = addresses.get(0);
                            fullNameEdit.setText(addresses.get(0).getFullName());
                            contactNumberEdit.setText(addresses.get(0).getPhone());
                            postCodeEdit.setText(addresses.get(0).getPostCode());
                            // Block, floor and unit are shown and filled only when the saved
                            // detail has a street. Otherwise they keep their current text.
                            if (addresses.get(0).getDetail().getStreet() != null) {
                                addressLayout.setVisibility(View.VISIBLE);
                                blockEdit.setText(addresses.get(0).getDetail().getStreet());
                                floorEdit.setText(addresses.get(0).getDetail().getFloor());
                                unitEdit.setText(addresses.get(0).getDetail().getUnit());
                            }
                            // Runs whenever an address was found, even without a street, so the
                            // three address fields become editable.
                            enableAddressInput();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed fetch is only logged; the user sees an empty form and Done will
                        // submit a new address.
                        Timber.e(throwable.getMessage());
                    }
                }));

        postCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Limits the lookup to user edits in the focused field, so text set from code
                // while another field has focus is ignored.
                if (getCurrentFocus() == postCodeEdit) {
                    // Captured before the request so the callback can measure how long the lookup
                    // took.
                    final long startTime = Calendar.getInstance().getTimeInMillis();
                    // Uses the raw, untrimmed length. Any length other than 6 hides the address
                    // block; for example, deleting one digit from a six-digit code hides it again.
                    if (s != null && s.length() == 6) {
                        // The spinner appears only if the result has not arrived within 500 ms.
                        loadingView.postDelayed(mShowLoadingRunnable, 500);
                        unSubscribeOnStop(
                                mPointCenterApi.getPostalAddress(s.toString())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<List<PostalAddress>>() {
                                            @Override
                                            public void call(final List<PostalAddress> list) {
                                                // Elapsed time from keystroke to result, which picks
                                                // one of three display paths below.
                                                long loadingTime = Calendar.getInstance()
                                                        .getTimeInMillis() - startTime;
                                                if (list != null && list.size() > 0) {
                                                    // Once the loading indicator has appeared, keep it for at least one second
                                                    if (loadingTime <= 500) {
                                                        // Case loadingTime at most 500: the spinner has not
                                                        // appeared yet, so the pending runnable is cancelled
                                                        // and the result is filled in at once.
                                                        loadingView.removeCallbacks(mShowLoadingRunnable);
                                                        fillFromPostalAddress(list.get(0));
                                                    } else if (loadingTime <= 1000) {
                                                        // Case 500 < loadingTime ≤ 1000: the spinner is
                                                        // already showing, so filling waits 1000 −
                                                        // loadingTime. For example, 700 ms waits 300 ms
                                                        // more, and the result lands 1000 ms after the
                                                        // keystroke. This runnable is posted on
                                                        // addressLayout, so hideLoading's removeCallbacks on
                                                        // loadingView does not cancel it.
                                                        addressLayout.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                fillFromPostalAddress(list.get(0));
                                                            }
                                                        }, 1000 - loadingTime);
                                                    } else if (loadingTime > 1000) {
                                                        // Past 1000 ms the spinner has already been visible
                                                        // long enough, so the result is filled immediately.
                                                        fillFromPostalAddress(list.get(0));
                                                    }
                                                } else {
                                                    // No matching postal address: loading stops and
                                                    // block, floor and unit are emptied and enabled for
                                                    // manual entry.
                                                    clearAddressInput();
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                Timber.e(throwable.getMessage());
                                                // A failed lookup is handled the same as no match,
                                                // leaving an empty, editable address form.
                                                clearAddressInput();
                                            }
                                        }));
                    } else {
                        // The spinner and its pending runnable are left as they are here; only the
                        // address block is hidden.
                        addressLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        toolBar.setTitle(R.string.nuc_pc_mailing_info);
        toolBar.setToolBarClickListener(new EditPageToolBar.OnToolBarActionListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public void onDone() {
                // Every field is checked, so each invalid label turns red and sends its own
                // analytics event, but only one warning toast is shown.
                Boolean hasError = false;
                // The first invalid field decides which warning is shown
                int errorCode = 0;
                // Valid values are written into mAddress as they pass, so a failed attempt can
                // leave some new values set; the next Done overwrites them.
                if (!isEmpty(fullNameEdit)) {
                    fullNameLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nb_text_primary));
                    mAddress.setFullName(fullNameEdit.getText().toString().trim());
                } else {
                    // The analytics label numbers follow their own scheme and differ from
                    // errorCode. Full name sends "3" here, but errorCode is 1.
                    AnalyticsTracker.trackEvent(ActivityPointCentreShippingInfo.this,
                            "PointsCentreMailingInfo-Error", "3");
                    fullNameLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nuc_pc_red));
                    hasError = true;
                    errorCode = 1;
                }
                // Requires exactly 8 characters after trimming; the characters themselves are not
                // checked. Example: name valid, phone "1234567", post code empty gives errorCode
                // 2, so the contact toast shows and both labels turn red.
                if (!isEmpty(contactNumberEdit) && contactNumberEdit.getText().toString().trim().length() == 8) {
                    contactNumberLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nb_text_primary));
                    mAddress.setPhone(contactNumberEdit.getText().toString().trim());
                } else {
                    AnalyticsTracker.trackEvent(ActivityPointCentreShippingInfo.this,
                            "PointsCentreMailingInfo-Error", "4");
                    contactNumberLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nuc_pc_red));
                    hasError = true;
                    // Keeps an earlier code if one is already set. This pattern, repeated for each
                    // later field, makes the first failing field in top-to-bottom order decide the
                    // toast.
                    errorCode = errorCode != 0 ? errorCode : 2;
                }
                // Needs exactly 6 characters after trimming, unlike the watcher, which counts
                // untrimmed length.
                if (!isEmpty(postCodeEdit) && postCodeEdit.getText().toString().trim().length() == 6) {
                    postCodeLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nb_text_primary));
                    mAddress.setPostCode(postCodeEdit.getText().toString().trim());
                } else {
                    AnalyticsTracker.trackEvent(ActivityPointCentreShippingInfo.this,
                            "PointsCentreMailingInfo-Error", "6");
                    postCodeLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nuc_pc_red));
                    hasError = true;
                    errorCode = errorCode != 0 ? errorCode : 3;
                }
                if (!isEmpty(blockEdit)) {
                    blockLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nb_text_primary));
                    // The block input is stored as the detail's street.
                    mAddressDetail.setStreet(blockEdit.getText().toString().trim());
                } else {
                    AnalyticsTracker.trackEvent(ActivityPointCentreShippingInfo.this,
                            "PointsCentreMailingInfo-Error", "5");
                    blockLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nuc_pc_red));
                    hasError = true;
                    errorCode = errorCode != 0 ? errorCode : 4;
                }
                if (!isEmpty(floorEdit)) {
                    floorLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nb_text_primary));
                    mAddressDetail.setFloor(floorEdit.getText().toString().trim());
                } else {
                    AnalyticsTracker.trackEvent(ActivityPointCentreShippingInfo.this,
                            "PointsCentreMailingInfo-Error", "2");
                    floorLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nuc_pc_red));
                    hasError = true;
                    errorCode = errorCode != 0 ? errorCode : 5;
                }
                if (!isEmpty(unitEdit)) {
                    unitLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nb_text_primary));
                    mAddressDetail.setUnit(unitEdit.getText().toString().trim());
                } else {
                    AnalyticsTracker.trackEvent(ActivityPointCentreShippingInfo.this,
                            "PointsCentreMailingInfo-Error", "1");
                    unitLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nuc_pc_red));
                    hasError = true;
                    errorCode = errorCode != 0 ? errorCode : 6;
                }
                if (hasError) {
                    switch (errorCode) {
                        case 1:
                            showToast(SolnevelToast.Type.WARNING, R.string.nuc_pc_need_full_name);
                            break;
                        case 2:
                            showToast(SolnevelToast.Type.WARNING, R.string.nuc_pc_need_contact);
                            break;
                        case 3:
                            showToast(SolnevelToast.Type.WARNING, R.string.nuc_pc_need_post_code);
                            break;
                        case 4:
                            showToast(SolnevelToast.Type.WARNING, R.string.nuc_pc_need_street);
                            break;
                        case 5:
                            showToast(SolnevelToast.Type.WARNING, R.string.nuc_pc_need_floor);
                            break;
                        case 6:
                            showToast(SolnevelToast.Type.WARNING, R.string.nuc_pc_need_unit);
                            break;

                    }
                    // Returns before any network call, so nothing is sent while any field is
                    // invalid.
                    return;
                }
                // The detail is attached only after all six fields pass.
                mAddress.setDetail(mAddressDetail);
                if (mHasExistingAddress) {
                    // Updates the address found by the initial fetch, passing its id as a string.
                    unSubscribeOnStop(
                            mPointCenterApi.updateAddress(mAddress, String.valueOf(mAddress.getId()))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Address>() {
                                        @Override
                                        public void call(Address address) {
                                            onSubmitted(address);
                                        }

                                        // The returned address is not used; success just closes
                                        // the screen.
                                        public void onSubmitted(Address address) {
                                            finish();
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            onError(throwable);
                                        }

                                        // A failed save is only logged; the activity stays open
                                        // with the user's input and shows no toast.
                                        public void onError(Throwable throwable) {
                                            Timber.e(throwable.getMessage());
                                        }
                                    })
                    );
                } else {
                    // No saved address was found, so the form is sent as a new address.
                    unSubscribeOnStop(
                            mPointCenterApi.submitAddress(mAddress)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Address>() {
                                        @Override
                                        public void call(Address address) {
                                            onSubmitted(address);
                                        }

                                        public void onSubmitted(Address address) {
                                            finish();
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            onError(throwable);
                                        }

                                        public void onError(Throwable throwable) {
                                            Timber.e(throwable.getMessage());
                                        }
                                    })
                    );
                }
            }
        });

        // Shared by all six labels so that tapping a label dismisses the soft keyboard.
        mHideKeyboardListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the tapped label's window token; any view in this window would serve.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        };
        fullNameLabel.setOnClickListener(mHideKeyboardListener);
        contactNumberLabel.setOnClickListener(mHideKeyboardListener);
        postCodeLabel.setOnClickListener(mHideKeyboardListener);
        blockLabel.setOnClickListener(mHideKeyboardListener);
        floorLabel.setOnClickListener(mHideKeyboardListener);
        unitLabel.setOnClickListener(mHideKeyboardListener);

    }

    /**
     * Trims first, so a field holding only spaces counts as empty.
     */
    private boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    /**
     * Enables all three address fields. Called after a fetch that found an address, after a postal
     * lookup, and after a failed or empty lookup.
     */
    private void enableAddressInput() {
        blockEdit.setEnabled(true);
        floorEdit.setEnabled(true);
        unitEdit.setEnabled(true);
    }

    /**
     * Hides the address block while the lookup runs and spins the icon around its centre, one turn
     * per 1000 ms, repeating until hideLoading clears it.
     */
    public void showLoading() {
        addressLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        RotateAnimation rotateAnimation =
                new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        loadingView.setAnimation(rotateAnimation);
    }

    /**
     * Removing the runnable first stops a spinner that is still pending from appearing after the
     * result has already arrived.
     */
    public void hideLoading() {
        loadingView.removeCallbacks(mShowLoadingRunnable);
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Resets only the post code and address label colours; name and contact labels keep any red
     * from an earlier Done.
     */
    private void resetAddressForm() {
        addressLayout.setVisibility(View.VISIBLE);
        resetLabelColors();
        blockEdit.setText("");
        floorEdit.setText("");
        unitEdit.setText("");
    }

    private void resetLabelColors() {
        postCodeLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nb_text_primary));
        blockLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nb_text_primary));
        floorLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nb_text_primary));
        unitLabel.setTextColor(ContextCompat.getColor(ActivityPointCentreShippingInfo.this, R.color.nb_text_primary));
    }


    /**
     * Order matters: loading stops first, then the emptied form is shown and made editable.
     */
    private void clearAddressInput() {
        hideLoading();
        resetAddressForm();
        enableAddressInput();
    }

    /**
     * Only the block field is filled from the postal result; floor and unit keep whatever the user
     * or the fetch put there.
     */
    private void fillFromPostalAddress(PostalAddress postalAddress) {
        hideLoading();
        addressLayout.setVisibility(View.VISIBLE);
        blockEdit.setText(postalAddress.getAddress());
        resetLabelColors();
        enableAddressInput();
    }

    /**
     * Returns true unconditionally, overriding the BaseActivity hook of this name.
     */
    @Override
    public boolean shouldShowToast() {
        return true;
    }
}
