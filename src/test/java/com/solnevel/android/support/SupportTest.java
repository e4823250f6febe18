/*
 * Tests three support features against the fake backend: a chat report, the feedback text editor
 * and the "chat with us" button. In the report test, user 5 opens the report form from a chat's
 * menu, picks a reason, types text and confirms. The test then reads the last record of the
 * backend's feedback collection to check what was sent. The editor test checks the text the editor
 * gives back to its caller. The button test checks the guide popup, the sign-in redirect when
 * signed out, the support chat when signed in, and that the guide is not shown a second time.
 */
package com.solnevel.android.support;

import static com.solnevel.android.inbox.ConsumerInboxTest.follow;
import static com.solnevel.android.inbox.ConsumerInboxTest.handedOn;
import static com.solnevel.android.inbox.ConsumerInboxTest.linksGoOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solnevel.android.inbox.activity.ActivityChat;
import com.solnevel.android.inbox.activity.ActivityConversationSchemeMatcher;
import com.solnevel.android.support.report.activity.ActivityDescriptionContent;
import com.solnevel.android.support.report.activity.ReportActivity;
import com.solnevel.android.support.report.view.FeedbackOnlineView;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.BackendServer;

/** The report form a chat opens, the text editor of the feedback form, and the "chat with us" button. */
public class SupportTest extends AppTest {

    @Test
    public void aChatIsReportedWithTheChosenReasonAndText() throws Exception {
        signInAs(5);
        // User 5 opens the conversation with user 4, so the 4 from this link is what the report
        // later sends as related_id.
        ActivityChat chat = follow("solnevel://conversation/users/4/conversation", ActivityChat.class);
        // The test waits for the chat to load its conversation before it uses the toolbar menu.
        waitFor(() -> chat.conversation != null);
        chat.findViewById(R.id.toolbar_ic_more).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the more menu leads to ReportActivity. Idling the main looper runs the start
        // the click posted, so open can find the new activity.
        shadowOf(menu.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        ReportActivity report = open(ReportActivity.class);

        // The reasons must appear in this order, because the click below picks one by its
        // position.
        assertEquals(Arrays.asList("Spam or advertising", "Harassment", "Fraud", "Other"), shown(report, R.id.rv_report, R.id.tv_list_item));
        ((RecyclerView) report.findViewById(R.id.rv_report)).getChildAt(1).performClick();
        ((EditText) report.findViewById(R.id.et_report_input)).setText("  Keeps sending the same message  ");
        // The padded text must arrive trimmed as content.
        report.findViewById(R.id.tv_report_done).performClick();
        confirm();
        // The form does not finish at once after confirm, so waitFor polls until it does.
        waitFor(report::isFinishing);

        // The report is the newest entry, so the test reads the record at index size minus one.
        JsonNode sent = BackendServer.current().collection("feedback").get(BackendServer.current().collection("feedback").size() - 1);
        assertEquals("inbox", sent.path("category").asText());
        assertEquals("2", sent.path("options").asText());
        assertEquals("Keeps sending the same message", sent.path("content").asText());
        assertEquals("4", sent.path("related_id").asText());
        assertEquals("97770000", sent.path("contact").asText());
        // The caller gets RESULT_OK together with the com.solnevel.report flag set to true.
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        assertTrue(shadowOf(report).getResultIntent().getBooleanExtra("com.solnevel.report", false));
    }

    @Test
    public void theTextEditorGivesBackTheTrimmedTextWithinItsLimit() {
        // The editor gets the title, the hint, the starting text "The app" and a limit of 24
        // characters.
        ActivityDescriptionContent.startWithLength(host(), 3, "Your feedback", "Tell us what happened", "The app", 24);
        ActivityDescriptionContent editor = open(ActivityDescriptionContent.class);
        assertEquals("Your feedback", ((TextView) editor.findViewById(R.id.tv_edit_toolbar_title)).getText().toString());
        EditText input = editor.findViewById(R.id.et_feedback_content);
        assertEquals("The app", input.getText().toString());
        assertEquals("Tell us what happened", input.getHint().toString());

        input.setText("  The app closed when I opened a chat");
        editor.findViewById(R.id.tv_edit_toolbar_done).performClick();
        // Pressing done finishes the editor and hands the text back under extra_data_content.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("The app closed when I", shadowOf(editor).getResultIntent().getStringExtra("extra_data_content"));
    }

    @Test
    public void theChatWithUsButtonShowsItsGuideOnceAndOpensTheSupportChat() throws Exception {
        // Usercenter links are not routed inside the app, so the signed-out click can be checked
        // through the intent that handedOn returns.
        linksGoOut("usercenter");
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FeedbackOnlineView button = new FeedbackOnlineView(screen, Robolectric.buildAttributeSet().build());
        screen.setContentView(button);
        // The guide is posted when the button is attached, so the main looper must idle before the
        // popup exists.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        assertEquals(screen.getString(R.string.nsl_label_feedback_online),
                ((TextView) guide.getContentView().findViewById(R.id.tv_guide)).getText().toString());

        // When no one is signed in, the button sends a usercenter login link instead of opening
        // the chat.
        button.performClick();
        assertEquals("solnevel://usercenter/login", handedOn().getDataString());

        signInAs(1);
        // After sign-in, the same click goes through the conversation scheme matcher to a chat
        // whose title is "Support Team".
        button.performClick();
        open(ActivityConversationSchemeMatcher.class);
        ActivityChat chat = open(ActivityChat.class);
        waitFor(() -> chat.conversation != null);
        assertEquals("Support Team", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());

        // A second button is attached to the same screen. The latest popup is still the first
        // guide, so the guide is not shown again.
        screen.setContentView(new FeedbackOnlineView(screen, Robolectric.buildAttributeSet().build()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == guide);
    }
}
