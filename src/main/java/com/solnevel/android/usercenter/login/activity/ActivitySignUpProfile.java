/*
 * Collects the name and password for a pending registration request, sends it through
 * RegisterPresenter, and on success signs the user in and calls finishLogin. The request arrives
 * serialized in the start intent along with a default avatar, which is written into the request
 * and shown when present. Input is checked locally before any call, and the presenter's pending
 * request is cancelled when the screen is destroyed.
 */
package com.solnevel.android.usercenter.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.usercenter.model.login.RegisterRequest;
import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.presenter.RegisterPresenter;
import com.solnevel.android.usercenter.login.presenter.VerifyCallback;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.living.base.utils.CommonUtils;

/**
 * The last step of a sign-up, after the code: a name and a password. The account is made and
 * signed in together, and the whole sign-up stack closes.
 */
public class ActivitySignUpProfile extends FinishOnBroadcastActivity {

    private static final String EXTRA_AVATAR = "com.solnevel.android.usercenter.login.activity.ActivitySignUpProfile.EXTRA_AVATAR";
    private static final String EXTRA_REGISTER_REQUEST = "com.solnevel.android.usercenter.login.activity.ActivitySignUpProfile.EXTRA_REGISTER_REQUEST";

    private RegisterRequest registerRequest;
    private EditText nameInput;
    private EditText passwordInput;
    private RegisterPresenter presenter;

    public static void startForRegistration(Activity activity, String defaultAvatar, RegisterRequest request) {
        start(activity, defaultAvatar, request);
    }

    /**
     * Same intent as startForRegistration; the two entry points differ only in name.
     */
    public static void startForPullNewUser(Activity activity, String defaultAvatar, RegisterRequest request) {
        start(activity, defaultAvatar, request);
    }

    private static void start(Activity activity, String defaultAvatar, RegisterRequest request) {
        activity.startActivity(new Intent(activity, ActivitySignUpProfile.class)
                .putExtra(EXTRA_AVATAR, defaultAvatar)
                .putExtra(EXTRA_REGISTER_REQUEST, request));
        // Applies the login flow's opening animation after the launch.
        LoginHelper.applyOpenTransition(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_sign_up_profile);
        // The start intent must carry the request, since the next line dereferences it.
        registerRequest = (RegisterRequest) getIntent().getSerializableExtra(EXTRA_REGISTER_REQUEST);
        // The intent's avatar replaces whatever the request held, even when it is null.
        registerRequest.setAvatar(getIntent().getStringExtra(EXTRA_AVATAR));
        presenter = new RegisterPresenter();

        nameInput = findViewById(R.id.et_name);
        passwordInput = findViewById(R.id.et_password);
        if (!TextUtils.isEmpty(registerRequest.getAvatar())) {
            ImageRequest.with(this).url(registerRequest.getAvatar()).into((ImageView) findViewById(R.id.iv_avatar));
        }
        findViewById(R.id.btn_done).setOnClickListener(v -> submit());
    }

    private void submit() {
        // The name is trimmed, but the password is kept as typed, spaces included.
        String name = nameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            LoginHelper.showWarning(this, nameInput, getString(R.string.nuc_enter_valid_name));
            return;
        }
        // Six characters minimum: an empty password gets its own message, while abc, for example,
        // gets the length message.
        if (password.length() < 6) {
            LoginHelper.showWarning(this, passwordInput, getString(TextUtils.isEmpty(password)
                    ? R.string.nuc_error_password_null : R.string.nuc_error_password_length));
            return;
        }
        // The request is filled only after both checks pass.
        registerRequest.setName(name);
        registerRequest.setPassword(password);
        CommonUtils.hideKeyboard(this);
        showLoading();
        presenter.register(registerRequest, new VerifyCallback() {
            @Override
            public void onVerifySuccess(Object result) {
                hideLoading();
                // The result is cast to Token, so the presenter must deliver one on success.
                presenter.onLoginSuccess(ActivitySignUpProfile.this, (Token) result, false);
                finishLogin();
            }

            @Override
            public void onVerifyError(VerifyError error) {
                hideLoading();
                // Any failure shows the same retry message at the name field, whatever the error.
                LoginHelper.showWarning(ActivitySignUpProfile.this, nameInput, getString(R.string.nuc_msg_try_again));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the presenter's pending request as the screen goes away.
        presenter.cancelVerify();
    }
}
