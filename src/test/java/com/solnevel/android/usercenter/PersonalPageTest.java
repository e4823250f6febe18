/*
 * Checks the personal pages reached from links: another user's home page with its header, tags,
 * posts, block menu and property cards; the following screen with its two tabs; the writers list
 * after it is stopped while loading; and the shipping address form. Every screen fills itself from
 * the backend server, so each step waits until the rows or values appear before it reads them. The
 * page test also follows a property card into a paged listing and checks the end-of-list footer.
 */
package com.solnevel.android.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.solnevel.android.uikit.flowlayout.TagFlowLayout;
import com.solnevel.android.usercenter.activity.ActivityFollowing;
import com.solnevel.android.usercenter.activity.ActivityPersonalHomePage;
import com.solnevel.android.usercenter.activity.ActivityUserProperty;
import com.solnevel.android.usercenter.activity.AddOrEditShippingInfoActivity;
import com.solnevel.android.usercenter.fragment.FollowingWritersFragment;
import com.solnevel.android.usercenter.fragment.JoinedGroupsFragment;
import com.solnevel.living.base.view.ActivityFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

public class PersonalPageTest extends UserCenterAppTest {

    @Test
    public void aUsersPageByLinkShowsTheirPostsGroupsAndTimelineAndBlocksThem() throws Exception {
        signInAs(6);
        ActivityPersonalHomePage page = follow("solnevel://usercenter/users/8/profile", ActivityPersonalHomePage.class);
        RecyclerView list = page.findViewById(R.id.rv_personal_info);
        // The header and the following rows are bound separately, so the test waits for at least
        // three rows and the header's name view before it reads any text.
        waitFor(() -> rows(list) >= 3 && list.findViewById(R.id.tv_personal_name) != null);
        assertEquals("Ivy Lee", text(list, R.id.tv_personal_name));
        // Because user 6 is viewing user 8's page, the header button must read the send-message
        // text.
        assertEquals(page.getString(R.string.nuc_text_send_message), text(list, R.id.btn_personal));
        assertEquals(3, ((TagFlowLayout) list.findViewById(R.id.tag_flow_layout)).getChildCount());
        // Row 2 is a post. Scrolling to it makes the list bind it, and idle runs the pending
        // layout. Scrolling back to 0 brings the header views back for the menu steps.
        list.scrollToPosition(2);
        idle();
        assertEquals("Open house this Saturday at Tampines Court.", text(list, R.id.tv_post_content));
        list.scrollToPosition(0);
        idle();

        page.findViewById(R.id.iv_menu_more).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first menu item blocks the user. The click passes a null view because the list only
        // needs the position.
        menu.getListView().performItemClick(null, 0, 0);
        waitFor(() -> list.findViewById(R.id.iv_ban).getVisibility() == View.VISIBLE);
        JsonNode blocks = BackendServer.current().collection("chat_blocks");
        // The new block is read from the last entry, since the collection may already hold others.
        // It records viewer 6 blocking user 8.
        assertEquals(6, blocks.get(blocks.size() - 1).path("user_id").asInt());
        assertEquals(8, blocks.get(blocks.size() - 1).path("blocked_user_id").asInt());

        RecyclerView cards = list.findViewById(R.id.rv_card);
        // The page shows two property cards, and tapping the first opens the rental listings.
        assertEquals(2, rows(cards));
        cards.getChildAt(0).performClick();
        ActivityUserProperty rentals = open(ActivityUserProperty.class);
        RecyclerView listings = rentals.findViewById(R.id.rcv);
        // The first page holds 15 rows. Scrolling far past the end asks for more, and the test
        // then waits for 16 rows and checks that the adapter reports the footer type at position
        // 16.
        waitFor(() -> rows(listings) == 15);
        listings.scrollBy(0, 100000);
        waitFor(() -> rows(listings) == 16);
        assertEquals("the no-more footer", -1002, listings.getAdapter().getItemViewType(16));
        assertEquals(rentals.getString(R.string.nuc_property_rent_title), text(rentals, R.id.tv_toolbar_title));
    }

    @Test
    public void followingByLinkListsTheWritersAndOpensOnTheGroupsTab() throws Exception {
        signInAs(6);
        // The show_tab=group parameter must select the second page, index 1, of the pager.
        ActivityFollowing following = follow("solnevel://usercenter/following?show_tab=group", ActivityFollowing.class);
        idle();
        assertEquals(1, ((ViewPager) following.findViewById(R.id.following_view_pager)).getCurrentItem());
        RecyclerView writers = null;
        RecyclerView groups = null;
        // Both fragments use the same rv_following id, so each list is told apart by its
        // fragment's type.
        for (Fragment fragment : following.getSupportFragmentManager().getFragments()) {
            RecyclerView list = fragment.getView().findViewById(R.id.rv_following);
            if (fragment instanceof FollowingWritersFragment) {
                writers = list;
            } else if (fragment instanceof JoinedGroupsFragment) {
                groups = list;
            }
        }
        // These are copied into effectively final locals because a Java lambda can capture only
        // such variables.
        RecyclerView writerList = writers;
        RecyclerView groupList = groups;
        waitFor(() -> writerList.findViewById(R.id.nuc_following_name) != null && groupList.findViewById(R.id.tv_name) != null);
        assertEquals("Market Watch", text(writerList, R.id.nuc_following_name));
        assertEquals("Harbour agents", text(groupList, R.id.tv_name));
        // The adapter holds one item more than the two writers.
        assertEquals(2, writerList.getAdapter().getItemCount() - 1);
    }

    @Test
    public void writersStoppedWhileLoadingLoadWhenShownAgain() throws Exception {
        signInAs(6);
        // Hosts the writers fragment in the generic fragment screen, which takes the fragment's
        // class name as an extra. The screen is created and started but not resumed.
        ActivityController<ActivityFragment> screen = Robolectric.buildActivity(ActivityFragment.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFragment.class)
                        .putExtra("INTENT_KEY_FRAGMENT_NAME", FollowingWritersFragment.class.getName()))
                .create().start();
        // The screen is stopped before the pending requests are answered, and only then restarted.
        // The two writer rows must still appear, so data that arrives while the screen is stopped
        // is not lost.
        screen.stop();
        requestsAnswered();
        screen.start().resume();
        waitFor(() -> rows(screen.get().findViewById(R.id.rv_following)) == 2);
    }

    @Test
    public void shippingInfoByLinkLooksUpThePostcodeAndSavesTheAddress() throws Exception {
        signInAs(6);
        AddOrEditShippingInfoActivity info = follow("solnevel://usercenter/shipping_address/add?need_address=true",
                AddOrEditShippingInfoActivity.class);
        // With need_address=true the form hides its email field.
        assertEquals(View.GONE, info.findViewById(R.id.et_email).getVisibility());
        ((EditText) info.findViewById(R.id.et_name)).setText("Gina Koh");
        ((EditText) info.findViewById(R.id.et_number)).setText("91234567");
        ((EditText) info.findViewById(R.id.et_postal_code)).setText("520123");
        // Typing the postal code starts a lookup, and the test waits for it to fill in the street.
        waitFor(() -> "123 Tampines Street 11".equals(text(info, R.id.et_street)));
        ((EditText) info.findViewById(R.id.et_floor)).setText("05");
        ((EditText) info.findViewById(R.id.et_unit_number)).setText("12");
        assertTrue(info.findViewById(R.id.tv_save).isEnabled());

        info.findViewById(R.id.tv_save).performClick();
        waitFor(info::isFinishing);
        JsonNode saved = BackendServer.current().collection("user_information").get(0);
        assertEquals("520123", saved.path("postal_code").asText());
        assertEquals("123 Tampines Street 11", saved.path("street").asText());
        // The unit number typed into the form is saved under the server's room field.
        assertEquals("12", saved.path("room").asText());
    }
}
