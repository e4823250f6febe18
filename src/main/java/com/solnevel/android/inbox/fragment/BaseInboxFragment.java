package com.solnevel.android.inbox.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnevel.android.inbox.adapter.ConversationAdapter;
import com.solnevel.android.inbox.activity.InboxCommentsActivity;
import com.solnevel.android.inbox.activity.InboxNotificationActivity;
import com.solnevel.android.inbox.model.MyConversation;
import com.solnevel.android.inbox.model.MyInboxConversation;
import com.solnevel.android.inbox.util.UiUtils;
import com.solnevel.android.inbox.R;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.conversation.api.ConversationApiRx;
import com.solnevel.android.restfulapi.conversation.model.Block;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class BaseInboxFragment extends BaseFragment implements ConversationAdapter.OnConversationActionListener {

    public SwipeRefreshLayout mSwipeRefreshLayout;
    public MultiStateView mMultiStateView;
    public ConversationAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    public boolean isLoading;
    public List<Integer> mUnreadConversationList;
    public int mUnreadCount;

    public UnreadCountUpdateListener mUnreadCountUpdateListener;

    public interface UnreadCountUpdateListener {
        void onUnreadCountChanged(int systemUnreadCount, int unreadNotifications, int unreadOthers);
    }

    public void setOnUnreadCountUpdateListener(UnreadCountUpdateListener listener) {
        this.mUnreadCountUpdateListener = listener;
    }


    public void initMultiStateView(View rootView) {
        mMultiStateView = (MultiStateView) rootView.findViewById(R.id.multi_state_view);
        LoadingView loadingView = new LoadingView(getContext());
        mMultiStateView.setViewForState(loadingView, 3);
        ErrorView errorView = new ErrorView(getContext());
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                showLoadingView();
                refreshMyConversation();
            }
        });
        mMultiStateView.setViewForState(errorView, 1);

    }

    public void showLoadingView() {
        mMultiStateView.setViewState(3);
    }

    public void showFailedView() {
        mMultiStateView.setViewState(1);
    }

    public void showContentView() {
        mMultiStateView.setViewState(0);
    }

    public void init(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.nr_blue_primary));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMyConversation();
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        initMultiStateView(view);
    }

    public void setupRecyclerView(Context context) {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ConversationAdapter(true);
        mAdapter.setListener(this);
        mRecyclerView.setAdapter(mAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(context.getResources().getDrawable(R.drawable.nr_divider_normal));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    public void triggerRefresh() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshMyConversation();
            }
        });
    }

    @Override
    public void onConversationClick(MyConversation myConversation) {

    }

    @Override
    public void onConversationLongClick(int conversationId, int position) {
        UiUtils.showListDialog(getContext()
                , new String[]{getContext().getResources().getString(R.string.nib_inbox_remove_item_text)}
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        printGa(5);
                        deleteConversation(conversationId, position);
                    }
                });
    }

    @Override
    public void onSystemClick(MyConversation myConversation, int type) {
        Integer conversationId = myConversation.getId();
        switch (type) {
            case 1: {
                printGa(1);
                InboxNotificationActivity.start(getActivity(), conversationId);
                break;
            }
            case 2: {
                printGa(2);
                InboxCommentsActivity.start(getActivity(), conversationId);
                break;
            }
            case 3: {
                DeepLinkNavigator.openUri(getContext(), Uri.parse(myConversation.getScheme()));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onSystemLongClick(int systemId, int systemType) {
        UiUtils.showListDialog(getContext()
                , new String[]{getContext().getResources().getString(R.string.nib_inbox_clear_all_text)}
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (systemId == 0) {
                            return;
                        }
                        if (systemType == 1) {
                            printGa(3);
                        } else if (systemType == 2) {
                            printGa(4);
                        }
                        clearAll(systemId);
                    }
                });
    }

    public void refreshMyConversation() {

        unSubscribeOnDestroy(Observable.zip(ApiClient.create(ConversationApiRx.class).getConversations(), ApiClient.create(ConversationApiRx.class).getBlockList(null), (conversations, blockers) -> {
            MyInboxConversation inbox = new MyInboxConversation(conversations);
            // mark conversations whose other user is in the block list
            List<Integer> indexBloc = new ArrayList<>();
            for (Block block : blockers) {
                if (block.getBlockedUsers() != null) {
                    for (User user : block.getBlockedUsers()) {
                        if (user != null) {
                            indexBloc.add(user.getId());
                        }
                    }
                }
            }

            if (indexBloc.size() > 0) {
                List<MyConversation> listMyConversations = inbox.getMyConversations();
                for (int i = 0; i < listMyConversations.size(); i++) {
                    if (listMyConversations.get(i).getOtherUser() != null && indexBloc.contains(listMyConversations.get(i).getOtherUser().getId())) {
                        listMyConversations.get(i).setBlocked(true);
                    }
                }
            }

            return new Pair<MyInboxConversation, List<Block>>(inbox, blockers);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<MyInboxConversation, List<Block>>>() {
                    @Override
                    public void call(Pair<MyInboxConversation, List<Block>> conversations) {
                        isLoading = false;

                        MyInboxConversation myConversations = conversations.first;
                        if (myConversations == null || !myConversations.hasSystems()) {
                            throw new RuntimeException();
                        }
                        showContentView();

                        mAdapter.loadInbox(myConversations);
                        mUnreadConversationList = new ArrayList<>();
                        int systemUnreadCount = 0;
                        if (myConversations.getMySystems() != null && myConversations.getMySystems().size() > 0) {
                            for (MyConversation conversation : myConversations.getMySystems()) {
                                if (conversation.getUnreadCount() > 0) {
                                    mUnreadConversationList.add(conversation.getId());
                                    systemUnreadCount += conversation.getUnreadCount();
                                }
                            }
                        }
                        int unReadInboxCount = 0;
                        int unreadCommentsCount = 0;

                        mUnreadCount = 0;
                        if (myConversations.getMyConversations() != null && myConversations.getMyConversations().size() > 0) {
                            for (MyConversation conversation : myConversations.getMyConversations()) {
                                if (conversation.getUnreadCount() > 0) {
                                    int type = conversation.getType() == null ? 1 : conversation.getType();
                                    if (type == 1) {
                                        mUnreadCount += conversation.getUnreadCount();
                                        unReadInboxCount += conversation.getUnreadCount();
                                    } else {
                                        unreadCommentsCount += conversation.getUnreadCount();
                                    }
                                    mUnreadConversationList.add(conversation.getId());
                                }
                            }
                        }
                        if (mUnreadCountUpdateListener != null) {
                            mUnreadCountUpdateListener.onUnreadCountChanged(systemUnreadCount, unReadInboxCount, unreadCommentsCount);
                        }

                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onLoadError(throwable);
                    }

                    private void onLoadError(Throwable e) {
                        e.printStackTrace();
                        isLoading = false;
                        showFailedView();
                        try {
                            Timber.e(e, "got conversations failed");
                            mSwipeRefreshLayout.setRefreshing(false);
                        } catch (Exception ex) {
                            Timber.e(ex, "Exception happened in RxJava Error Handler");
                        }
                    }
                }));
    }

    public void readAll() {
        mAdapter.checkLoadMore();
        if (mUnreadCountUpdateListener != null) {
            mUnreadCountUpdateListener.onUnreadCountChanged(0, 0, 0);
        }
        unSubscribeOnDestroy(ApiClient.create(ConversationApiRx.class).postReadAll(mUnreadConversationList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onSuccess(aVoid);
                    }

                    private void onSuccess(Void v) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onLoadError(throwable);
                    }

                    private void onLoadError(Throwable e) {
                        e.printStackTrace();
                        refreshMyConversation();
                    }
                }));
    }

    private void clearAll(int conversationId) {
        mAdapter.clearUnreadById(conversationId);
        unSubscribeOnDestroy(ApiClient.create(ConversationApiRx.class).deleteConversation(conversationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onSuccess(aVoid);
                    }

                    private void onSuccess(Void v) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onLoadError(throwable);
                    }

                    private void onLoadError(Throwable e) {
                        e.printStackTrace();
                        refreshMyConversation();
                    }
                }));
    }

    private void deleteConversation(int conversationId, int position) {
        mAdapter.removeItemAt(position);
        unSubscribeOnDestroy(ApiClient.create(ConversationApiRx.class).deleteConversation(conversationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onSuccess(aVoid);
                    }

                    private void onSuccess(Void v) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onLoadError(throwable);
                    }

                    private void onLoadError(Throwable e) {
                        e.printStackTrace();
                        refreshMyConversation();
                    }
                }));
    }

    public void printGa(int type) {

    }

    @Override
    public void onAvatarClick(MyConversation myConversation) {

    }
}
