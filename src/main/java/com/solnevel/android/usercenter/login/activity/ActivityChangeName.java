/*
 * Lets the user change their display name. The caller passes the current name in, the screen shows
 * it above the base class's input field, and tapping next sends a rename request. The request runs
 * on an I/O thread and its reply is handled on the main thread. A 400 reply becomes a warning or
 * dialog, while a reply under 400 saves the returned profile, sets RESULT_OK and finishes back to
 * the fragment that started the screen.
 */
package com.solnevel.android.usercenter.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.usercenter.api.UserCenterApiRx;
import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.session.UserProfileManager;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.Response;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ActivityChangeName extends BaseLoginCommonActivity {
    private TextView nameLabel;
    private String name;

    private static final String EXTRA_CHANGE_NAME = "com.solnevel.android.usercenter.login.activity.ActivityChangeName.EXTRA_CHANGE_NAME";

    /**
     * Starting from a fragment makes the result reach that fragment's onActivityResult with the
     * given requestCode. The current name travels in EXTRA_CHANGE_NAME.
     */
    public static void startForResult(Fragment fragment, String name, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ActivityChangeName.class);
        intent.putExtra(EXTRA_CHANGE_NAME, name);
        fragment.startActivityForResult(intent, requestCode);
        LoginHelper.applyEnterTransition(fragment.getActivity());
    }

    @Override
    public void onFieldsReady() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra returns null when the caller put no name, and the label then shows no
        // text.
        name = getIntent().getStringExtra(EXTRA_CHANGE_NAME);

        // The right-hand action and the country code picker are hidden, so only the single text
        // field and the next button stay in use.
        rightActionText.setVisibility(View.GONE);
        countryCodeView.setVisibility(View.GONE);

        nameLabel = LoginHelper.findAddressText(rootLayout);
        nameLabel.setText(name);

        phoneInput.setInputType(InputType.TYPE_NULL);
        nextButton.setText(getResources().getString(R.string.nuc_done));

        // Re-anchors the view switcher's top directly to the title's bottom with zero margin.
        // clone, connect and applyTo must run in this order, or the layout keeps its old
        // constraints.
        ConstraintSet constraintLayoutHelper = new ConstraintSet();
        constraintLayoutHelper.clone(rootLayout);
        constraintLayoutHelper.connect(viewSwitcher.getId(), ConstraintSet.TOP, titleText.getId(), ConstraintSet.BOTTOM, 0);
        constraintLayoutHelper.applyTo(rootLayout);
    }

    @Override
    public void onStop() {
        super.onStop();
        CommonUtils.hideKeyboard(this);
    }

    @Override
    public void finish() {
        // The keyboard is hidden before super.finish(), and the close transition is applied after
        // it.
        CommonUtils.hideKeyboard(this);
        super.finish();
        LoginHelper.applyCloseTransition(this);
    }

    @Override
    public void onFirstPageShown() {
        titleText.setText(getResources().getString(R.string.nuc_change_name));
    }

    @Override
    public void onNextClicked() {
        String input = phoneInput.getText();
        // Validation runs on the trimmed text and shows its own warning on failure. Rejected input
        // returns here, so nothing is sent and no loading indicator appears.
        if (!LoginHelper.validateName(this, phoneInput, input.trim())) {
            return;
        }

        showLoading();

        User body = new User();
        // The text is read and trimmed again, so the sent name matches what was validated. For
        // example, "  Ann " is checked and sent as "Ann".
        body.setName(phoneInput.getText().trim());
        // The request is subscribed on Schedulers.io() and observed on the main thread, so both
        // callbacks below can update views. The subscription is handed to unSubscribeOnDestroy.
        unSubscribeOnDestroy(ApiClient.create(UserCenterApiRx.class)
                .rename(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onRenameResponse((Response) o);
                    }

                    public void onRenameResponse(Response<User> response) {
                        hideLoading();
                        // Every 400 reply ends at one of the returns below. A parsed error with a
                        // code other than 1 returns without any message.
                        if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                            try {
                                String errorBody = response.errorBody().string();
                                VerifyError error = JsonUtils.fromJson(errorBody, VerifyError.class);
                                if (error == null) {
                                    LoginHelper.showWarning(ActivityChangeName.this, phoneInput, getResources()
                                            .getString(R.string.nuc_msg_try_again));
                                } else if (error.getErrorCode() == 1) {
// name is taken
                                    DialogHelper.showTitledMessage(ActivityChangeName.this, getResources().getString(R.string.nuc_error_nickname_in_use));
                                }
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                LoginHelper.showWarning(ActivityChangeName.this, phoneInput, getResources()
                                        .getString(R.string.nuc_msg_try_again));
                                return;
                            }
                        }
                        // Codes above 400 throw here, so the profile is saved only for replies
                        // under 400.
                        if (response.code() > HttpURLConnection.HTTP_BAD_REQUEST) {
                            throw new RuntimeException();
                        }
                        UserProfileManager.getInstance().saveProfile(response.body());
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onRenameFailure((Throwable) o);
                    }

                    // Network failures and thrown errors only hide the loading indicator and print
                    // the trace. The user sees no message and the screen stays open.
                    public void onRenameFailure(Throwable throwable) {
                        hideLoading();
                        throwable.printStackTrace();
                    }
                })
        );
    }

    @Override
    public void onBackClicked() {

    }
}
