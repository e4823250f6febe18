/*
 * Covers the settings screens reached from links: the settings list and sign-out, account security
 * with fingerprint payment, profile edits, notification topics, privacy, the about page and
 * feedback. Robolectric records activities started for a result without running them, so child
 * screens are either built from the recorded intent or skipped, and their results are passed back
 * with receiveResult. The file also holds two shared helpers: valueOf, which reads the value of a
 * settings row, and typePin, which PaymentPinTest imports.
 */
package com.solnevel.android.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solnevel.android.restfulapi.usercenter.model.login.Country;
import com.solnevel.android.support.report.activity.ActivityDescriptionContent;
import com.solnevel.android.usercenter.activity.ActivityAboutUs;
import com.solnevel.android.usercenter.activity.ActivityFeedback;
import com.solnevel.android.usercenter.activity.ActivityNotificationManage;
import com.solnevel.android.usercenter.activity.ActivityPrivacySetting;
import com.solnevel.android.usercenter.activity.ActivityProfile;
import com.solnevel.android.usercenter.activity.ActivityProfileCountrySearch;
import com.solnevel.android.usercenter.activity.ActivityProfileUsername;
import com.solnevel.living.base.notification.TopicManager;
import com.solnevel.living.base.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.usercenter.activity.ActivityAccountSecurity;
import com.solnevel.android.usercenter.activity.ActivitySettings;
import com.solnevel.android.usercenter.login.activity.ActivityLink;
import com.solnevel.android.usercenter.payment.activity.ActivitySetPaymentPwd;
import com.solnevel.android.usercenter.view.FoundationItemView;
import com.solnevel.android.usercenter.view.setting.NotificationSwitchView;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.biometric.BiometricAuth;
import com.solnevel.living.base.biometric.PaymentPasswordStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

public class SettingsTest extends UserCenterAppTest {

    static String valueOf(View screen, int row) {
        // The row is cast to FoundationItemView, so passing the id of any other kind of view
        // throws ClassCastException.
        return ((FoundationItemView) screen.findViewById(row)).getValue();
    }

    /** Types the PIN on the payment PIN screen's number keyboard. */
    static void typePin(ActivitySetPaymentPwd screen, String pin) {
        for (char digit : pin.toCharArray()) {
            // Each key's id is found by name, so digit '4' clicks the view with id tv_no_4. A
            // six-character PIN gives six key presses.
            int key = screen.getResources().getIdentifier("tv_no_" + digit, "id", screen.getPackageName());
            screen.findViewById(key).performClick();
        }
    }

    @Test
    public void settingsByLinkShowAnIncompleteAccountAndSignOut() throws Exception {
        signInAs(7);
        ActivitySettings settings = follow("solnevel://usercenter/settings", ActivitySettings.class);
        View root = settings.getWindow().getDecorView();
        // The row's value is set once the account has loaded, so the test polls until user 7's
        // security row reads the incomplete text.
        waitFor(() -> settings.getString(R.string.nuc_settings_incomplete).equals(valueOf(root, R.id.fiv_account_security)));

        root.findViewById(R.id.fiv_account_security).performClick();
        // The click only records the started intent. The test reads that intent instead of running
        // the screen, and checks that its User extra carries id 7.
        Intent security = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityAccountSecurity.class.getName(), security.getComponent().getClassName());
        assertEquals(7, ((User) security.getSerializableExtra(
                "com.solnevel.android.usercenter.activity.ActivityAccountSecurity.EXTRA_ACCOUNT_SECURITY_USER")).getId());

        root.findViewById(R.id.btn_log_out).performClick();
        // After signing out, the log-out button and the edit-profile row are hidden, and the
        // session reports no signed-in user.
        waitFor(() -> root.findViewById(R.id.btn_log_out).getVisibility() == View.GONE);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(View.GONE, root.findViewById(R.id.fiv_edit_profile).getVisibility());
    }

    @Test
    public void accountSecurityShowsTheContactsAndTurnsOnFingerprintPaymentWithThePin() throws Exception {
        signInAs(6);
        KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        FingerprintManager fingerprints = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        // A secure lock screen, fingerprint hardware and one enrolled fingerprint are set up
        // before settings opens, so the screen can offer fingerprint payment.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).setIsHardwareDetected(true);
        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).setDefaultFingerprints(1);
        ActivitySettings settings = follow("solnevel://usercenter/settings", ActivitySettings.class);
        settings.findViewById(R.id.fiv_account_security).performClick();
        ActivityAccountSecurity security = open(ActivityAccountSecurity.class);
        // The set-payment-PIN row becomes visible once the account has loaded, and the contact
        // rows are read after that.
        waitFor(() -> security.findViewById(R.id.fiv_set_payment_pwd).getVisibility() == View.VISIBLE);
        View root = security.getWindow().getDecorView();
        assertEquals("96660001", valueOf(root, R.id.fiv_phone_number));
        assertEquals("gina.koh@harbour-realty.example", valueOf(root, R.id.fiv_email));
        assertEquals(View.VISIBLE, root.findViewById(R.id.fiv_forgot_payment_pwd).getVisibility());

        root.findViewById(R.id.fiv_email).performClick();
        assertStarted(ActivityLink.class);

        // Tapping the mask over the switch opens the PIN screen. Here a single entry finishes it.
        // That turns the biometric switch on and saves the PIN locally.
        root.findViewById(R.id.switch_mask).performClick();
        ActivitySetPaymentPwd pin = open(ActivitySetPaymentPwd.class);
        typePin(pin, "135790");
        waitFor(pin::isFinishing);
        assertTrue(((NotificationSwitchView) root.findViewById(R.id.nsv_biometric_switch)).isChecked());
        assertTrue(BiometricAuth.isBiometricLoginEnabled());
        assertEquals("135790", PaymentPasswordStore.getPaymentPassword(RuntimeEnvironment.getApplication()));
    }
    @Test
    public void theProfileByLinkRenamesSetsTheNationalityAndUploadsTheAvatar() throws Exception {
        signInAs(6);
        ActivityProfile profile = follow("solnevel://usercenter/namecard", ActivityProfile.class);
        View root = profile.getWindow().getDecorView();
        assertEquals("Gina Koh", valueOf(root, R.id.fiv_user_name));

        root.findViewById(R.id.fiv_user_name).performClick();
        ShadowActivity.IntentForResult rename = shadowOf(profile).getNextStartedActivityForResult();
        // setup runs the screen through create, start and resume. Its result code and intent are
        // then passed back to the profile by hand.
        ActivityProfileUsername username = Robolectric.buildActivity(ActivityProfileUsername.class, rename.intent).setup().get();
        ((EditText) username.findViewById(R.id.cet_username)).setText("Gina K.");
        username.findViewById(com.solnevel.android.uikit.R.id.tv_edit_toolbar_done).performClick();
        shadowOf(profile).receiveResult(rename.intent, shadowOf(username).getResultCode(), shadowOf(username).getResultIntent());
        // The new name is awaited first on the server and then in the profile row.
        waitFor(() -> "Gina K.".equals(storedUser(6).path("name").asText()));
        waitFor(() -> "Gina K.".equals(valueOf(root, R.id.fiv_user_name)));

        root.findViewById(R.id.fiv_nationality).performClick();
        ShadowActivity.IntentForResult nationality = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ActivityProfileCountrySearch.class.getName(), nationality.intent.getComponent().getClassName());
        // The server stores the country's first number, 129, as the user's nationality.
        shadowOf(profile).receiveResult(nationality.intent, Activity.RESULT_OK,
                new Intent().putExtra("response_intent_key_country", new Country(129, 60, "Malaysia")));
        waitFor(() -> "Malaysia".equals(valueOf(root, R.id.fiv_nationality)));
        assertEquals(129, storedUser(6).path("nationality").asInt());

        // The temporary file exists before the picker is answered, so the path handed back points
        // to a real file.
        File photo = File.createTempFile("avatar", ".jpg");
        root.findViewById(R.id.fiv_profile_picture).performClick();
        ShadowActivity.IntentForResult avatar = shadowOf(profile).getNextStartedActivityForResult();
        shadowOf(profile).receiveResult(avatar.intent, Activity.RESULT_OK,
                new Intent().putExtra("intent_key_choose_photo_path", photo.getPath()));
        // The upload replaces the stored avatar with an image-service URL, which the test waits
        // for.
        waitFor(() -> storedUser(6).path("avatar").asText().startsWith("https://image.service.example/img/"));
    }

    @Test
    public void aProfileWithoutAPhotoStillShowsTheName() throws Exception {
        // hugo is the record that the sign-in reads, so removing its avatar changes what the
        // profile gets. The finally block puts the field back even if the assertion fails, so
        // later tests find it present.
        ObjectNode hugo = stored("users", "id", 7);
        hugo.remove("avatar");
        try {
            signInAs(7);
            ActivityProfile profile = follow("solnevel://usercenter/namecard", ActivityProfile.class);
            assertEquals("Hugo Tan", valueOf(profile.getWindow().getDecorView(), R.id.fiv_user_name));
        } finally {
            hugo.put("avatar", "");
        }
    }

    @Test
    public void notificationSwitchesByLinkShowTheServersTopicsAndSendChanges() throws Exception {
        // No user is signed in here. The link carries a topic type and a highlight flag.
        ActivityNotificationManage notifications = follow(
                "solnevel://usercenter/notification?topic_type=9&is_highlight=true", ActivityNotificationManage.class);
        NotificationSwitchView jobs = notifications.findViewById(R.id.switch_job_subscription);
        NotificationSwitchView messages = notifications.findViewById(R.id.switch_inbox_notification);
        // The inbox switch turning on shows that the server's topics have loaded.
        waitFor(messages::isChecked);
        assertTrue(((NotificationSwitchView) notifications.findViewById(R.id.switch_comments_and_replies)).isChecked());
        assertFalse(jobs.isChecked());

        // The click goes to the inner switch_button, not to the row.
        jobs.findViewById(R.id.switch_button).performClick();
        waitFor(() -> BackendServer.current().collection("notification_topics").get(0).path("topics").size() == 3);
        // The change sends three topics, the third with type 11, and also enables topic 11
        // locally.
        assertEquals(11, BackendServer.current().collection("notification_topics").get(0).path("topics").get(2).path("type").asInt());
        assertTrue(TopicManager.isTopicEnabled(11));
    }

    @Test
    public void privacyFromTheSettingsStoresWhoMayMessage() throws Exception {
        signInAs(6);
        ActivitySettings settings = follow("solnevel://usercenter/settings", ActivitySettings.class);
        settings.findViewById(R.id.fiv_privacy).performClick();
        ActivityPrivacySetting privacy = open(ActivityPrivacySetting.class);
        ViewGroup choices = privacy.findViewById(R.id.single_choice_view);
        waitFor(() -> choices.getChildCount() == 2);
        assertEquals(privacy.getString(R.string.nuc_text_everyone), ((TextView) choices.getChildAt(0).findViewById(R.id.tv_key)).getText().toString());

        // Picking the second choice stores privacy type 2 for user 6. It also puts 2 in the result
        // intent, which is read with a default of 0 so that a missing extra fails.
        choices.getChildAt(1).performClick();
        waitFor(() -> storedUser(6).path("conversation_privacy_type").asInt() == 2);
        assertEquals(2, shadowOf(privacy).getResultIntent().getIntExtra("result_key_privacy_type", 0));
    }

    @Test
    public void aboutShowsTheVersionAndFiveTapsSwitchTheDebugLog() throws Exception {
        // The anonymous PackageInfo subclass sets packageName in its initializer, so the package
        // manager reports that package as installed before the about screen opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(new PackageInfo() {{
            packageName = "com.tencent.mm";
        }});
        signInAs(7);
        ActivitySettings settings = follow("solnevel://usercenter/settings", ActivitySettings.class);
        settings.findViewById(R.id.fiv_about_solnevel).performClick();
        ActivityAboutUs about = open(ActivityAboutUs.class);
        assertEquals("Version : 1.0 (release)", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.tv_google_play).getVisibility());

        // Five taps on the logo toggle the global log flag, and five more toggle it back, so the
        // test leaves the flag as it found it.
        boolean logShown = CommonUtils.isLogShown();
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.rl_logo).performClick();
        }
        assertEquals(!logShown, CommonUtils.isLogShown());
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.rl_logo).performClick();
        }
        assertEquals(logShown, CommonUtils.isLogShown());
    }

    @Test
    public void feedbackSentFromTheSettingsShowsTheSuccessToast() throws Exception {
        signInAs(7);
        ActivitySettings settings = follow("solnevel://usercenter/settings", ActivitySettings.class);
        // Settings hears of sent feedback as request 7; no row of it opens the feedback screen yet.
        Intent feedback = new Intent(settings, ActivityFeedback.class);
        // The feedback screen is never run. Only its recorded start is answered, with null data.
        settings.startActivityForResult(feedback, 7);
        shadowOf(settings).receiveResult(feedback, Activity.RESULT_OK, null);
        TextView toast = settings.findViewById(R.id.nuc_toast_content);
        assertEquals(settings.getString(R.string.nuc_submit_feedback_success), toast.getText().toString());
    }

    @Test
    public void feedbackByLinkUploadsThePhotoAndPostsWithItsTag() throws Exception {
        ActivityFeedback feedback = follow("solnevel://usercenter/feedback?tag=listing", ActivityFeedback.class);
        feedback.findViewById(R.id.nuc_tv_feedback_content).performClick();
        // The content row starts a description screen for a result. The test builds it from that
        // intent, fills its input field directly, and passes the result back.
        ShadowActivity.IntentForResult text = shadowOf(feedback).getNextStartedActivityForResult();
        ActivityDescriptionContent content = Robolectric.buildActivity(ActivityDescriptionContent.class, text.intent).setup().get();
        content.contentInput.setText("The map does not open.");
        content.findViewById(com.solnevel.android.uikit.R.id.tv_edit_toolbar_done).performClick();
        shadowOf(feedback).receiveResult(text.intent, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Storage permission is granted, and pending work is run, before the add-photo row is
        // tapped.
        idle();
        feedback.findViewById(R.id.rl_addphone).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(feedback).getNextStartedActivityForResult();
        File photo = File.createTempFile("screen", ".jpg");
        shadowOf(feedback).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        ((EditText) feedback.findViewById(R.id.nuc_et_contact)).setText("96661234");
        // The toolbar's done button sends the feedback.
        feedback.findViewById(com.solnevel.android.uikit.R.id.tv_edit_toolbar_done).performClick();

        // The test waits until any feedback record has the content, then reads the last record.
        // Its category comes from the link's tag=listing, and its image path is the uploaded URL.
        waitFor(() -> BackendServer.current().collection("feedback").findValuesAsText("content").contains("The map does not open."));
        JsonNode sent = BackendServer.current().collection("feedback").get(BackendServer.current().collection("feedback").size() - 1);
        assertEquals("The map does not open.", sent.path("content").asText());
        assertEquals("96661234", sent.path("contact").asText());
        assertEquals("listing", sent.path("category").asText());
        assertTrue(sent.path("images").get(0).path("path").asText().startsWith("https://image.service.example/img/"));
    }
}
