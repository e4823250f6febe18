/*
 * Tests shared UI kit widgets inside a plain host activity: the dialogs, the menu dialog fragment,
 * the debounced SearchView, the guide popup and the paging LoadMoreAdapter. The dialog test and
 * the list test record their callbacks in the shared clicks list. Each of those tests then checks
 * the order and number of entries in that list. The search test drives the SearchView's edit text
 * and uses settle to let its debounce and the main looper run.
 */
package com.solnevel.android.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevel.android.uikit.menu.MenuDialogFragment;
import com.solnevel.android.uikit.searchview.SearchView;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;

public class UikitTest extends AppTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> clicks = new ArrayList<>();

    @Test
    public void dialogsShowTheirTextsAndAnswerTheirButtons() {
        Activity host = host();
        DialogHelper.showOkCancel(host, "Delete listing", "It cannot be undone.",
                (dialog, which) -> clicks.add("ok"), (dialog, which) -> clicks.add("cancel"));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("OK", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK button must record "ok" before the next dialog opens, so the order of clicks is
        // fixed.
        shadowOf(Looper.getMainLooper()).idle();

        SolnevelDialog dialog = new SolnevelDialog(host).setTitle("Renew").setMessage("Renew now?")
                .setNegativeButton("Later", v -> clicks.add("later"))
                .setPositiveButton("Renew", v -> clicks.add("renew"));
        dialog.show();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        // When both buttons are set, the divider between them is shown.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.divider_between_button).getVisibility());
        shown.findViewById(R.id.btn_dialog_positive).performClick();
        // Pressing the positive button both records "renew" and dismisses the dialog.
        assertFalse(shown.isShowing());

        FragmentActivity fragmentHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MenuDialogFragment menu = MenuDialogFragment.newInstance("Sort by", new ArrayList<>(Arrays.asList("Price", "Date")));
        menu.setOnItemClickListener(position -> clicks.add("menu " + position));
        menu.show(fragmentHost.getSupportFragmentManager(), "menu");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = menu.getView().findViewById(R.id.dialog_recycler_view);
        // A RecyclerView creates its view holders only after measure and layout. Without this
        // step, findViewHolderForAdapterPosition returns null.
        items.measure(0, 0);
        items.layout(0, 0, 600, 400);
        // The listener receives the adapter position, so clicking "Date" at position 1 records
        // "menu 1".
        items.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dialog_menu_item).performClick();

        assertEquals(Arrays.asList("ok", "renew", "menu 1"), clicks);
    }

    @Test
    public void aFailedSearchIsReportedOnceAndLaterTextStillSearchesUntilTheViewGoes() throws Exception {
        Activity host = host();
        SearchView search = new SearchView(host);
        host.setContentView(search);
        // The list is synchronized because the test reads it while the search may still be adding
        // to it.
        List<String> searched = Collections.synchronizedList(new ArrayList<>());
        List<String> found = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        // The search fails with an IOException for "offline" and maps any other text to "<text>
        // found". The third callback is null here.
        search.bindSearch(text -> {
            searched.add(text.toString());
            return "offline".equals(text.toString()) ? Observable.<String>error(new IOException("no network"))
                    : Observable.just(text + " found");
        }, found::add, null, errors::add);

        search.getEditText().setText("offline");
        // The error callback must fire exactly once for the failed search.
        waitFor(() -> errors.size() == 1);
        settle();
        // After settling, "offline" was searched only once, so the failure is not retried.
        assertEquals(Collections.singletonList("offline"), searched);
        search.getEditText().setText("tampines");
        // A search after the failure still runs and gives a result, so the error did not end the
        // search.
        waitFor(() -> found.contains("tampines found"));

        ((ViewGroup) search.getParent()).removeView(search);
        search.getEditText().setText("bedok");
        settle();
        assertFalse(searched.contains("bedok"));
    }

    /** Lets the search's 150 ms debounce pass a few times over. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 60 ms give 600 ms, four times the 150 ms debounce. The main looper idles
        // after each sleep, so results posted back to it are delivered.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void guidePopupPointsFromTheChosenSide() {
        Activity host = host();
        // With the side argument 2, the popup shows the top arrow and hides the bottom one.
        GuidePopupWindow guide = new GuidePopupWindow(host, R.string.nr_label_ok, 2);
        guide.showAsDropDown(host.getWindow().getDecorView(), 0, 0);
        assertTrue(guide.isShowing());
        assertEquals(View.VISIBLE, guide.getContentView().findViewById(R.id.iv_top_arrow).getVisibility());
        assertEquals(View.GONE, guide.getContentView().findViewById(R.id.iv_bottom_arrow).getVisibility());
        assertEquals("OK", ((TextView) guide.getContentView().findViewById(R.id.tv_guide)).getText().toString());
    }

    @Test
    public void listLoadsPagesUntilTheLastOneAndRetriesAFailedLoad() {
        Activity host = host();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list);
        // Each time the adapter asks for more items, the load callback adds "load" to clicks.
        LoadMoreAdapter adapter = new LoadMoreAdapter(() -> clicks.add("load"));
        list.setAdapter(adapter);

        // After 20 items are set with false, the adapter asks for one load and puts a footer at
        // position 20 with view type -1000.
        adapter.setItems(Collections.nCopies(20, "listing"), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("load"), clicks);
        assertEquals(-1000, adapter.getItemViewType(20));

        adapter.setLoadFailed();
        // setLoadFailed changes the footer at position 20 to type -1001. Clicking that footer
        // calls the load callback again, which adds the second "load".
        assertEquals(-1001, adapter.getItemViewType(20));
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(20).itemView.performClick();
        assertEquals(Arrays.asList("load", "load"), clicks);

        // Appending 5 items with true gives 25 items plus the footer, 26 in all. The footer, now
        // at index 25, has type -1002.
        adapter.appendItems(Collections.nCopies(5, "listing"), true);
        assertEquals(26, adapter.getItemCount());
        assertEquals(-1002, adapter.getItemViewType(25));
    }
}
