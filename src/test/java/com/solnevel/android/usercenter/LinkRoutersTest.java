/*
 * Tests that usercenter and userapp deep links start the right screens and pass the right extras.
 * The routed helper follows a link, then checks the next started activity and that the router
 * activity finished. It returns the started intent so the caller can check its extras. The first
 * test signs in after the login link, so the other links are checked as a signed-in user. The
 * second test shows that a signed-out link waits for sign-in before it opens. LoginHelper's flow
 * type is reset after each test.
 */
package com.solnevel.android.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solnevel.android.restfulapi.usercenter.model.login.RegisterRequest;
import com.solnevel.android.usercenter.activity.ActivityFeedback;
import com.solnevel.android.usercenter.activity.ActivityFollowing;
import com.solnevel.android.usercenter.activity.ActivityNotificationManage;
import com.solnevel.android.usercenter.activity.ActivityPersonalHomePage;
import com.solnevel.android.usercenter.activity.ActivityProfile;
import com.solnevel.android.usercenter.activity.ActivitySettings;
import com.solnevel.android.usercenter.activity.AddOrEditShippingInfoActivity;
import com.solnevel.android.usercenter.login.activity.ActivityLink;
import com.solnevel.android.usercenter.login.activity.ActivityLoginStarter;
import com.solnevel.android.usercenter.login.activity.ActivitySignUp;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.android.usercenter.payment.activity.ActivityForgotPaymentPwd;
import com.solnevel.android.usercenter.payment.activity.ActivitySetPaymentPwd;
import com.solnevel.android.usercenter.point.ui.ActivityInviteFriend;
import com.solnevel.android.usercenter.point.ui.ActivityPointCentre;
import com.solnevel.android.usercenter.point.ui.ActivityPointCentreProductDetails;
import com.solnevel.property.pro.main.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LinkRoutersTest extends UserCenterAppTest {

    /**
     * The payment-PIN extras are named with the class name as a prefix, so their keys are built
     * from this value.
     */
    private static final String SET_PIN = ActivitySetPaymentPwd.class.getName();

    @After
    public void noLoginFlowLeft() {
        // The login flow type is set statically, so it is reset to 0 after each test and cannot
        // carry into the next one.
        LoginHelper.setFlowType(0);
    }

    private static Intent routed(String path, Class<? extends Activity> next) throws Exception {
        Activity router = follow("solnevel://usercenter/" + path);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The path is the assertion message, so a failure names the link that routed wrongly.
        assertEquals(path, next.getName(), started.getComponent().getClassName());
        assertTrue(path, router.isFinishing());
        return started;
    }

    @Test
    public void eachUsercenterPathOpensItsScreen() throws Exception {
        // The login link is checked while signed out. signInAs(6) follows, because links such as
        // myprofile open only for a signed-in user, as the next test shows.
        routed("login", ActivityLoginStarter.class);
        signInAs(6);
        routed("namecard", ActivityProfile.class);
        // Query values become intent extras: topic_type=4 must arrive as INTENT_KEY_TOPIC_TYPE 4.
        // The default of 0 makes a missing extra fail.
        assertEquals(4, routed("notification?topic_type=4", ActivityNotificationManage.class).getIntExtra("INTENT_KEY_TOPIC_TYPE", 0));
        routed("feedback?tag=listing", ActivityFeedback.class);
        routed("invitefriends", ActivityInviteFriend.class);
        assertEquals(8, routed("users/8/profile", ActivityPersonalHomePage.class).getIntExtra("intent_key_user_id", 0));
        routed("myprofile", ActivityPersonalHomePage.class);
        routed("settings", ActivitySettings.class);
        routed("linkphone", ActivityLink.class);
        routed("following?show_tab=group", ActivityFollowing.class);
        routed("pointproductdetail?id=5", ActivityPointCentreProductDetails.class);
        // The three payment paths set EXTRA_SET_TYPE to different values: reset_password gives 2,
        // reset_password with a code gives 4 plus the code as EXTRA_VERIFY_CODE, and new_password
        // gives 1.
        assertEquals(2, routed("payment/reset_password", ActivitySetPaymentPwd.class).getIntExtra(SET_PIN + ".EXTRA_SET_TYPE", 0));
        Intent byCode = routed("payment/reset_password/8J2K", ActivitySetPaymentPwd.class);
        assertEquals(4, byCode.getIntExtra(SET_PIN + ".EXTRA_SET_TYPE", 0));
        assertEquals("8J2K", byCode.getStringExtra(SET_PIN + ".EXTRA_VERIFY_CODE"));
        assertEquals(1, routed("payment/new_password", ActivitySetPaymentPwd.class).getIntExtra(SET_PIN + ".EXTRA_SET_TYPE", 0));
        routed("payment/forgot_password", ActivityForgotPaymentPwd.class);
        // need_address=true on the add path gives EXTRA_INFO_TYPE 1.
        assertEquals(1, routed("shipping_address/add?need_address=true", AddOrEditShippingInfoActivity.class).getIntExtra("EXTRA_INFO_TYPE", 0));
        routed("mypointcenter", ActivityPointCentre.class);
    }

    @Test
    public void aSignedOutPersonalPageLinkSignsInFirstThenOpens() throws Exception {
        Activity router = follow("solnevel://usercenter/myprofile");
        // When signed out, the router stays open and does not start the personal page.
        assertFalse(router.isFinishing());
        follow("solnevel://usercenter/login?channel=601", ActivityLoginStarter.class);
        signInAs(6);
        // After sign-in, the pending personal page is started.
        assertStarted(ActivityPersonalHomePage.class);
    }

    @Test
    public void userappSignUpLinkOpensThePulledSignUpAndHomeOpensTheApp() throws Exception {
        // The scheme value is URL-encoded, so the router must decode it, and the whole link must
        // still route to the sign-up screen.
        Activity router = follow("solnevel://userapp/signup?code=A7&phone=91110000&register_source=3&scheme=solnevel%3A%2F%2Fuserapp%2Fhome");
        Intent signUp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivitySignUp.class.getName(), signUp.getComponent().getClassName());
        RegisterRequest request = (RegisterRequest) signUp.getSerializableExtra(ActivitySignUp.class.getName() + ".EXTRA_SIGN_UP_PULL_NEW_USER");
        // The extend key joins the phone and the code, in that order, with a comma, and
        // register_source 3 arrives as the register source.
        assertEquals("91110000,A7", request.getRegisterExtendKey());
        assertEquals(3, (int) request.getRegisterSource());
        assertTrue(router.isFinishing());

        // The userapp home link finishes its router and starts SplashActivity.
        assertTrue(follow("solnevel://userapp/home").isFinishing());
        assertEquals(SplashActivity.class.getName(), started());
    }
}
