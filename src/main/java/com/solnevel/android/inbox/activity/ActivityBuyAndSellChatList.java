/*
 * Hosts the inbox fragment in one of two modes chosen by the launch extras: a plain chat list, or
 * a list limited to the buyers of one item. In item mode it first fetches that item's buyer ids on
 * an I/O thread. It joins them into a comma-separated string and passes that to the fragment as
 * its receiver filter. A loading dialog covers the request and is closed on completion or on
 * error. The pending request is kept in a field so onDestroy can cancel it.
 */
package com.solnevel.android.inbox.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solnevel.android.inbox.fragment.FragmentInbox;
import com.solnevel.android.inbox.R;
import com.solnevel.android.restfulapi.buynsell.api.BuyAndSellApiRx;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.view.BaseActivity;

import java.util.List;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ActivityBuyAndSellChatList extends BaseActivity {

    private Toolbar toolbar;
    private ImageButton inboxButton;
    private Subscription buyerIdsSubscription;

    /**
     * onCreate checks whether this extra is present, not its false value, so this launcher always
     * opens the plain-list branch without a toolbar.
     */
    public static void startChatList(Context context) {
        Intent intent = new Intent(context, ActivityBuyAndSellChatList.class);
        intent.putExtra("INTENT_KEY_IS_CHAT_LIST", false);
        context.startActivity(intent);
    }

    /**
     * Item mode keeps the toolbar, and its inbox button opens the plain list as a new screen.
     */
    public static void startChatListForItem(Context context, int itemId) {
        Intent intent = new Intent(context, ActivityBuyAndSellChatList.class);
        intent.putExtra("INTENT_KEY_ITEM_ID", itemId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nib_activity_chat_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Branches on the presence of the chat-list extra. With neither extra, only the inbox
        // button is wired and no fragment is added.
        if (getIntent() != null && getIntent().hasExtra("INTENT_KEY_IS_CHAT_LIST")) {
            toolbar.setVisibility(View.GONE);
            // On recreation the fragment manager restores the old fragment, so a new one is added
            // only when the container is empty.
            if (getSupportFragmentManager().findFragmentById(R.id.inbox_fragment) == null) {
                showInboxFragment(false, null);
            }
        } else {
            inboxButton = (ImageButton) findViewById(R.id.btn_inbox);
            inboxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackClick("BuySellChatList-inbox");
                    startChatList(ActivityBuyAndSellChatList.this);
                }
            });

            if (getIntent() != null && getIntent().hasExtra("INTENT_KEY_ITEM_ID")) {
                // The screen is tracked only in item mode.
                AnalyticsTracker.trackScreen("BuySellChatList");

                if (getSupportFragmentManager().findFragmentById(R.id.inbox_fragment) == null) {
                    loadBuyerIds();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the callbacks below from reaching a destroyed activity.
        if (buyerIdsSubscription != null) {
            buyerIdsSubscription.unsubscribe();
            buyerIdsSubscription = null;
        }
        super.onDestroy();
    }

    private void loadBuyerIds() {
        //Show Loading
        showLoading(false, (DialogInterface.OnCancelListener) null);
        // The item id falls back to 0 if the extra is missing.
        int itemId = getIntent().getIntExtra("INTENT_KEY_ITEM_ID", 0);

        buyerIdsSubscription = ApiClient.create(BuyAndSellApiRx.class)
                .getBuyerIds(itemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleBuyerIds((List<Integer>) o);
                    }

                    public void handleBuyerIds(List<Integer> buyerIds) {
                        // For example, [12, 40] becomes "12,40". An empty list joins to "" and is
                        // replaced by "0", so the fragment always receives a non-empty filter. The
                        // loading dialog stays up until onCompleted.
                        String ids = TextUtils.join(",", buyerIds);
                        if (ids == null || ids.length() == 0) {
                            ids = "0";
                        }

                        showInboxFragment(true, ids);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable e) {
                        // RxJava does not call onCompleted after onError, so this path must close
                        // the loading dialog itself.
                        hideLoading(null);
                        Toast.makeText(ActivityBuyAndSellChatList.this, getString(R.string.nuc_msg_network_issue_try_again),
                                Toast.LENGTH_SHORT).show();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // On success, this is the only place the loading dialog is closed.
                        hideLoading(null);
                    }
                });
    }

    private void showInboxFragment(boolean isChatList, String receiverIds) {
        Fragment inboxFragment = new FragmentInbox();
        Bundle args = new Bundle();
        // Back navigation is always on. The filter extras are added only when isChatList is true,
        // which is the item-mode call, so plain mode passes just the back-navigation flag.
        args.putBoolean("com.solnevel.user.conversation.fragment.FragmentInbox.EXTRA_SHOW_BACK_NAV", true);
        if (isChatList) {
            args.putBoolean("com.solnevel.user.conversation.fragment.FragmentInbox.EXTRA_IS_CHAT_LIST", isChatList);
            args.putString("com.solnevel.user.conversation.fragment.FragmentInbox.EXTRA_RECEIVER_IDS", receiverIds);
        }
        inboxFragment.setArguments(args);

        // commitAllowingStateLoss lets the add run from the network callback even after the
        // activity's state has been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.inbox_fragment, inboxFragment).commitAllowingStateLoss();
    }
}
