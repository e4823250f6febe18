/*
 * Tests FragmentAgentInbox hosted as MainActivity hosts it, together with the notification and
 * comment lists that it opens. inboxTab attaches an unread listener that writes three counts into
 * the unread array. Tests wait for unread[0] to leave -1 before checking rows and counts. Test
 * data is set up by editing BackendServer's collections, such as the last_read times of user 1.
 */
package com.solnevel.android.inbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solnevel.android.inbox.activity.ActivityAgentChat;
import com.solnevel.android.inbox.activity.InboxCommentsActivity;
import com.solnevel.android.inbox.activity.InboxNotificationActivity;
import com.solnevel.android.inbox.fragment.FragmentAgentInbox;
import com.solnevel.android.inbox.model.MyConversation;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** The Inbox tab as MainActivity hosts it, and the notification and comment lists it opens. */
public class InboxTest extends AppTest {

    /**
     * Holds the system, contacts and others counts in that order; -1 means the listener has not
     * fired yet.
     */
    private final int[] unread = {-1, -1, -1};

    /** The tab, added the way MainActivity adds it, with its unread listener. */
    private AppCompatActivity inboxTab() {
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentAgentInbox inbox = new FragmentAgentInbox();
        // Each call overwrites all three slots, so the array always reflects the latest report.
        inbox.setOnUnreadCountUpdateListener((system, contacts, others) -> {
            unread[0] = system;
            unread[1] = contacts;
            unread[2] = others;
        });
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, inbox, "inbox").commitNow();
        return main;
    }

    /** In the stand-in: the agent has read all but Dan's message and the system rows. */
    private static void unreadAreDanAndTheSystemRows() {
        // Sets user 1's last_read time per conversation: 0 for conversation 102 and for every id
        // above 900, the current time for all others, so only those stay unread; with creates
        // last_read if it is missing.
        for (JsonNode conversation : BackendServer.current().collection("chat_conversations")) {
            long id = conversation.path("id").asLong();
            ((ObjectNode) conversation).with("last_read").put("1", id == 102 || id > 900 ? 0 : System.currentTimeMillis());
        }
    }

    @Test
    public void theTabListsConversationsWithUnreadCountsAndReadsAll() throws Exception {
        signInAs(1);
        unreadAreDanAndTheSystemRows();
        AppCompatActivity main = inboxTab();
        waitFor(() -> unread[0] >= 0);
        List<String> names = shown(main, R.id.recyclerview, R.id.tv_name);
        assertTrue(names.containsAll(Arrays.asList("Notifications", "Comments", "Carol Ng", "Dan Wong")));
        // The system count 12 + 11 matches the notification and comment totals paged in the tests
        // below; the contacts count is 1, and only one row shows an unread badge.
        assertArrayEquals(new int[]{12 + 11, 1, 0}, unread);
        assertEquals(Arrays.asList("1"), shown(main, R.id.recyclerview, R.id.tv_unread));

        // Read-all zeroes the counts at once; after that, the server's last_read for conversation
        // 102 must move past the fixed threshold.
        main.findViewById(R.id.tv_read_all).performClick();
        assertArrayEquals(new int[]{0, 0, 0}, unread);
        waitFor(() -> shown(main, R.id.recyclerview, R.id.tv_unread).isEmpty());
        JsonNode dan = BackendServer.current().collection("chat_conversations").findParents("id").stream()
                .filter(conversation -> conversation.path("id").asInt() == 102).findFirst().get();
        waitFor(() -> dan.path("last_read").path("1").asLong() > 1765000600000L);

        RecyclerView list = main.findViewById(R.id.recyclerview);
        // Clicks inside waitFor, calling shown again each round, because the row may not be bound
        // on the first pass; the loop stops once an activity start is pending.
        waitFor(() -> {
            shown(main, R.id.recyclerview, R.id.tv_name);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.tv_name) != null
                        && "Dan Wong".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
                    list.getChildAt(i).performClick();
                }
            }
            return Shadows.shadowOf(main).peekNextStartedActivity() != null;
        });
        Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAgentChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(Integer.valueOf(102), ((MyConversation) chat.getSerializableExtra(
                "com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_CONVERSATION")).getId());
    }

    @Test
    public void anAgentWithNoConversationsSeesOnlyTheSystemRows() throws Exception {
        // User 2 has no conversations, so only the two system rows appear and all counts stay at
        // 0.
        signInAs(2);
        AppCompatActivity main = inboxTab();
        waitFor(() -> unread[0] >= 0);
        assertArrayEquals(new int[]{0, 0, 0}, unread);
        assertEquals(Arrays.asList("Notifications", "Comments"), shown(main, R.id.recyclerview, R.id.tv_name));
    }

    /** Scrolls the list to its end until it holds this many rows. */
    private static void pageTo(Activity screen, int rows) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.requestLayout();
        waitFor(() -> {
            list.scrollBy(0, 100000);
            return ((LoadMoreAdapter) list.getAdapter()).getItems().size() >= rows;
        });
    }

    @Test
    public void notificationsArePagedTenAtATime() throws Exception {
        signInAs(1);
        InboxNotificationActivity.start(host(), 901);
        InboxNotificationActivity notifications = open(InboxNotificationActivity.class);
        waitFor(() -> shown(notifications, R.id.recycler_view, R.id.notification_title).contains("Listing update 12"));
        // The first page holds 10 items, starting from the highest-numbered one; paging to 12
        // brings in the oldest, numbered 1.
        assertEquals(10, ((LoadMoreAdapter) ((RecyclerView) notifications.findViewById(R.id.recycler_view)).getAdapter()).getItems().size());
        pageTo(notifications, 12);
        waitFor(() -> shown(notifications, R.id.recycler_view, R.id.notification_title).contains("Listing update 1"));
    }

    @Test
    public void commentsArePagedTenAtATime() throws Exception {
        signInAs(1);
        InboxCommentsActivity.start(host(), 902);
        InboxCommentsActivity comments = open(InboxCommentsActivity.class);
        waitFor(() -> shown(comments, R.id.recycler_view, R.id.comments_content).contains("Carol Ng commented on your post: Comment number 11"));
        // Comments work the same way, with 11 items paged from the highest number down to 1.
        pageTo(comments, 11);
        waitFor(() -> shown(comments, R.id.recycler_view, R.id.comments_content).contains("Carol Ng commented on your post: Comment number 1"));
    }
}
