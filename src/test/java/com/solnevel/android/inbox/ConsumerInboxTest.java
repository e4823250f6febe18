/*
 * Tests the consumer side of the inbox by opening screens the way the app opens links:
 * DeepLinkNavigator hands a URI to ActivityConversationSchemeMatcher, which must finish after it
 * starts the target screen. The static helpers here are also used by AgentChatTest and
 * SocialShareTest. follow opens a link and returns the screen it started. install and linksGoOut
 * register activities of other packages in Robolectric's package manager, so implicit intents can
 * resolve outside the app. handedOn pops the next intent the application started. Sent messages
 * are checked in BackendServer's chat_messages collection, filtered by conversation id.
 */
package com.solnevel.android.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solnevel.android.inbox.activity.ActivityBuyAndSellChatList;
import com.solnevel.android.inbox.activity.ActivityChat;
import com.solnevel.android.inbox.activity.ActivityConversationSchemeMatcher;
import com.solnevel.android.inbox.activity.BlockedListActivity;
import com.solnevel.android.inbox.fragment.FragmentInbox;
import com.solnevel.android.inbox.model.MyConversation;
import com.solnevel.android.usercenter.login.activity.ActivityLink;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** The consumer inbox, chat list, chat and blocked list, each opened through the conversation link router. */
public class ConsumerInboxTest extends AppTest {

    /** Opens the link as the app opens links, lets the conversation link router route it, and shows the screen it starts. */
    public static <T extends Activity> T follow(String link, Class<T> screen) {
        // Routing takes two steps: the navigator starts the matcher, and after open builds it, the
        // matcher must already be finishing; open is then used again for the screen the matcher
        // started.
        DeepLinkNavigator.openUri(host(), Uri.parse(link));
        assertTrue(open(ActivityConversationSchemeMatcher.class).isFinishing());
        return open(screen);
    }

    /** An app of another package that takes intents of this filter. */
    public static void install(String packageName, IntentFilter filter) {
        // Registers an activity named after the package plus .Main, and attaches the filter to it
        // so that matching implicit intents resolve to that package.
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Another app that takes solnevel links of this host (the usercenter's link router is another area's). */
    public static void linksGoOut(String host) {
        // CATEGORY_DEFAULT is needed for implicit activity starts to match, and a null port in the
        // authority lets any port match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("solnevel");
        filter.addDataAuthority(host, null);
        install("links.example", filter);
    }

    /**
     * Each call consumes one intent from the application's queue of started activities, so calls
     * must follow the order in which screens were started.
     */
    public static Intent handedOn() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Walks chat_messages in array order and keeps one conversation's entries; new messages land
     * at the end, so the tests can find them by index.
     */
    private static List<JsonNode> messagesIn(int conversationId) {
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode message : BackendServer.current().collection("chat_messages")) {
            if (message.path("conversation_id").asInt() == conversationId) {
                found.add(message);
            }
        }
        return found;
    }

    @Test
    public void theInboxAsksAGuestToLogInAndListsTheirChatsOnceSignedIn() throws Exception {
        linksGoOut("usercenter");
        // As a guest, the router's started intent is taken with handedOn and built through a
        // controller, so the screen can later be paused and resumed.
        DeepLinkNavigator.openUri(host(), Uri.parse("solnevel://conversation/conversations?item_id="));
        open(ActivityConversationSchemeMatcher.class);
        ActivityController<ActivityBuyAndSellChatList> controller = Robolectric.buildActivity(ActivityBuyAndSellChatList.class,
                handedOn()).setup();
        ActivityBuyAndSellChatList inbox = controller.get();
        waitFor(() -> inbox.findViewById(R.id.login_panel).getVisibility() == View.VISIBLE);
        inbox.findViewById(R.id.btn_login).performClick();
        // Because usercenter links are registered to another package, the login button's link is
        // handed to the system, and its data is checked.
        assertEquals("solnevel://usercenter/login", handedOn().getDataString());

        signInAs(3);
        // Pausing and resuming makes the screen load again, now signed in as user 3.
        controller.pause().resume();
        waitFor(() -> shown(inbox, R.id.recyclerview, R.id.tv_name).contains("Dan Wong"));
        assertEquals(View.GONE, inbox.findViewById(R.id.login_panel).getVisibility());
        assertTrue(shown(inbox, R.id.recyclerview, R.id.tv_name).containsAll(Arrays.asList("Alice Tan", "Fay Ong")));
        assertTrue(shown(inbox, R.id.recyclerview, R.id.tv_short_last_msg).contains("Is the bike still for sale?"));

        // Clicks the row whose name matches; the chat it starts must carry the conversation with
        // id 103 under the serialized extra key.
        RecyclerView list = inbox.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null && "Dan Wong".contentEquals(name.getText())) {
                list.getChildAt(i).performClick();
            }
        }
        Intent chat = handedOn();
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(Integer.valueOf(103), ((MyConversation) chat.getSerializableExtra(
                "com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_CONVERSATION")).getId());
    }

    @Test
    public void theChatListOfAnItemShowsTheBuyersWhoAskedAboutIt() throws Exception {
        signInAs(3);
        ActivityBuyAndSellChatList chats = follow("solnevel://conversation/conversations?item_id=501", ActivityBuyAndSellChatList.class);
        // Item 501 must list exactly two buyers, in a fixed order, each with their last message.
        waitFor(() -> chats.findViewById(R.id.recyclerview) != null && shown(chats, R.id.recyclerview, R.id.tv_name).size() == 2);
        assertEquals(Arrays.asList("Dan Wong", "Fay Ong"), shown(chats, R.id.recyclerview, R.id.tv_name));
        assertTrue(shown(chats, R.id.recyclerview, R.id.tv_short_last_msg).contains("Is the bike still for sale?"));
    }

    @Test
    public void anItemNobodyAskedAboutOffersTheWholeInbox() throws Exception {
        signInAs(3);
        follow("solnevel://conversation/conversations?item_id=999", ActivityBuyAndSellChatList.class);
        // No conversation matches item 999, so an alert offers the whole inbox; after the positive
        // click, idling the main looper lets the start run, and the intent must carry
        // INTENT_KEY_IS_CHAT_LIST.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nib_chat_list_alert_message),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handedOn().hasExtra("INTENT_KEY_IS_CHAT_LIST"));
    }

    @Test
    public void aBuyerSendsTheItemCardWithTheirQuestionAndIsOfferedPhoneVerificationOnce() throws Exception {
        // A buyer whose phone is not verified: Fay's account, without its phone for this test.
        ObjectNode fay = stored("users", "id", 5);
        // Saves the phone, blanks it on user 5's record, and restores it in finally, so the
        // account is put back even if an assertion fails.
        String phone = fay.path("phone").asText();
        fay.put("phone", "");
        try {
            buyerSendsTheItemCard();
        } finally {
            fay.put("phone", phone);
        }
    }

    private void buyerSendsTheItemCard() throws Exception {
        signInAs(5);
        // The link carries the item card fields as URL-encoded query parameters, and the hint
        // parameter prefills the input.
        ActivityChat chat = follow("solnevel://conversation/users/3/conversation?type=14&title=Road%20bike%2C%2054%20cm%20frame"
                + "&price=300&image=https%3A%2F%2Fimage.example%2Fbike.jpg&scheme=solnevel%3A%2F%2Fbuysell%2Fitems%2F501"
                + "&relatedId=501&hint=Is%20it%20still%20available%3F", ActivityChat.class);
        waitFor(() -> chat.conversation != null);
        assertEquals("Carol Ng", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        EditText input = chat.findViewById(R.id.input_et);
        assertEquals("Is it still available?", input.getText().toString());
        // Counts conversation 104's messages before sending, so the new ones can be picked out by
        // index.
        int sent = messagesIn(104).size();

        chat.findViewById(R.id.send_btn).performClick();
        // One send must add two server messages from sender 5, a type 14 card and a type 15 text;
        // the loop picks each one by type and makes no assumption about their order.
        waitFor(() -> messagesIn(104).size() == sent + 2);
        JsonNode card = null;
        JsonNode text = null;
        for (JsonNode message : messagesIn(104).subList(sent, sent + 2)) {
            assertEquals(5, message.path("sender_id").asInt());
            card = message.path("type").asInt() == 14 ? message : card;
            text = message.path("type").asInt() == 15 ? message : text;
        }
        assertEquals("Road bike, 54 cm frame", card.path("message_content").path("title").asText());
        assertEquals(501, card.path("message_content").path("ext").path("related_id").asInt());
        assertEquals("Is it still available?", text.path("message_content").path("text").asText());

        // After the send, the verify dialog appears, and its positive button hands ActivityLink to
        // the system.
        waitFor(() -> latestAlert() != null);
        AlertDialog verify = latestAlert();
        assertEquals(chat.getString(R.string.nib_dialog_verify_msg), ((TextView) verify.findViewById(android.R.id.message)).getText().toString());
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityLink.class.getName(), handedOn().getComponent().getClassName());

        // A second send adds only one message, and the latest dialog is still the same verify
        // instance, so the offer is not shown again.
        input.setText("I can pick it up tomorrow");
        chat.findViewById(R.id.send_btn).performClick();
        waitFor(() -> messagesIn(104).size() == sent + 3);
        assertTrue(ShadowDialog.getLatestDialog() == verify);
    }

    @Test
    public void aListingLinkWithoutAPriceLeavesTheLinkRouterWithoutACrash() throws Exception {
        // The link has no price, image or scheme, and the router must still finish without
        // throwing.
        DeepLinkNavigator.openUri(host(), Uri.parse("solnevel://conversation/users/3/conversation?type=14&title=Road%20bike&relatedId=501"));
        assertTrue(open(ActivityConversationSchemeMatcher.class).isFinishing());
    }

    @Test
    public void theWholeInboxIsShownOnceAfterTheScreenIsRecreated() throws Exception {
        signInAs(3);
        ActivityController<ActivityBuyAndSellChatList> controller = Robolectric.buildActivity(ActivityBuyAndSellChatList.class,
                new Intent(host(), ActivityBuyAndSellChatList.class).putExtra("INTENT_KEY_IS_CHAT_LIST", false)).setup();
        // recreate rebuilds the activity together with its saved fragments; after that, exactly
        // one FragmentInbox may be present.
        controller.recreate();
        int inboxes = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            inboxes += fragment instanceof FragmentInbox ? 1 : 0;
        }
        assertEquals(1, inboxes);
    }

    @Test
    public void blockedUsersAreListedUnderTheirInitialAndOpenTheirProfile() throws Exception {
        linksGoOut("usercenter");
        signInAs(3);
        BlockedListActivity none = follow("solnevel://conversation/blockedusers", BlockedListActivity.class);
        // User 3 has no blocks yet, so the empty status view with its text must be shown.
        waitFor(() -> none.findViewById(R.id.tv_empty_status) != null && none.findViewById(R.id.tv_empty_status).isShown());
        assertEquals(none.getString(R.string.nib_inbox_blocked_empty_text),
                ((TextView) none.findViewById(R.id.tv_empty_status)).getText().toString());

        ArrayNode blocks = BackendServer.current().collection("chat_blocks");
        // Adds two blocks by user 3, on user 5 and then user 4; the list shows them in this
        // insertion order, each under a header row with the name's initial.
        blocks.addObject().put("user_id", 3).put("blocked_user_id", 5);
        blocks.addObject().put("user_id", 3).put("blocked_user_id", 4);
        try {
            BlockedListActivity blocked = follow("solnevel://conversation/blockedusers", BlockedListActivity.class);
            waitFor(() -> shown(blocked, R.id.recycler_view, R.id.blocked_item_name).size() == 2);
            assertEquals(Arrays.asList("F", "D"), shown(blocked, R.id.recycler_view, R.id.blocked_item_title));
            assertEquals(Arrays.asList("Fay Ong", "Dan Wong"), shown(blocked, R.id.recycler_view, R.id.blocked_item_name));
            RecyclerView list = blocked.findViewById(R.id.recycler_view);
            // The rows run header, entry, header, entry, so child 3 is user 4's entry; its profile
            // link is handed to the system because usercenter links go to another package.
            list.getChildAt(3).performClick();
            assertEquals("solnevel://usercenter/users/4/profile", handedOn().getDataString());
        } finally {
            // Removes only user 3's blocks, walking backwards so that each removal does not shift
            // the indexes still to be visited.
            for (int i = blocks.size() - 1; i >= 0; i--) {
                if (blocks.get(i).path("user_id").asInt() == 3) {
                    blocks.remove(i);
                }
            }
        }
    }
}
