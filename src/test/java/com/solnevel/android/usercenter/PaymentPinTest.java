/*
 * Drives the payment PIN flows end to end from links: setting a new PIN by typing it twice,
 * replacing a forgotten PIN after a code sent to the phone, and filing a manual identity check
 * with two card photos. Each test signs a user in, follows a link to the first screen, acts on its
 * views, and then reads the backend server's records. A flow is complete when its screen finishes,
 * so the tests wait for isFinishing before they check what was stored.
 */
package com.solnevel.android.usercenter;

import static com.solnevel.android.usercenter.SettingsTest.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solnevel.android.uikit.AuthCodeInputView;
import com.solnevel.android.usercenter.login.view.InputEditText;
import com.solnevel.android.usercenter.payment.activity.ActivityForgotPaymentPwd;
import com.solnevel.android.usercenter.payment.activity.ActivityManualAuthentication;
import com.solnevel.android.usercenter.payment.activity.ActivitySetPaymentPwd;
import com.solnevel.living.session.UserProfileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

public class PaymentPinTest extends UserCenterAppTest {

    @Test
    public void aNewPinByLinkIsTypedTwiceAndStored() throws Exception {
        signInAs(7);
        ActivitySetPaymentPwd screen = follow("solnevel://usercenter/payment/new_password", ActivitySetPaymentPwd.class);
        typePin(screen, "246802");
        // The second entry differs from the first, so the screen must show its mismatch warning
        // instead of saving.
        typePin(screen, "111111");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wrong_pwd_reminder).getVisibility());

        // After the mismatch, only a matching pair of entries finishes the screen and stores the
        // PIN under user 7.
        typePin(screen, "246802");
        typePin(screen, "246802");
        waitFor(screen::isFinishing);
        assertEquals("246802", stored("payment_pins", "user_id", 7).path("pin").asText());
        // The local profile's has-PIN flag is checked as well as the server row.
        assertTrue(UserProfileManager.getInstance().getProfile().isHasPayPin());
    }

    @Test
    public void aForgottenPinIsReplacedAfterTheCodeSentToThePhone() throws Exception {
        signInAs(8);
        ActivityForgotPaymentPwd forgot = follow("solnevel://usercenter/payment/forgot_password", ActivityForgotPaymentPwd.class);
        assertEquals("96660003", ((TextView) forgot.findViewById(R.id.forgot_phone_number)).getText().toString());
        forgot.findViewById(R.id.otp_get_code).performClick();
        // The code is looked up under the same number the screen shows, so the test polls until
        // the request to send it has been handled.
        waitFor(() -> codeSentTo("1:189:96660003") != null);
        ((AuthCodeInputView) forgot.findViewById(R.id.otp_input_view)).setText(codeSentTo("1:189:96660003"));
        waitFor(forgot::isFinishing);

        // Entering the full code finishes the forgot screen, and the screen for setting a new PIN
        // is opened next.
        ActivitySetPaymentPwd reset = open(ActivitySetPaymentPwd.class);
        typePin(reset, "445566");
        typePin(reset, "445566");
        waitFor(reset::isFinishing);
        assertEquals("445566", stored("payment_pins", "user_id", 8).path("pin").asText());
    }

    @Test
    public void manualAuthenticationUploadsBothCardsAndFilesTheRequest() throws Exception {
        signInAs(8);
        // Both permissions are granted first, so the card rows can start the photo picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityForgotPaymentPwd forgot = follow("solnevel://usercenter/payment/forgot_password", ActivityForgotPaymentPwd.class);
        forgot.findViewById(R.id.manual_auth_tv).performClick();
        ActivityManualAuthentication manual = open(ActivityManualAuthentication.class);
        ((InputEditText) manual.findViewById(R.id.full_name_input_view)).setText("Ivy Lee");
        ((InputEditText) manual.findViewById(R.id.phone_number_view)).setText("96660003");
        // Each card row starts a picker for a result, and the test answers with one temporary file
        // path under SELECTED_PHOTOS, so each of the two cards gets its own photo.
        for (int card : new int[]{R.id.upload_ic_card_layout, R.id.upload_bank_card_layout}) {
            manual.findViewById(card).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(manual).getNextStartedActivityForResult();
            File photo = File.createTempFile("card", ".jpg");
            shadowOf(manual).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                    .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        }
        // With the name, phone and both photos filled in, the submit button must be enabled.
        assertTrue(manual.findViewById(R.id.submit_btn).isEnabled());

        manual.findViewById(R.id.submit_btn).performClick();
        waitFor(manual::isFinishing);
        JsonNode request = BackendServer.current().collection("pin_applications").get(0);
        assertEquals("Ivy Lee", request.path("full_name").asText());
        // One picture is filed for each card, which makes two.
        assertEquals(2, request.path("pictures").size());
        // Filing the request also finishes the forgot screen that started the manual check.
        assertTrue(forgot.isFinishing());
    }
}
