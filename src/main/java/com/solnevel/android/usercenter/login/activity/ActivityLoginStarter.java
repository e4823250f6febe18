/*
 * Runs the entry screen of the login flow. It offers password login, sign-up, and Facebook, Google
 * and WeChat sign-in, and returns RESULT_OK to its caller once a login completes. The static start
 * helpers put a request code, a switch-user flag or a channel into the Intent, and onCreate reads
 * them back before wiring the buttons and possibly jumping to the saved-identity screen. Each
 * social path calls SocialLoginPresenter.socialLogin, and handleSocialToken turns the returned
 * SocialToken into either a verification screen or a finished login. WeChat replies arrive as
 * EventBus events, so the register in onCreate and the unregister in onDestroy must stay paired.
 */
package com.solnevel.android.usercenter.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.usercenter.model.login.SocialLoginRequest;
import com.solnevel.android.restfulapi.usercenter.model.login.SocialToken;
import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;
import com.solnevel.android.restfulapi.usercenter.model.login.WXlogin;
import com.solnevel.android.socialsdk.WeChatApiHolder;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.presenter.GooglePresenter;
import com.solnevel.android.usercenter.login.presenter.SocialLoginPresenter;
import com.solnevel.android.usercenter.login.presenter.VerifyCallback;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.android.usercenter.util.UserCenterUtils;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.account.UserSession;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityLoginStarter extends BaseActivity
        implements View.OnClickListener, GooglePresenter.TokenCallback {
    /**
     * Extra keys are prefixed with the class name so they cannot clash with other extras; they are
     * package-private, so other classes in this package can use them.
     */
    static final String EXTRA_REQUEST_CODE = ActivityLoginStarter.class.getName() + ".EXTRA_REQUEST_CODE";
    static final String EXTRA_SWITCH_USER = ActivityLoginStarter.class.getName() + ".EXTRA_SWITCH_USER";
    static final String EXTRA_CHANNEL = ActivityLoginStarter.class.getName() + ".EXTRA_CHANNEL";
    /**
     * The default 10 matches the fallback in initViews. This code is forwarded to every child
     * login screen, and onActivityResult compares against it to tell that a child finished the
     * login.
     */
    private int requestCode = 10;
    /**
     * When true, checkLoginIdentity returns at once, so the saved identity is not used.
     */
    private boolean switchUser;
    private SocialLoginPresenter loginClient;
    /**
     * Stays null until the Facebook button is pressed, which is why onActivityResult checks it
     * before forwarding.
     */
    private CallbackManager callbackManager;
    private TextView loginButton;
    private TextView signUpButton;
    private TextView facebookButton;
    private TextView googleButton;
    private TextView wechatButton;

    @SuppressWarnings("deprecation")
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityLoginStarter.class);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
        LoginHelper.applyEnterTransition(activity);
    }

    /**
     * The result goes back to the fragment, but the enter transition is applied to its hosting
     * activity.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ActivityLoginStarter.class);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        fragment.startActivityForResult(intent, requestCode);
        LoginHelper.applyEnterTransition(fragment.getActivity());
    }

    @SuppressWarnings("deprecation")
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityLoginStarter.class));
        if (context instanceof Activity) {
            LoginHelper.applyEnterTransition((Activity) context);
        }
    }

    @SuppressWarnings("deprecation")
    public static void startWithChannel(Context context, int channel) {
        Intent intent = new Intent(context, ActivityLoginStarter.class);
        intent.putExtra(EXTRA_CHANNEL, channel);
        context.startActivity(intent);
        if (context instanceof Activity) {
            LoginHelper.applyEnterTransition((Activity) context);
        }
    }

    @SuppressWarnings("deprecation")
    public static void startForSwitchUser(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityLoginStarter.class);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_SWITCH_USER, true);
        activity.startActivityForResult(intent, requestCode);
        LoginHelper.applyEnterTransition(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_login_starter);

        AnalyticsTracker.trackScreen("LoginHomepage");

        // Registration must happen before the WeChat button can be pressed, or a WXlogin event
        // posted afterwards would have no subscriber here.
        EventBus.getDefault().register(this);

        loginClient = new SocialLoginPresenter();

        initViews();
        // Runs after initViews because it depends on switchUser and requestCode, which initViews
        // reads from the Intent.
        checkLoginIdentity();
    }

    @Override
    public void finish() {
        // The close transition runs on every finish, including those triggered from
        // onActivityResult, checkLoginIdentity and handleSocialToken.
        super.finish();
        LoginHelper.applyCloseTransition(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate never reached the creation of the
        // presenter.
        if (loginClient != null) {
            loginClient.cancelVerify();
        }

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxLoginEvent(WXlogin wXlogin) {
        // A null event is ignored, so no loading indicator is shown for it.
        if (wXlogin == null) return;
        loginWithWechat(wXlogin);
    }

    private void initViews() {
        // A missing extra falls back to 10, the same value as the field default.
        requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 10);
        switchUser = getIntent().getBooleanExtra(EXTRA_SWITCH_USER, false);
        LoginHelper.setFlowType(getIntent().getIntExtra(EXTRA_CHANNEL, 0));

        loginButton = (TextView) findViewById(R.id.nuc_btn_log_in);
        signUpButton = (TextView) findViewById(R.id.nuc_btn_sign_up);
        facebookButton = (TextView) findViewById(R.id.nuc_btn_facebook_login);
        googleButton = (TextView) findViewById(R.id.nuc_btn_google_login);
        wechatButton = (TextView) findViewById(R.id.nuc_btn_wechat_login);

        // The WeChat button is hidden when UserCenterUtils reports that WeChat is not installed.
        if (!UserCenterUtils.isWeChatInstalled(this)) {
            wechatButton.setVisibility(View.GONE);
        } else {
            wechatButton.setVisibility(View.VISIBLE);
        }


        // login
        loginButton.setOnClickListener(this);

        // signup
        signUpButton.setOnClickListener(this);


        // facebook
        facebookButton.setOnClickListener(this);

        //google
        googleButton.setOnClickListener(this);

        //wechat
        wechatButton.setOnClickListener(this);


    }


    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.nuc_btn_log_in) {
            AnalyticsTracker.trackClick("loginHomepage-login");
            // ActivityLogin and ActivitySignUp receive this screen's requestCode. When either
            // answers RESULT_OK, the reply matches this.requestCode in onActivityResult and closes
            // this screen as well.
            ActivityLogin.startForResult(this, requestCode);
        } else if (id == R.id.nuc_btn_sign_up) {
            AnalyticsTracker.trackClick("loginHomepage-signup");
            ActivitySignUp.startForResult(this, requestCode);
        } else if (id == R.id.nuc_btn_facebook_login) {
            AnalyticsTracker.trackClick("loginHomepage-facebook");
            loginWithFacebook();
        } else if (id == R.id.nuc_btn_google_login) {
            AnalyticsTracker.trackClick("loginHomepage-google");
            // The loading indicator is hidden by the connection-failure listener, by
            // onActivityResult on a non-OK result, or by either verify callback in
            // onTokenReceived.
            showLoading();
            GooglePresenter.getInstance().buildClient(this, new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    hideLoading();
                    LoginHelper.showWarning(ActivityLoginStarter.this, googleButton,
                            getResources().getString(R.string.nuc_error_social_login));
                }
            });
            // The callback is set before signIn so that onTokenReceived is in place when a token
            // arrives.
            GooglePresenter.getInstance().setTokenCallback(this);
            GooglePresenter.getInstance().signIn(this);

        } else if (id == R.id.nuc_btn_wechat_login) {
            // The WeChat reply is not handled in this method; it comes back as a WXlogin event,
            // which onWxLoginEvent receives on the main thread.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            WeChatApiHolder.getWxApi(this).sendReq(req);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the Facebook CallbackManager first, whatever its code, so the
        // FacebookCallback registered in loginWithFacebook can fire.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK) {
            // A RESULT_OK with code 9001 hands the data to GooglePresenter; nothing else is done
            // for it here.
            if (requestCode == 9001) {
                //google account
                GooglePresenter.getInstance().handleSignInResult(this, data);
            } else if (requestCode == this.requestCode) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Any non-OK result clears the loading indicator. If a session exists anyway, the
            // screen still reports RESULT_OK and closes, so a login finished in a child screen is
            // not lost.
            hideLoading();
            if (UserSession.getInstance().isLoggedIn()) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void loginWithFacebook() {
        // A fresh CallbackManager is created on each press and registered with the shared
        // LoginManager, replacing any earlier one held in this field.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i("ActivityLoginStarter", "Facebook registerCallback onSuccess: ");
                showLoading();
                // The Facebook access token is sent to the server and is also kept for
                // handleSocialToken, which may pass it on to ActivityVerify.
                final String accessToken = loginResult.getAccessToken().getToken();
                // channel 1: Facebook
                SocialLoginRequest request = new SocialLoginRequest(accessToken, 1);
                loginClient.socialLogin(request, new VerifyCallback() {
                    @Override
                    public void onVerifySuccess(Object object) {
                        hideLoading();
                        // A success callback with no object is treated as a network problem, not
                        // as a login.
                        if (object == null) {
                            Log.i("ActivityLoginStarter", "Facebook onSuccess: object = null");
                            LoginHelper.showWarning(ActivityLoginStarter.this, facebookButton,
                                    getResources().getString(R.string.nuc_msg_network_issue_try_again));
                            return;
                        }
                        Log.i("ActivityLoginStarter", "Facebook onSuccess: ");
                        SocialToken socialToken = (SocialToken) object;
                        handleSocialToken(1, accessToken, socialToken);
                    }

                    @Override
                    public void onVerifyError(VerifyError verifyError) {
                        Log.i("ActivityLoginStarter", "Facebook onFailure: verifyError = " + verifyError);
                        hideLoading();
                        LoginHelper.showWarning(ActivityLoginStarter.this, facebookButton,
                                getResources().getString(R.string.nuc_error_social_login));
                    }
                });

            }

            @Override
            public void onCancel() {
                Log.i("ActivityLoginStarter", "Facebook onCancel: ");
                LoginHelper.showWarning(ActivityLoginStarter.this, facebookButton,
                        getResources().getString(R.string.nuc_error_social_login));
            }

            @Override
            public void onError(FacebookException e) {
                Log.i("ActivityLoginStarter", "Facebook onError: exception "+e.toString());
                e.printStackTrace();
                LoginHelper.showWarning(ActivityLoginStarter.this, facebookButton,
                        getResources().getString(R.string.nuc_error_social_login));
            }
        });

        // logOut clears any current Facebook session before logInWithReadPermissions, so the login
        // dialog runs again instead of reusing it.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    private void loginWithWechat(final WXlogin wXlogin) {
        // The indicator is shown first. For error codes -2 and -4 it is hidden at once and no
        // request is sent; any other code goes on to the server request.
        showLoading();
        if(wXlogin.getErrCode() == -2 || wXlogin.getErrCode() == -4){
            hideLoading();
            return;
        }
        final String code = wXlogin.getCode();
        // For WeChat the server receives the authorization code from the event, not an access
        // token, and handleSocialToken gets that same code.
        SocialLoginRequest request = new SocialLoginRequest();
        request.setToken(code);
        // channel 3: WeChat
        request.setChannel(3);
        loginClient.socialLogin(request, new VerifyCallback() {
            @Override
            public void onVerifySuccess(Object object) {
                hideLoading();
                if (object == null) {
                    Log.i("ActivityLoginStarter", "Wechat onSuccess: object = null");
                    LoginHelper.showWarning(ActivityLoginStarter.this, facebookButton,
                            getResources().getString(R.string.nuc_msg_network_issue_try_again));
                    return;
                }
                Log.i("ActivityLoginStarter", "Wechat onSuccess: ");
                SocialToken socialToken = (SocialToken) object;
                handleSocialToken(3, code, socialToken);
            }

            @Override
            public void onVerifyError(VerifyError verifyError) {
                Log.i("ActivityLoginStarter", "Wechat onFailure: verifyError = " + verifyError);
                hideLoading();
                LoginHelper.showWarning(ActivityLoginStarter.this, facebookButton,
                        getResources().getString(R.string.nuc_error_social_login));
            }
        });
    }


    /**
     * A null token or a null first-access flag returns without doing anything; the caller has
     * already hidden the loading indicator. A first access opens ActivityVerify with the channel
     * and the raw social token. Otherwise, the first verify contact with status 1 completes the
     * login on the spot: for example, contacts with statuses [0, 1] finish on the second. A null,
     * empty or unmatched contact list instead builds a Token and sends it to ActivityVerify.
     */
    private void handleSocialToken(int channel, String token, SocialToken socialToken) {
        if (socialToken == null || socialToken.getFirstAccess() == null) return;
        if (socialToken.getFirstAccess()) {//first-time login
            ActivityVerify.start(this, channel, token, true, requestCode);
        } else {
            // A missing user returns silently, with no warning and no result.
            if (socialToken.getUser() == null) return;
            List<User.VerifyContact> contacts = socialToken.getUser().getVerifyContacts();
            if (contacts != null && contacts.size() > 0) {
                for (User.VerifyContact verifyContact : contacts) {
                    if (verifyContact.getStatus() == 1) {
                        // The saved login account is cleared before onLoginSuccess stores the new
                        // session, then RESULT_OK closes this screen.
                        LoginHelper.clearLoginAccount(this);
                        loginClient.onLoginSuccess(this, socialToken, true);
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }
                }
            }
            // Copies the token, refresh token and user into a Token so ActivityVerify can finish
            // verification without a second server call.
            Token userToken = new Token();
            userToken.setToken(socialToken.getToken());
            userToken.setRefreshToken(socialToken.getRefreshToken());
            userToken.setUser(socialToken.getUser());
            ActivityVerify.startWithToken(this, userToken, false, requestCode);
        }
    }


    /**
     * Switch-user mode always shows this chooser. Otherwise, a saved contact type other than 0
     * with a non-empty address goes straight to ActivityLoginIdentity with this screen's request
     * code, and this screen closes unless it was opened for result, in which case it waits for
     * that result.
     */
    private void checkLoginIdentity() {
        if (switchUser) return;
        String phone = LoginHelper.getSavedAddress(this);
        int type = LoginHelper.getSavedContactType(this);
        String avatar = LoginHelper.getSavedAvatar(this);
        if (type != 0 && !TextUtils.isEmpty(phone)) {
            ActivityLoginIdentity.startForResult(this, type, phone, avatar, requestCode);
            // getCallingActivity() is null when the screen was opened with start or
            // startWithChannel. Staying open under startForResult lets onActivityResult pass the
            // identity screen's RESULT_OK back to the caller.
            if (getCallingActivity() == null) {
                finish();
            }
        }
    }


    @Override
    public void onTokenReceived(final String token) {
        // channel 2: Google
        SocialLoginRequest request = new SocialLoginRequest(token, 2);
        loginClient.socialLogin(request, new VerifyCallback() {
            @Override
            public void onVerifySuccess(Object object) {
                Log.i("ActivityLoginStarter", "Google onSuccess: object = " + object);
                hideLoading();
                if (object == null) {
                    LoginHelper.showWarning(ActivityLoginStarter.this, googleButton,
                            getResources().getString(R.string.nuc_msg_network_issue_try_again));
                    return;
                }
                SocialToken socialToken = (SocialToken) object;
                handleSocialToken(2, token, socialToken);
            }

            @Override
            public void onVerifyError(VerifyError verifyError) {
                Log.i("ActivityLoginStarter", "Google onFailure: verifyError = " + verifyError);
                hideLoading();
                LoginHelper.showWarning(ActivityLoginStarter.this, googleButton,
                        getResources().getString(R.string.nuc_error_social_login));
            }
        });
    }


}
