/*
 * Tests the Profile tab, its settings and about screens against BackendServer, and supplies agent
 * and profileTab to the other test classes. agent adds a user and a membership record and signs
 * that user in; profileTab starts MainActivity on its Profile tab. Tests then wait for the tab's
 * repost count "3/10" as the sign that this agent's membership has arrived, before tapping or
 * asserting anything. Switch tests read records back with stored to confirm what the app sent.
 */
package com.solnevel.property.pro.profile;

import static com.solnevel.property.pro.list.ListingsTest.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solnevel.android.photopicker.PhotoPickerActivity;
import com.solnevel.android.usercenter.login.activity.ActivityOtpVerification;
import com.solnevel.living.base.view.ActivityWebView;
import com.solnevel.living.session.UserProfileManager;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.activity.BuyMemberActivity;
import com.solnevel.property.pro.home.activity.MemberDetailsActivity;
import com.solnevel.property.pro.main.activity.MainActivity;
import com.solnevel.property.pro.profile.activity.AboutProActivity;
import com.solnevel.property.pro.profile.activity.SettingsActivity;
import com.solnevel.property.pro.profile.view.ThrottledSwitch;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

public class ProfileTest extends AppTest {

    /** A new agent of its own (the stand-in's data outlives each test), signed in, with a membership bought by this call. */
    static ObjectNode agent(int id, int role) throws Exception {
        // The agency_id and phone append the agent id, so each agent's values differ from every
        // other agent's.
        ObjectNode user = BackendServer.current().collection("users").addObject().put("id", id)
                .put("name", "Agent " + id).put("agency", "Bayfront Homes").put("agency_id", "L30" + id)
                .put("country_code_id", 189).put("phone", "800000" + id).put("password", "secret" + id);
        // The used and total counts 3 and 10 (reposts) and 4 and 20 (listings) are what the tab
        // shows as "3/10" and "4/20".
        BackendServer.current().collection("memberships").addObject().put("user_id", id).put("membership", role)
                .put("reposts_total_count", 10).put("reposts_used_count", 3)
                .put("listings_total_count", 20).put("listings_used_count", 4);
        // Signing in last makes the login read the records added just above.
        signInAs(id);
        return user;
    }

    /** The app's start at its Profile tab, as MainActivity opens it. */
    static MainActivity profileTab() {
        // Tab index 4 is the one that shows the Profile tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("intent_key_tab_index", 4);
        // setup runs the activity through create, start, resume and visible, so its views exist on
        // return.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void profileTabShowsTheAgentAndTheMembershipAndUploadsANewAvatar() throws Exception {
        ObjectNode me = agent(61, 2);
        MainActivity main = profileTab();
        // Waiting on the repost count makes sure the membership request has answered before the
        // other texts are read.
        waitFor(() -> "3/10".equals(text(main, R.id.tv_reposts_num)));
        assertEquals("4/20", text(main, R.id.tv_listing_num));
        assertEquals("Agent 61", text(main, R.id.tv_name));
        assertEquals("Bayfront Homes", text(main, R.id.tv_company));
        assertEquals("L3061", text(main, R.id.tv_agency_number));
        ImageView badge = main.findViewById(R.id.iv_member);
        // Membership 2 shows the premium badge.
        assertEquals(R.drawable.ic_member_premium, shadowOf(badge.getDrawable()).getCreatedFromResId());

        // Granting both permissions lets the avatar tap go straight to the photo picker without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        main.findViewById(R.id.iv_avatar).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(main).getNextStartedActivityForResult();
        // The picker is built from the intent main started for a result, and it in turn starts a
        // chooser for a result.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // The chooser's result hands the picker the written file; the picker's result then goes
        // back to main, which uploads the photo.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(main).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The first wait sees the backend record take the uploaded image address. The second sees
        // the session's cached profile report that same address.
        waitFor(() -> me.path("avatar").asText().startsWith("https://image.service.example/"));
        waitFor(() -> me.path("avatar").asText().equals(UserProfileManager.getInstance().getProfile().getAvatar()));

        main.findViewById(R.id.ll_member).performClick();
        assertEquals(MemberDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The first ThrottledSwitch under a settings row, the view a tap toggles.
     */
    static ThrottledSwitch switchOf(View row) {
        return first(row, ThrottledSwitch.class);
    }

    @Test
    public void aMemberTurnsTextMessagesAndTheDailySyncOnAndOff() throws Exception {
        agent(62, 3);
        // The SMS switch lives on the membership record; the sync switch lives on the agent_gurus
        // record, which must also be marked authorized.
        stored("memberships", "user_id", 62).put("sms_switch", true);
        BackendServer.current().collection("agent_gurus").addObject().put("user_id", 62).put("authorized", true).put("sync_switch", true);
        MainActivity main = profileTab();
        ThrottledSwitch sms = switchOf(main.findViewById(R.id.ll_sms_switch));
        ThrottledSwitch sync = switchOf(main.findViewById(R.id.ll_sync_switch));
        // Both switches show as on only after the backend answers, so the repost count is checked
        // as well.
        waitFor(() -> sms.isChecked() && sync.isChecked() && "3/10".equals(text(main, R.id.tv_reposts_num)));

        sms.performClick();
        sync.performClick();
        // Each tap turns one setting off on the backend; the wait reads the records back until
        // both show false.
        waitFor(() -> !stored("memberships", "user_id", 62).path("sms_switch").asBoolean() && !stored("agent_gurus", "user_id", 62).path("sync_switch").asBoolean());
        Thread.sleep(1000); // a switch takes one tap a second
        sms.performClick();
        sync.performClick();
        waitFor(() -> stored("memberships", "user_id", 62).path("sms_switch").asBoolean() && stored("agent_gurus", "user_id", 62).path("sync_switch").asBoolean());
        // After the second taps, both records read true again and both switches show as checked.
        assertTrue(sms.isChecked() && sync.isChecked());
    }

    @Test
    public void switchesRefuseAnAgentWithoutMembershipOrWithoutALinkedPortal() throws Exception {
        // Membership 6 may not use the switches.
        agent(63, 6);
        MainActivity main = profileTab();
        waitFor(() -> "3/10".equals(text(main, R.id.tv_reposts_num)));
        ThrottledSwitch sms = switchOf(main.findViewById(R.id.ll_sms_switch));
        sms.performClick();
        // The switch stays off, and a toast says text notifications are for members.
        assertFalse(sms.isChecked());
        assertEquals(main.getString(R.string.msg_member_can_enjoy_text_notifications), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.ll_member).performClick();
        // For that agent the membership row opens the purchase screen instead of membership
        // details.
        assertEquals(BuyMemberActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Agent 64 is a member but has no agent_gurus record, so the sync switch is refused for a
        // missing linked account.
        agent(64, 2);
        MainActivity member = profileTab();
        waitFor(() -> "3/10".equals(text(member, R.id.tv_reposts_num)));
        ThrottledSwitch sync = switchOf(member.findViewById(R.id.ll_sync_switch));
        // the tab first shows the last agent's cached membership; wait for this agent's
        waitFor(() -> (int) ReflectionHelpers.getField(member.findViewById(R.id.ll_sync_switch), "memberType") == 2);
        sync.performClick();
        waitFor(() -> member.getString(R.string.msg_not_associated_guru).equals(ShadowToast.getTextOfLatestToast()));
        // The toast is checked with a wait because the refusal comes after the backend answers.
        assertFalse(sync.isChecked());
    }

    @Test
    public void settingsChangesThePasswordThroughTheOneTimeCode() throws Exception {
        ObjectNode me = agent(65, 6);
        // A verified phone contact is added to the user record so the password change can send a
        // one-time code to it.
        me.putArray("verify_contacts").addObject().put("contact_type", 1).put("status", 1).put("country_code_id", 189)
                .put("tel_code", 65).put("country_name", "Singapore").put("phone", "80000065");
        // Signing in again makes the login read the record now that it has the contact.
        signInAs(65);
        SettingsActivity.start(host());
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.ll_change_password).performClick();
        // open asserts that the change-password row leads to the one-time code screen.
        open(ActivityOtpVerification.class);
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePolicyAndTerms() {
        AboutProActivity.start(host());
        AboutProActivity about = open(AboutProActivity.class);
        // The version text comes from the app's build; this expects "Version 1.0".
        assertEquals("Version 1.0", text(about, R.id.tv_version));
        about.findViewById(R.id.ll_privacy_policy).performClick();
        ActivityWebView page = open(ActivityWebView.class);
        // The web screen's WebView must load the policy address held in the app's string
        // resources.
        assertEquals(about.getString(R.string.url_privacy_policy), shadowOf((WebView) page.findViewById(R.id.nwv)).getLastLoadedUrl());
        about.findViewById(R.id.ll_terms_use).performClick();
        // Each row starts a new web screen, so the second open builds a fresh one for the terms.
        page = open(ActivityWebView.class);
        assertEquals(about.getString(R.string.url_terms_of_use), shadowOf((WebView) page.findViewById(R.id.nwv)).getLastLoadedUrl());
    }
}
