package com.solnevel.android.usercenter.fragment;

import static com.solnevel.property.pro.list.ListingsTest.newAgent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.UserCenterAppTest;
import com.solnevel.android.usercenter.activity.ActivityUserCenterSchemeMatcher;
import com.solnevel.android.usercenter.interactivead.activity.ActivityInteractiveAdSchemeMatcher;
import com.solnevel.android.usercenter.login.activity.ActivityLoginStarter;
import com.solnevel.android.usercenter.myorder.MyOrderListActivity;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.network.HttpClientProvider;
import com.solnevel.living.base.utils.AppPreferences;
import com.solnevel.living.base.view.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The consumer "Me" tab: nothing in this app creates FragmentProfile (the agent app has its own
 * profile tab), so it is tested from its own class, in a screen of the app's.
 */
public class FragmentProfileTest extends UserCenterAppTest {

    public static View profile() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FragmentProfile fragment = FragmentProfile.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void theTabShowsTheUsersPointsAndOrdersAndOpensTheirScreens() throws Exception {
        newAgent(110, "Hana Lim");
        BackendServer.current().collection("point_records").addObject().put("user_id", 110).put("amount", 70);
        BackendServer.current().collection("orders").addObject().put("user_id", 110).put("order_no", "C110").put("status", 1);
        View tab = profile();
        waitFor(() -> text(tab, R.id.nuc_tv_user_points_count).equals("70 points"));
        assertEquals("Hana Lim", text(tab, R.id.nuc_tv_name));
        assertEquals("1", text(tab, R.id.nuc_tv_my_orders_count));

        tab.findViewById(R.id.nuc_ll_my_orders).performClick();
        assertStarted(MyOrderListActivity.class);
        tab.findViewById(R.id.nuc_points_centre_layout).performClick();
        assertStarted(ActivityUserCenterSchemeMatcher.class);
        tab.findViewById(R.id.nuc_lucky_draw_layout).performClick();
        assertStarted(ActivityInteractiveAdSchemeMatcher.class);
    }

    /** HttpErrorHandler: a session the server no longer accepts (401, no refresh) sends the user to sign in. */
    @Test
    public void aRejectedSessionOpensTheSignIn() throws Exception {
        newAgent(111, "Ian Goh");
        BackendServer.current().revoke(UserSession.getInstance().getToken());
        BackendServer.current().takeRefreshToken(UserSession.getInstance().getRefreshToken());
        setStatic(HttpClientProvider.class, "lastTokenRefresh", 0L);
        // the consumer app, whose tab this is: a refused refresh clears the session (the agent
        // app would post a LogoutEvent to its main screens instead)
        AppPreferences.put(RuntimeEnvironment.getApplication(), "key_is_agent_app", false);
        profile();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertStarted(ActivityLoginStarter.class);
    }
}
