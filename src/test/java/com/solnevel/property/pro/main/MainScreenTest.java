/*
 * Robolectric tests of the app's entry flow: the launcher, sign-in, the main screen's tabs, its
 * membership and unread-chat refresh, logout and incoming links. The static helpers start screens
 * the way the system would. launch resolves the package's launch intent and builds the splash
 * screen with the given extras. openMain builds the main screen and waits until a content fragment
 * shows. openLink checks that the manifest routes the last started intent to SchemeMatcherActivity
 * before building it. Each test reads the application's queue of started activities in order, so
 * the order of launch, open and getNextStartedActivity calls matters, and one extra or missing
 * read shifts every later check.
 */
package com.solnevel.property.pro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solnevel.android.inbox.fragment.FragmentAgentInbox;
import com.solnevel.android.restfulapi.common.model.LogoutEvent;
import com.solnevel.android.usercenter.login.activity.ActivityAgentLoginStarter;
import com.solnevel.living.account.UserSession;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.fragment.FragmentAnalysis;
import com.solnevel.property.pro.home.activity.BuyMemberActivity;
import com.solnevel.property.pro.home.activity.FeaturedListingHomeActivity;
import com.solnevel.property.pro.home.fragment.FragmentHome;
import com.solnevel.property.pro.main.activity.MainActivity;
import com.solnevel.property.pro.main.activity.SchemeMatcherActivity;
import com.solnevel.property.pro.main.activity.SplashActivity;
import com.solnevel.property.pro.main.helper.MemberInfoManager;
import com.solnevel.property.pro.post.dialog.PostChoiceDialog;
import com.solnevel.property.pro.profile.fragment.ProfileFragment;
import com.solnevel.testing.AppTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

public class MainScreenTest extends AppTest {

    /**
     * The Robolectric application that all helpers use for the package manager and the
     * started-activity queue.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's launcher, started as the system starts it. */
    static SplashActivity launch(Intent extras) {
        // getLaunchIntentForPackage resolves the manifest's launcher entry; if none is declared it
        // returns null and putExtras on the next line throws. The caller's extras, such as a tab
        // index or a scheme string, are merged into it.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup() drives create, start, resume and visible, so whatever the splash screen starts
        // during those steps is already queued when this returns.
        return Robolectric.buildActivity(SplashActivity.class, launcher.putExtras(extras)).setup().get();
    }

    /** The main screen, started with the intent the app last started it with. */
    public static MainActivity openMain() throws Exception {
        MainActivity main = open(MainActivity.class);
        // Waiting until a fragment is visible in the content container keeps callers from checking
        // tabs before the first one is attached.
        waitFor(() -> shownFragment(main) != null);
        return main;
    }

    /** The screen that handles the link the app started last (through the manifest's filters). */
    public static Activity openLink() {
        // Takes the next intent off the application's queue, so the link must be the only start
        // still pending.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // resolveActivity matches the intent against the manifest's intent filters, which proves
        // the routing rather than an explicit class; a null match would throw here.
        String handler = app().getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(SchemeMatcherActivity.class.getName(), handler);
        return Robolectric.buildActivity(SchemeMatcherActivity.class, link).setup().get();
    }

    /**
     * Returns the first fragment in the content container that is not hidden, or null when there
     * is none; fragments of other tabs that stay added but hidden are skipped.
     */
    static Fragment shownFragment(MainActivity main) {
        // Runs pending main-looper tasks first so fragment transactions the activity posted have
        // been applied.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fl_content && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void theLauncherSignsInFirstThenOpensTheMainScreen() throws Exception {
        SplashActivity splash = launch(new Intent());
        // With no session, the splash screen starts the login screen for a result with request
        // code 110.
        ShadowActivity.IntentForResult login = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(ActivityAgentLoginStarter.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(110, login.requestCode);
        // Robolectric records a start for result in the plain started-activity queue too, so it is
        // dropped here; otherwise the null check below would find the login intent.
        shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        SplashActivity again = launch(new Intent());
        // Signing in before the result is delivered means RESULT_OK finds a session, so the splash
        // screen finishes and the main screen opens on the home tab.
        signInAs(1);
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(again.isFinishing());
        assertTrue(shownFragment(openMain()) instanceof FragmentHome);
    }

    @Test
    public void withASessionTheLauncherOpensTheMainScreenOrTheLinkedScreen() throws Exception {
        signInAs(1);
        // With a session, the splash screen finishes at once; tab index 3 is the inbox, as the
        // next check shows.
        assertTrue(launch(new Intent().putExtra("intent_key_tab_index", 3)).isFinishing());
        assertTrue(shownFragment(openMain()) instanceof FragmentAgentInbox);

        // A scheme in the app's own link form goes through the link handler to the membership
        // purchase screen, while the web address below falls back to the main screen.
        launch(new Intent().putExtra("scheme", "nestiapro://buy/members"));
        openLink();
        open(BuyMemberActivity.class);

        launch(new Intent().putExtra("scheme", "https://www.company.example/news"));
        openMain();
    }

    @Test
    public void theTabsSwitchAndTheTabIndexIsHonoured() throws Exception {
        signInAs(1);
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; the intent is then
        // taken off the queue and built, so the screen sees the extra exactly as sent. Index 4 is
        // the profile tab.
        app().startActivity(new Intent(app(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("intent_key_tab_index", 4));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        waitFor(() -> shownFragment(main) instanceof ProfileFragment);
        assertTrue(main.findViewById(R.id.tab_profile).isSelected());

        main.findViewById(R.id.tab_home).performClick();
        waitFor(() -> shownFragment(main) instanceof FragmentHome);
        assertFalse(main.findViewById(R.id.tab_profile).isSelected());
        main.findViewById(R.id.tab_analysis).performClick();
        waitFor(() -> shownFragment(main) instanceof FragmentAnalysis);
        // The post button shows its dialog through the framework fragment manager, not the support
        // one the tabs use, so the check looks there.
        main.findViewById(R.id.fl_post).performClick();
        waitFor(() -> main.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PostChoiceDialog));

        // newIntent delivers a second intent to the running screen, which must switch to the tab
        // it names, here 3 for the inbox.
        controller.newIntent(new Intent(app(), MainActivity.class).putExtra("intent_key_tab_index", 3));
        waitFor(() -> shownFragment(main) instanceof FragmentAgentInbox);
        assertTrue(main.findViewById(R.id.tab_inbox).isSelected());
    }

    @Test
    public void theMainScreenRefreshesTheMembershipAndShowsUnreadChats() throws Exception {
        signInAs(5);
        // User 5 is seeded with membership level 3, one conversation with user 4, and one message
        // in it sent by user 4, so one person has contacted this user.
        BackendServer.current().collection("memberships").addObject()
                .put("user_id", 5).put("membership", 3).put("listings_total_count", 50);
        BackendServer.current().collection("chat_conversations").addObject().put("id", 952).put("type", 1)
                .putArray("member_ids").add(5).add(4);
        BackendServer.current().collection("chat_messages").addObject().put("id", 9521).put("conversation_id", 952)
                .put("sender_id", 4).put("type", 15).put("create_time", System.currentTimeMillis())
                .putObject("message_content").put("text", "Is the unit still available?");
        launch(new Intent());
        MainActivity main = openMain();
        // The main screen's refresh fills the MemberInfoManager singleton, so the test waits for
        // it to be non-null before reading the level.
        waitFor(() -> MemberInfoManager.getInstance().getMemberInfo() != null);
        assertEquals(3, (int) MemberInfoManager.getInstance().getMemberInfo().getMembership());
        View badge = main.findViewById(R.id.tab_inbox).findViewById(R.id.iv_badge);
        waitFor(badge::isShown);
        // The unread label is formatted with a count of 1, matching the single sender.
        assertEquals(main.getString(R.string.label_person_has_contacted_you, 1),
                ((TextView) main.findViewById(R.id.tv_unread_msg)).getText().toString());
        // Tapping the unread banner hides it and starts the main screen again with tab index 3;
        // tapping the inbox tab afterwards clears the badge.
        main.findViewById(R.id.ll_unread_msg_layout).performClick();
        assertFalse(main.findViewById(R.id.ll_unread_msg_layout).isShown());
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("intent_key_tab_index", 0));
        main.findViewById(R.id.tab_inbox).performClick();
        assertFalse(badge.isShown());
    }

    @Test
    public void aLogoutEventSignsOutAndGoesBackToTheLauncher() throws Exception {
        signInAs(1);
        launch(new Intent());
        MainActivity main = openMain();
        // The checks follow post directly, so the main screen must handle the event on the posting
        // thread.
        EventBus.getDefault().post(new LogoutEvent());
        assertTrue(main.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
        // The splash screen it returns to asks for login again, because the session is gone.
        SplashActivity splash = open(SplashActivity.class);
        assertEquals(ActivityAgentLoginStarter.class.getName(),
                shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aBranchLinkIsLoggedAndItsSchemeFollowed() throws Exception {
        signInAs(1);
        // The link carries an inner scheme and a campaign in its query; the main screen must log
        // it to the branch_logs collection and then start the inner scheme.
        app().startActivity(new Intent(app(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.parse("https://solnevel.app.link/agent?scheme=nestiapro://featuredlistings&campaign=mail")));
        openMain();
        waitFor(() -> BackendServer.current().collection("branch_logs").size() > 0);
        JsonNode logged = BackendServer.current().collection("branch_logs").get(0);
        assertEquals("mail", logged.path("campaign").asText());
        // The stored auth value must be 32 characters long within a delta of 2, since assertEquals
        // with a delta compares as doubles.
        assertEquals(32, logged.path("solnevel-auth").asText().length(), 2);
        openLink();
        open(FeaturedListingHomeActivity.class);
    }
}
