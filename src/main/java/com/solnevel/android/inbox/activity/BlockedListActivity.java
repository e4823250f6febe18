/*
 * Shows the user's blocked users grouped under block keys, with loading, error and empty states
 * held in one MultiStateView. On each resume it refetches the list and flattens every Block into
 * its key followed by its users. The flat list then goes to the adapter, and tapping a user opens
 * that user's profile. The error view retries by returning to the loading state and fetching
 * again.
 */
package com.solnevel.android.inbox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solnevel.android.inbox.adapter.BlockedUsersAdapter;
import com.solnevel.android.inbox.R;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.conversation.api.ConversationApiRx;
import com.solnevel.android.restfulapi.conversation.model.Block;
import com.solnevel.android.uikit.statusview.EmptyView;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BlockedListActivity extends BaseActivity implements BlockedUsersAdapter.OnUserClickListener {
    private RecyclerView recyclerView;
    private BlockedUsersAdapter adapter;
    private MultiStateView stateView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BlockedListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain the recycler view and the multi-state view used below.
        setContentView(R.layout.nib_activity_blocked_list);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        initStateViews();

        adapter = new BlockedUsersAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);

        // Only the loading state is set here. The fetch itself starts in onResume, which follows
        // onCreate.
        showLoadingState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the list each time the screen comes back to the
        // foreground.
        loadBlockList();
    }

    /**
     * Each state gets its own view: 3 is loading, 1 is error and 2 is empty. State 0, set by
     * showContent, shows the list.
     */
    private void initStateViews() {
        //Init MultiStateView
        stateView = (MultiStateView) findViewById(R.id.multi_state_view);

        LoadingView loadingView = new LoadingView(BlockedListActivity.this);
        stateView.setViewForState(loadingView, 3);

        ErrorView errorView = new ErrorView(BlockedListActivity.this);
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                // Retry shows the loading view first, so the error view is replaced while the new
                // request runs.
                showLoadingState();
                loadBlockList();
            }
        });
        stateView.setViewForState(errorView, 1);

        EmptyView emptyView = new EmptyView(BlockedListActivity.this);
        emptyView.setStatusText(R.string.nib_inbox_blocked_empty_text);
        emptyView.setStateIcon(R.drawable.nib_ic_blocked_empty);
        stateView.setViewForState(emptyView, 2);
    }

    private void showContent() {
        stateView.setViewState(0);
    }

    private void showError() {
        stateView.setViewState(1);
    }

    private void showEmpty() {
        stateView.setViewState(2);
    }

    private void showLoadingState() {
        stateView.setViewState(3);
    }

    private void loadBlockList() {
        unSubscribeOnDestroy(ApiClient.create(ConversationApiRx.class)
                .getBlockList(null)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return flattenBlocks((List<Block>) o);
                    }

                    // Example: blocks [key k1 with users u1 and u2, key k2 with null users] become
                    // [k1, u1, u2, k2]. The adapter receives keys and User objects mixed in one
                    // list.
                    public List<Object> flattenBlocks(List<Block> blocks) {
                        List<Object> ret = new ArrayList<>();
                        if (blocks != null) {
                            for (Block block : blocks) {
                                ret.add(block.getKey());
                                if (block.getBlockedUsers() != null) {
                                    for (User user : block.getBlockedUsers()) {
                                        ret.add(user);
                                    }
                                }
                            }
                        }

                        return ret;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        showBlockList((List<Object>) o);
                    }

                    public void showBlockList(List<Object> data) {
                        // A block with a key but no users still makes the list non-empty, so the
                        // content view shows.
                        if (data.size() > 0) {
                            showContent();
                            adapter.setItems(data);
                        } else {
                            showEmpty();
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable e) {
                        // Any request or flattening failure switches to the error view, whose
                        // click retries.
                        e.printStackTrace();
                        showError();
                    }
                }));
    }

    @Override
    public void onUserClick(User user) {
        // Opens the profile of the user tapped in the list.
        DeepLinkNavigator.openUserProfile(this, user.getId());
    }
}
