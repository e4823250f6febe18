/*
 * Deep-link entry screen: it reads the path of the incoming intent's URI and starts the matching
 * user-centre screen, and in most cases finishes at once. Two paths that need a login set
 * pendingLogin instead, open the login flow with a channel number and stay alive. onLoginEvent
 * then opens the target for that channel, and the second onResume, when the user comes back,
 * closes this screen. The screen registers on the default EventBus in every case and unregisters
 * in onDestroy.
 */
package com.solnevel.android.usercenter.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.solnevel.android.restfulapi.common.model.LoginEvent;
import com.solnevel.android.usercenter.login.activity.ActivityLink;
import com.solnevel.android.usercenter.login.activity.ActivityLoginStarter;
import com.solnevel.android.usercenter.payment.activity.ActivityForgotPaymentPwd;
import com.solnevel.android.usercenter.payment.activity.ActivitySetPaymentPwd;
import com.solnevel.android.usercenter.point.ui.ActivityInviteFriend;
import com.solnevel.android.usercenter.point.ui.ActivityPointCentre;
import com.solnevel.android.usercenter.point.ui.ActivityPointCentreProductDetails;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.account.UserSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户中心所有scheme的链接处理
 */

public class ActivityUserCenterSchemeMatcher extends BaseActivity {

    /**
     * Marks the onResume that directly follows onCreate, which must not finish a screen that is
     * waiting for a login.
     */
    private boolean firstResume = true;
    /**
     * Set only by the /myprofile and /mypointcenter branches when logged out; it stops finish from
     * running in onCreate.
     */
    private boolean pendingLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = this.getIntent().getData();
        try {
            if (uri != null) {
                String path = uri.getPath();
                if (TextUtils.equals("/login", path)) {
                    // The channel value is parsed as an int. A non-numeric value throws
                    // NumberFormatException, which the catch below absorbs, so no login screen
                    // opens.
                    if (uri.getQueryParameterNames() != null && uri.getQueryParameterNames().contains("channel")) {
                        ActivityLoginStarter.startWithChannel(this, Integer.parseInt(uri.getQueryParameter("channel")));
                    } else {
                        ActivityLoginStarter.start(this);
                    }
                } else if (TextUtils.equals("/namecard", path)) {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        ActivityLoginStarter.start(this);
                    } else {
                        ActivityProfile.start(this);
                    }
                } else if (TextUtils.equals("/notification", path)) {
                    String topicType = uri.getQueryParameter("topic_type");
                    String isHighLight = uri.getQueryParameter("is_highlight");
                    // With no topic_type, the plain notification list opens, and topic_type alone
                    // opens that topic with highlighting off. is_highlight goes through
                    // Boolean.valueOf, so only a case-insensitive "true" turns highlighting on.
                    if (TextUtils.isEmpty(topicType)) {
                        ActivityNotificationManage.launch(this);
                    } else if (TextUtils.isEmpty(isHighLight)) {
                        ActivityNotificationManage.launchWithTopic(this, Integer.valueOf(topicType), false);
                    } else {
                        ActivityNotificationManage.launchWithTopic(this, Integer.valueOf(topicType), Boolean.valueOf(isHighLight));
                    }
                } else if (TextUtils.equals("/feedback", path)) {
                    ActivityFeedback.start(this, uri.getQueryParameter("tag"));
                } else if (TextUtils.equals("/invitefriends", path)) {
                    ActivityInviteFriend.start(this);
                } else if (path.matches("^/users/(\\d+)/profile$")) {
                    Pattern pattern = Pattern.compile("^/users/(\\d+)/profile$");
                    Matcher matcher = pattern.matcher(path);
                    if (TextUtils.isEmpty(uri.getQuery())) {
                        // find must run before group(1) can be read. It succeeds here because the
                        // same pattern has just passed matches.
                        matcher.find();
                        ActivityPersonalHomePage.startForUser(this, Integer.valueOf(matcher.group(1)));
                    }
                } else if (TextUtils.equals("/myprofile", path)) {
                    if (UserSession.getInstance().isLoggedIn()) {
                        ActivityPersonalHomePage.start(this);
                    } else {
                        pendingLogin = true;
                        // The channel number comes back in the LoginEvent, and onLoginEvent uses
                        // it to pick the screen to open after login.
                        DeepLinkNavigator.openLoginWithChannel(this, 601);
                    }
                } else if (TextUtils.equals("/settings", path)) {
                    if (UserSession.getInstance().isLoggedIn()) {
                        ActivitySettings.start(this);
                    } else {
                        DeepLinkNavigator.openLogin(this);
                    }
                } else if (TextUtils.equals("/linkphone", path)) {
                    ActivityLink.startNew(this);
                } else if (TextUtils.equals("/following", path)) {
                    ActivityFollowing.startWithTab(this, uri.getQueryParameter("show_tab"));
                } else if (TextUtils.equals("/pointproductdetail", path)) {
                    // A missing or non-numeric id throws here, and the link is dropped.
                    ActivityPointCentreProductDetails.start(this, Integer.valueOf(uri.getQueryParameter("id")));
                } else if (path.startsWith("/payment/reset_password")) {
                    if (path.equals("/payment/reset_password")) {
                        ActivitySetPaymentPwd.start(this, 2);
                    } else {
                        String[] str = path.split("/");
                        String code = str[str.length - 1];
                        ActivitySetPaymentPwd.startWithVerifyCode(this, 4, code, true);
                    }
                } else if (path.equals("/payment/new_password")) {
                    ActivitySetPaymentPwd.start(this, 1);
                } else if (path.equals("/payment/forgot_password")) {
                    ActivityForgotPaymentPwd.start(this);
                } else if (path.equals("/shipping_address/add")) {
                    String needAddress = uri.getQueryParameter("need_address");
                    // Only the exact string "true" selects 1; any other value, or none, selects 2.
                    int isHomeTab = TextUtils.equals("true", needAddress) ? 1 : 2;
                    AddOrEditShippingInfoActivity.start(this, isHomeTab);
                } else if (path.equals("/mypointcenter")) {
                    if (UserSession.getInstance().isLoggedIn()) {
                        ActivityPointCentre.startWithReview(this, false);
                    } else {
                        pendingLogin = true;
                        DeepLinkNavigator.openLoginWithChannel(this, 602);
                    }
                }
            }
        } catch (Exception e) {
            // Malformed links are ignored; the screen is still closed below
        } finally {
            // finally runs whether routing succeeded, threw or matched nothing. So the screen
            // either finishes or waits for login, and registration happens every time, which the
            // unregister in onDestroy relies on.
            if (!pendingLogin) {
                finish();
            }
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLogin) {
            // The first resume comes straight after onCreate, while the login screen is being
            // opened. A later one means the user has returned, so the screen closes.
            if (!firstResume) {
                finish();
            }
        }
        firstResume = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Events that carry any other channel are ignored.
        if (event.getChannel() == 601) {
            ActivityPersonalHomePage.start(this);
        } else if (event.getChannel() == 602) {
            ActivityPointCentre.startWithReview(this, false);
        }
    }

}
