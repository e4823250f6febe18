/*
 * Checks the app's deep links. Each link is fired as a VIEW intent from the host activity, the
 * matching activity returned by openLink must finish itself, and the activity it started is
 * compared with the expected screen. A table pairs each link with the class its intent should
 * target. The conversation link must also carry the main tab index, and the login link must lead
 * to the splash screen and end the session.
 */
package com.solnevel.property.pro.main;

import static com.solnevel.property.pro.main.MainScreenTest.openLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solnevel.android.inbox.activity.ActivityAgentChat;
import com.solnevel.living.account.UserSession;
import com.solnevel.property.pro.home.activity.BuyMemberActivity;
import com.solnevel.property.pro.home.activity.BuyPostTopActivity;
import com.solnevel.property.pro.home.activity.FeaturedListingHomeActivity;
import com.solnevel.property.pro.list.activity.ChatPropertiesActivity;
import com.solnevel.property.pro.list.activity.CommercialRentalDetailsActivity;
import com.solnevel.property.pro.list.activity.CommercialSaleDetailsActivity;
import com.solnevel.property.pro.list.activity.PropertyWrapperActivity;
import com.solnevel.property.pro.list.activity.RentalDetailsActivity;
import com.solnevel.property.pro.list.activity.SaleDetailsActivity;
import com.solnevel.property.pro.main.activity.MainActivity;
import com.solnevel.property.pro.main.activity.SplashActivity;
import com.solnevel.property.pro.profile.activity.AutoRepostActivity;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LinksTest extends AppTest {

    /** Follows the link as another app would, and returns the screen the matcher opened. */
    static Intent follow(String link) {
        host().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        Activity matcher = openLink();
        assertTrue(matcher.isFinishing());
        // Takes and consumes the application's next started activity, so each call reads the
        // target of its own link.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachAppLinkOpensItsScreen() throws Exception {
        signInAs(1);
        Object[][] links = {
                {"nestiapro://property/chatproperty", ChatPropertiesActivity.class},
                {"nestiapro://property/rental/properties/101", RentalDetailsActivity.class},
                {"nestiapro://property/sale/properties/301", SaleDetailsActivity.class},
                {"nestiapro://property/rental/commercial/properties/401", CommercialRentalDetailsActivity.class},
                {"nestiapro://property/sale/commercial/properties/501", CommercialSaleDetailsActivity.class},
                {"nestiapro://conversation/conversations", MainActivity.class},
                {"nestiapro://conversation/users/3/conversation", ActivityAgentChat.class},
                {"nestiapro://mylisting/home", PropertyWrapperActivity.class},
                {"nestiapro://buy/members", BuyMemberActivity.class},
                {"nestiapro://buy/reposts", BuyPostTopActivity.class},
                {"nestiapro://autorepost/reposts", AutoRepostActivity.class},
                {"nestiapro://featuredlistings", FeaturedListingHomeActivity.class}};
        for (Object[] link : links) {
            Intent opened = follow((String) link[0]);
            // The link is the failure message, so a mismatch names the link that failed.
            assertEquals((String) link[0], ((Class<?>) link[1]).getName(), opened.getComponent().getClassName());
        }
        // The conversations link opens MainActivity on tab 3; a missing extra would read as 0.
        assertEquals(3, follow("nestiapro://conversation/conversations").getIntExtra("intent_key_tab_index", 0));

        assertEquals(SplashActivity.class.getName(), follow("nestiapro://property/login").getComponent().getClassName());
        // Checked after following the login link, which signs the user out.
        assertFalse(UserSession.getInstance().isLoggedIn());
    }
}
