/*
 * Drives ActivityAgentChat under Robolectric while signed in as user 1, and checks each result in
 * BackendServer's collections and in the local InboxStorage message table. Each test opens a chat
 * with chatWith, which starts the screen for a client id and waits until its conversation is
 * loaded; chatWithCarol also waits for the seeded history to render. Sends go through type, which
 * fills the input and clicks send. The tests then poll with waitFor until the local row, the
 * server collection or the RecyclerView shows the change. Tests that add block rows to the server
 * remove them again with removeAll.
 */
package com.solnevel.android.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.solnevel.android.inbox.activity.ActivityAgentChat;
import com.solnevel.android.inbox.activity.BlockedListActivity;
import com.solnevel.android.inbox.fragment.FragmentAgentInbox;
import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.inbox.storage.InboxStorage;
import com.solnevel.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import backend.BackendServer;

/** The agent's chat with a client (ActivityAgentChat on ChatActivity), over the backend stand-in. */
public class AgentChatTest extends AppTest {

    /**
     * Takes the last element of chat_messages as the newest message, so it relies on sent messages
     * being appended to the end of that array.
     */
    static JsonNode lastMessageInStandIn() {
        JsonNode messages = BackendServer.current().collection("chat_messages");
        return messages.get(messages.size() - 1);
    }

    /**
     * Runs a blocking StorIO query on the local messages table for one conversation, ordered by
     * create_time DESC, so get(0) in the tests is always the latest row.
     */
    private static List<MyMessage> stored(Activity screen, int conversationId) {
        return InboxStorage.getInstance(screen).get().listOfObjects(MyMessage.class)
                .withQuery(Query.builder().table("messages").where("conversation_id=?").whereArgs(conversationId)
                        .orderBy("create_time DESC").build())
                .prepare().executeAsBlocking();
    }

    /**
     * Starts the chat from the host for a client id and returns only once the conversation field
     * is set; tests that read chat.conversation or its id depend on this wait.
     */
    private static ActivityAgentChat chatWith(int clientId) throws Exception {
        ActivityAgentChat.startWithAttendee(host(), clientId);
        ActivityAgentChat chat = open(ActivityAgentChat.class);
        waitFor(() -> chat.conversation != null);
        return chat;
    }

    /** Carol's chat, once it shows her last seeded message. */
    private static ActivityAgentChat chatWithCarol() throws Exception {
        // Client 3's chat is conversation 101, whose seeded messages and local rows the tests
        // below check.
        ActivityAgentChat chat = chatWith(3);
        waitFor(() -> shown(chat, R.id.recycler_view, R.id.normal_message).contains("Saturday morning works, call me at 93334444"));
        return chat;
    }

    /**
     * Fills the input and clicks send, as a user would; one test checks that the screen clears the
     * input afterwards.
     */
    private static void type(ActivityAgentChat chat, String text) {
        ((EditText) chat.findViewById(R.id.input_et)).setText(text);
        chat.findViewById(R.id.send_btn).performClick();
    }

    @Before
    public void signInAsAgent() throws Exception {
        // All tests run as user 1, the id later expected as sender_id on outgoing messages.
        signInAs(1);
    }

    @Test
    public void messagesAreLoadedStoredAndShownAndPollingBringsNewOnes() throws Exception {
        ActivityAgentChat chat = chatWithCarol();
        assertEquals("Carol Ng", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(shown(chat, R.id.recycler_view, R.id.normal_message).contains("Yes it is. Would you like to view it?"));
        // The load must have written at least three rows for conversation 101 to local storage,
        // not only rendered them.
        assertTrue(stored(chat, 101).size() >= 3);

        // Appends an incoming message from client 3 straight to the server collection, with the
        // current time so it sorts as the newest.
        ObjectNode reply = ((ArrayNode) BackendServer.current().collection("chat_messages")).addObject();
        reply.put("id", 1000).put("conversation_id", 101).put("sender_id", 3).put("type", 15)
                .put("create_time", System.currentTimeMillis()).putObject("message_content").put("text", "See you then");
        // pollTimer is a private field of ActivityAgentChat's superclass, so it is read by
        // reflection, and the Robolectric shadow fires one tick instead of waiting out the
        // countdown.
        Field timer = chat.getClass().getSuperclass().getDeclaredField("pollTimer");
        timer.setAccessible(true);
        shadowOf((CountDownTimer) timer.get(chat)).invokeTick(0);
        waitFor(() -> shown(chat, R.id.recycler_view, R.id.normal_message).contains("See you then"));
        // Id 1000 must be the first row of the newest-first query, which proves the poll stored
        // the message and did not only show it.
        assertEquals(Integer.valueOf(1000), stored(chat, 101).get(0).getId());
    }

    @Test
    public void aTextGoesToTheClientAndItsRowGetsTheServerId() throws Exception {
        ActivityAgentChat chat = chatWithCarol();
        type(chat, "Is 10am fine?");

        // Waits for the newest local row to reach status 0, the value the test expects once the
        // server has accepted the send.
        waitFor(() -> stored(chat, 101).get(0).getStatus() == 0);
        JsonNode sent = lastMessageInStandIn();
        assertEquals("Is 10am fine?", sent.path("message_content").path("text").asText());
        assertEquals(1, sent.path("sender_id").asInt());
        // The local row must carry the id the server assigned to the sent message, so the row is
        // updated after the send.
        assertEquals(sent.path("id").asInt(), (int) stored(chat, 101).get(0).getId());
        assertEquals("", ((EditText) chat.findViewById(R.id.input_et)).getText().toString());
        waitFor(() -> shown(chat, R.id.recycler_view, R.id.normal_message).get(0).equals("Is 10am fine?"));
    }

    @Test
    public void theListingPickedInThePickerIsSentAsACard() throws Exception {
        ActivityAgentChat chat = chatWith(3);
        // Builds the intent a listing picker would return: price travels as a string and relatedId
        // as an int.
        Intent picked = new Intent().putExtra("type", 13).putExtra("scheme", "solnevel://property/rental/properties/77")
                .putExtra("title", "3 bedroom condo at Tanjong Pagar").putExtra("url", "https://image.example/77.jpg")
                .putExtra("price", "4500.0").putExtra("relatedId", 77);
        // Delivers the intent straight to the activity as the result for request code 1048 with
        // RESULT_OK, without running any picker screen.
        shadowOf(chat).callOnActivityResult(1048, Activity.RESULT_OK, picked);

        waitFor(() -> lastMessageInStandIn().path("type").asInt() == 13);
        JsonNode card = lastMessageInStandIn().path("message_content");
        assertEquals("3 bedroom condo at Tanjong Pagar", card.path("title").asText());
        // The string price 4500.0 must arrive as a number in the message content; a delta of 0
        // demands an exact match.
        assertEquals(4500.0, card.path("price").asDouble(), 0);
        // relatedId from the intent ends up nested under ext as related_id in the sent content.
        assertEquals(77, card.path("ext").path("related_id").asInt());
        assertEquals("solnevel://property/rental/properties/77", card.path("scheme").asText());
        waitFor(() -> shown(chat, R.id.recycler_view, R.id.card_title).contains("3 bedroom condo at Tanjong Pagar"));
    }

    @Test
    public void aMessageRefusedByAClientWhoBlockedTheAgentIsResentOnTap() throws Exception {
        // A block row in which user 5 blocks user 1, so the agent's message to client 5 is
        // refused.
        BackendServer.current().collection("chat_blocks").addObject().put("user_id", 5).put("blocked_user_id", 1);
        ActivityAgentChat chat = chatWith(5);
        type(chat, "Hello Fay");
        // The refusal shows as exactly one alert row, and the newest local row is kept with status
        // 4.
        waitFor(() -> shown(chat, R.id.recycler_view, R.id.chat_alert_text).size() == 1);
        assertEquals(chat.getString(R.string.nib_inbox_chat_block_alert), shown(chat, R.id.recycler_view, R.id.chat_alert_text).get(0));
        int conversationId = chat.conversation.getId();
        assertEquals(4, (int) stored(chat, conversationId).get(0).getStatus());

        // Removing the block lets the retry succeed; the list's first child is taken as the failed
        // row that holds the retry control.
        BackendServer.current().collection("chat_blocks").removeAll();
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        list.getChildAt(0).findViewById(R.id.chat_send_failed).performClick();
        waitFor(() -> stored(chat, conversationId).get(0).getStatus() == 0);
        assertEquals("Hello Fay", lastMessageInStandIn().path("message_content").path("text").asText());
        // After the retry the conversation still has a single local row, so the resend reuses the
        // failed row instead of adding another one.
        assertEquals(1, stored(chat, conversationId).size());
        waitFor(() -> shown(chat, R.id.recycler_view, R.id.chat_alert_text).isEmpty());
    }

    @Test
    public void aBlockFromTheChatMenuShowsInTheReopenedChatTheInboxAndTheBlockedList() throws Exception {
        // Counts the server messages first, because the block must not send any chat message; this
        // is checked after the chat is reopened.
        int messages = BackendServer.current().collection("chat_messages").size();
        ActivityAgentChat first = chatWith(4);
        // Opens the overflow menu, picks its first item, then confirms with the positive button of
        // the dialog that follows.
        first.findViewById(R.id.toolbar_ic_more).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> first.findViewById(R.id.toolbar_ic_block).getVisibility() == View.VISIBLE);
        // A second, fresh chat screen for client 4 must also show the block icon, so the block
        // state does not live only in the first screen.
        ActivityAgentChat chat = chatWith(4);
        waitFor(() -> chat.findViewById(R.id.toolbar_ic_block).getVisibility() == View.VISIBLE);
        assertEquals(messages, BackendServer.current().collection("chat_messages").size());

        // Hosts FragmentAgentInbox in a plain AppCompatActivity to check how the inbox marks the
        // blocked client.
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentAgentInbox()).commitNow();
        waitFor(() -> shown(main, R.id.recyclerview, R.id.tv_name).contains("Dan Wong"));
        RecyclerView rows = main.findViewById(R.id.recyclerview);
        // For each bound row with a name, the blocked icon must be shown exactly when the row
        // belongs to the client just blocked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                assertEquals("Dan Wong".contentEquals(name.getText()), rows.getChildAt(i).findViewById(R.id.blocked_icon).isShown());
            }
        }
        // Opens the blocked-users screen through the conversation link router and expects exactly
        // one entry.
        BlockedListActivity blocked = ConsumerInboxTest.follow("solnevel://conversation/blockedusers", BlockedListActivity.class);
        waitFor(() -> shown(blocked, R.id.recycler_view, R.id.blocked_item_name).equals(List.of("Dan Wong")));
        // Removes every block row so later tests start without this block.
        BackendServer.current().collection("chat_blocks").removeAll();
    }

    @Test
    public void theContactPopupCallsTheClient() throws Exception {
        ActivityAgentChat chat = chatWithCarol();
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // Clicks the avatar in the first row that has a chat_name view; this opens the contact
        // popup, a DialogFragment tagged agent-chat.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.chat_name) != null) {
                list.getChildAt(i).findViewById(R.id.chat_avatar).performClick();
                break;
            }
        }
        waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("agent-chat") != null);
        DialogFragment popup = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("agent-chat");
        View card = popup.getView();
        assertEquals("Carol Ng", ((TextView) card.findViewById(R.id.popup_name)).getText().toString());
        // The popup shows the phone with a prefix separated by a space, and the same string later
        // appears in the tel: URI.
        assertEquals("65 93334444", ((TextView) card.findViewById(R.id.popup_phone_tv)).getText().toString());

        // Tapping the phone row opens a confirm dialog; confirming it makes the screen request
        // CALL_PHONE with request code 333.
        card.findViewById(R.id.popup_phone_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(chat).getLastRequestedPermission() != null);
        assertEquals(333, shadowOf(chat).getLastRequestedPermission().requestCode);
        // Robolectric neither grants permissions nor calls back by itself, so the test grants
        // CALL_PHONE and calls onRequestPermissionsResult by hand; only then is the ACTION_CALL
        // intent started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        chat.onRequestPermissionsResult(333, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:65 93334444", call.getDataString());
    }
}
