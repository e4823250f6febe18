package com.solnevel.property.pro.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.session.UserProfileManager;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.activity.ChatPropertiesActivity;
import com.solnevel.property.pro.list.activity.PropertyAlbumActivity;
import com.solnevel.property.pro.list.activity.PropertySearchActivity;
import com.solnevel.property.pro.list.activity.PropertySearchResultActivity;
import com.solnevel.property.pro.list.activity.PropertyWrapperActivity;
import com.solnevel.property.pro.list.activity.RentalDetailsActivity;
import com.solnevel.property.pro.list.activity.SaleDetailsActivity;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.main.helper.MemberInfoManager;
import com.solnevel.property.pro.profile.api.ProfileApi;
import com.solnevel.android.socialsdk.ActivitySocialShare;
import com.solnevel.property.pro.main.helper.GuruDialogHelper;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

public class ListingsTest extends AppTest {

    /** Signs the agent in the way the login does: the token the stand-in issued, and the profile. */
    public static void signInAs(int userId) throws Exception {
        for (JsonNode user : BackendServer.current().collection("users")) {
            if (user.path("id").asInt() == userId) {
                Token token = JsonUtils.getMapper().treeToValue(BackendServer.current().issueToken((ObjectNode) user), Token.class);
                UserSession.getInstance().saveToken(token);
                UserProfileManager.getInstance().saveProfile(token.getUser());
            }
        }
    }

    static ObjectNode listing(String kind, int id) {
        for (JsonNode item : BackendServer.current().collection("agent_" + kind)) {
            if (item.path(kind.equals("sales") ? "detail_id" : "id").asInt() == id) {
                return (ObjectNode) item;
            }
        }
        return null;
    }

    static PropertyWrapperActivity openListings(int type, int status) throws Exception {
        CommonUtils.openListings(host(), type, status);
        return open(PropertyWrapperActivity.class);
    }

    /** The list shown now (the hub keeps the other categories' lists, hidden). */
    static RecyclerView list(Activity activity) {
        return shown(activity.getWindow().getDecorView(), R.id.rv_list);
    }

    public static <T extends View> T shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int rows(Activity activity) {
        RecyclerView list = list(activity);
        return list == null || list.getAdapter() == null ? -1 : ((LoadMoreAdapter) list.getAdapter()).getItems().size();
    }

    static String text(Activity activity, int id) {
        return ((TextView) shown(activity.getWindow().getDecorView(), id)).getText().toString();
    }

    @Test
    public void hubShowsTheChosenCategoryAndStatusAndSwitchesCategory() throws Exception {
        signInAs(1);
        PropertyWrapperActivity hub = openListings(1, 1);
        waitFor(() -> rows(hub) == 2 && text(hub, R.id.tv_pending_total).equals("1"));
        assertEquals("2", text(hub, R.id.tv_published_total));
        assertEquals("1", text(hub, R.id.tv_rejected_total));
        assertEquals(hub.getString(R.string.label_residential_rental), text(hub, R.id.tv_choice));

        hub.findViewById(R.id.ll_choice).performClick();
        View choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor(() -> "1".equals(((TextView) choice.findViewById(R.id.tv_commercial_sale_count)).getText().toString()));
        choice.findViewById(R.id.rl_commercial_sale).performClick();
        waitFor(() -> hub.getString(R.string.label_commercial_sale).equals(text(hub, R.id.tv_choice)) && rows(hub) == 1);
    }

    /** The membership as MainActivity keeps it (MemberInfoManager), read from the stand-in. */
    static void loadMembership() {
        MemberInfoManager.getInstance().saveMemberInfo(ApiClient.create(ProfileApi.class).getMemberInfo().toBlocking().first());
    }

    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static View row(Activity activity, int position) throws Exception {
        return row(activity, list(activity), position);
    }

    static View row(Activity activity, RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static ObjectNode addRental(int id, int userId, String name, int status) {
        return BackendServer.current().collection("agent_rentals").addObject()
                .put("id", id).put("user_id", userId).put("name", name).put("display_name", name)
                .put("show_status", status).put("price", 2000.0);
    }

    @Test
    public void rowActionsRepostUnpublishAndDelete() throws Exception {
        signInAs(2);
        addRental(291, 2, "Kovan Melody", 1);
        addRental(292, 2, "Kovan Residences", 3);
        PropertyWrapperActivity hub = openListings(1, 1);
        waitFor(() -> rows(hub) == 2);
        row(hub, 1).findViewById(R.id.btn_repost).performClick();
        assertEquals(hub.getString(R.string.msg_not_member_hint, hub.getString(R.string.service_tel)), dialogMessage());

        BackendServer.current().collection("memberships").addObject()
                .put("user_id", 2).put("membership", 2).put("reposts_total_count", 10).put("listings_total_count", 10);
        loadMembership();
        row(hub, 1).findViewById(R.id.btn_repost).performClick();
        waitFor(() -> listing("rentals", 291).path("intraday_reposted_count").asInt() == 1);

        row(hub, 1).findViewById(R.id.btn_un_publish).performClick();
        confirm();
        waitFor(() -> listing("rentals", 291).path("show_status").asInt() == 3 && rows(hub) == 1);

        hub.findViewById(R.id.ll_inactive).performClick();
        waitFor(() -> rows(hub) == 2);
        row(hub, 0).findViewById(R.id.iv_more).performClick();
        Activity sheet = open(ActivitySocialShare.class);
        withText(sheet.getWindow().getDecorView(), hub.getString(R.string.label_delete)).performClick();
        confirm();
        waitFor(() -> listing("rentals", 291) == null && rows(hub) == 1);
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void saleDetailShowsTheListingAndItsDialogs() throws Exception {
        signInAs(1);
        SaleDetailsActivity.start(host(), 301);
        SaleDetailsActivity detail = open(SaleDetailsActivity.class);
        waitFor(() -> text(detail, R.id.tv_address).contains("098416"));
        assertEquals(detail.getString(R.string.label_tenure_sixty_years), text(detail, R.id.tv_tenure));
        assertEquals(detail.getString(R.string.label_sale_price, "2,400,000"), text(detail, R.id.tv_price));
        detail.findViewById(R.id.fl_cover).performClick();
        assertEquals(PropertyAlbumActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        SaleDetailsActivity.start(host(), 302);
        SaleDetailsActivity noRooms = open(SaleDetailsActivity.class);
        waitFor(() -> text(noRooms, R.id.tv_address).contains("640520"));
    }

    @Test
    public void searchFindsByKeywordAndAnUnpublishedRowLeavesTheResults() throws Exception {
        signInAs(1);
        PropertySearchActivity.start(host(), 1);
        PropertySearchActivity search = open(PropertySearchActivity.class);
        EditText keyword = first(search.getWindow().getDecorView(), EditText.class);
        addRental(193, 1, "Woodleigh Crest", 1);
        keyword.setText("woodleigh");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        PropertySearchResultActivity results = Robolectric.buildActivity(PropertySearchResultActivity.class,
                shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = results.findViewById(R.id.rv_search_result);
        waitFor(() -> list.getAdapter() != null && ((LoadMoreAdapter) list.getAdapter()).getItems().size() == 1);

        row(results, list, 0).performClick();
        Intent toDetail = shadowOf(results).getNextStartedActivityForResult().intent;
        RentalDetailsActivity detail = Robolectric.buildActivity(RentalDetailsActivity.class, toDetail).setup().get();
        waitFor(() -> detail.findViewById(R.id.iv_un_publish).isShown());
        detail.findViewById(R.id.iv_un_publish).performClick();
        confirm();
        waitFor(() -> listing("rentals", 193).path("show_status").asInt() == 3);
        detail.onBackPressed();
        shadowOf(results).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(0, ((LoadMoreAdapter) list.getAdapter()).getItems().size());
    }

    @Test
    public void syncFromTheGuruAgreementImportsThePortalListings() throws Exception {
        signInAs(1);
        BackendServer.current().collection("memberships").addObject()
                .put("user_id", 1).put("membership", 2).put("reposts_total_count", 10).put("listings_total_count", 20);
        GuruDialogHelper.openSyncListings(host());
        PropertyWrapperActivity hub = open(PropertyWrapperActivity.class);
        waitFor(() -> BackendServer.current().collection("sync_tasks").size() == 1);
        assertEquals("Queenstown Residences", BackendServer.current().collection("agent_rentals")
                .get(BackendServer.current().collection("agent_rentals").size() - 1).path("name").asText());
        assertTrue(hub.findViewById(R.id.ic_syncing).isShown());
    }

    @Test
    public void chatPickerReturnsThePickedListing() throws Exception {
        signInAs(1);
        Activity chat = host();
        ChatPropertiesActivity.start(chat);
        ChatPropertiesActivity picker = open(ChatPropertiesActivity.class);
        RecyclerView published = picker.findViewById(R.id.recycler_view);
        waitFor(() -> published.getAdapter() != null && ((LoadMoreAdapter) published.getAdapter()).getItems().size() >= 2);
        row(picker, published, 0).performClick();
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(13, picked.getIntExtra("type", 0));
        assertEquals("solnevel://property/rental/properties/101", picked.getStringExtra("scheme"));
        assertTrue(picked.getStringExtra("title").startsWith("The Sail @ Marina Bay"));
    }
}
