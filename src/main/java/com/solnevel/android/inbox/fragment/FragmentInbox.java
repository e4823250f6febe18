package com.solnevel.android.inbox.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnevel.android.ad.AdConfigHelper;
import com.solnevel.android.ad.AdSourceManager;
import com.solnevel.android.inbox.activity.ActivityBuyAndSellChatList;
import com.solnevel.android.inbox.activity.ActivityChat;
import com.solnevel.android.inbox.model.MyConversation;
import com.solnevel.android.inbox.model.MyInboxConversation;
import com.solnevel.android.inbox.R;
import com.solnevel.android.restfulapi.ad.api.AdApiRx;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.conversation.api.ConversationApiRx;
import com.solnevel.android.restfulapi.conversation.model.Block;
import com.solnevel.android.restfulapi.conversation.model.InboxConversation;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.uikit.toolbar.BaseToolbar;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.DeepLinkNavigator;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class FragmentInbox extends BaseInboxFragment {
    private static final String TAG = "FragmentInbox";
    public static final String EXTRA_SHOW_BACK_NAV = "com.solnevel.user.conversation.fragment.FragmentInbox.EXTRA_SHOW_BACK_NAV";
    public static final String EXTRA_IS_CHAT_LIST = "com.solnevel.user.conversation.fragment.FragmentInbox.EXTRA_IS_CHAT_LIST";
    public static final String EXTRA_RECEIVER_IDS = "com.solnevel.user.conversation.fragment.FragmentInbox.EXTRA_RECEIVER_IDS";


    private ImageView mBackNav;
    private ImageView mIcReadAll;
    private ImageView mIcFollowList;

    private LinearLayout mLoginPanel;
    private Button mLoginBtn;
    private boolean isLoadedAdView = false;
    private boolean isChatListFragment;
    private String mChatListReceiverIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.nib_fragment_inbox, container, false);
        init(view);
        setupRecyclerView(inflater.getContext());
        showLoadingView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsTracker.trackScreen("Inbox");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            triggerRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // view state 3 is the loading state
        if (UserSession.getInstance().isLoggedIn() || mMultiStateView.getViewState() == 3 || isLoading) {
            mLoginPanel.setVisibility(View.GONE);
        } else {
            mLoginPanel.setVisibility(View.VISIBLE);
        }
        triggerRefresh();
    }

    @Override
    public void init(View view) {
        super.init(view);
        mBackNav = (ImageView) view.findViewById(R.id.back_nav);
        mBackNav.setOnClickListener(v -> {
            onBackPressed();
        });
        boolean isShowBackNav = false;
        Bundle bundle = getArguments();
        if (null != bundle) {
            isShowBackNav = bundle.getBoolean(EXTRA_SHOW_BACK_NAV);
            this.isChatListFragment = bundle.getBoolean(EXTRA_IS_CHAT_LIST, false);
            this.mChatListReceiverIds = bundle.getString(EXTRA_RECEIVER_IDS);
        }
        if (isShowBackNav) {
            mBackNav.setVisibility(View.VISIBLE);
        } else {
            mBackNav.setVisibility(View.GONE);
        }
        if (this.isChatListFragment) {
            BaseToolbar mToolbar = (BaseToolbar) view.findViewById(R.id.toolbar);
            mToolbar.setVisibility(View.GONE);

        }
        this.mIcReadAll = (ImageView) view.findViewById(R.id.ic_read_all);
        this.mIcReadAll.setOnClickListener(v -> {
            if (mUnreadConversationList == null || mUnreadConversationList.size() == 0) {
                return;
            }
            AnalyticsTracker.trackClick("inbox-readall");
            readAll();
        });
        this.mIcFollowList = (ImageView) view.findViewById(R.id.ic_follow_list);
        this.mIcFollowList.setOnClickListener(v -> {
            AnalyticsTracker.trackClick("inbox-following");
            DeepLinkNavigator.openWriters(getContext());
        });

        mLoginPanel = (LinearLayout) view.findViewById(R.id.login_panel);
        mLoginBtn = (Button) view.findViewById(R.id.btn_login);
        mLoginBtn.setOnClickListener(v -> {
            AnalyticsTracker.trackClick("inbox-btn-loginorsignup");
            DeepLinkNavigator.openLogin(getActivity());
        });
    }

    @Override
    public void refreshMyConversation() {
        if (!isAdded() || isLoading) {
            return;
        }

        isLoading = true;

        if (this.isChatListFragment) {
            refreshChatList();
            return;
        }

        if (!UserSession.getInstance().isLoggedIn()) {
            refreshConversationWithoutLogin();
            return;
        }

        super.refreshMyConversation();


    }

    private void refreshChatList() {
        unSubscribeOnDestroy(Observable.zip(ApiClient.create(ConversationApiRx.class).getChatListConversations(this.mChatListReceiverIds)
                , ApiClient.create(ConversationApiRx.class).getBlockList(null)
                , (conversations, blockers) -> {
                    InboxConversation inboxConversation = new InboxConversation();
                    inboxConversation.setConversations(conversations);
                    MyInboxConversation inbox = new MyInboxConversation(inboxConversation);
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
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(conversations -> {
                    isLoading = false;
                    MyInboxConversation myConversations = conversations.first;
                    if (myConversations == null || !myConversations.hasSystems()) {
                        throw new RuntimeException();
                    }

                    showContentView();
                    if (myConversations.getConversations().size() == 0) {
                        DialogHelper.showConfirm(getContext()
                                , false
                                , null
                                , getString(R.string.nib_chat_list_alert_message)
                                , getString(R.string.nr_label_ok)
                                , getString(R.string.nr_label_cancel)
                                , (dialog, which) -> ActivityBuyAndSellChatList.startChatList(getContext())
                                , null
                        );
                        return;
                    }

                    mAdapter.loadInboxCompact(myConversations, true);
                    mSwipeRefreshLayout.setRefreshing(false);

                }, e -> {
                    e.printStackTrace();
                    isLoading = false;
                    showFailedView();
                    try {
                        Timber.e(e, "got conversations failed");
                        mSwipeRefreshLayout.setRefreshing(false);
                    } catch (Exception ex) {
                        Timber.e(ex, "Exception happened in RxJava Error Handler");
                    }
                }));
    }

    private void refreshConversationWithoutLogin() {
        if (mMultiStateView.getViewState() == 3) {
            mLoginPanel.setVisibility(View.GONE);
        }

        mAdapter.setLoadMoreEnabled(false);

        unSubscribeOnDestroy(ApiClient.create(ConversationApiRx.class).getConversations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(conversations -> {
                    isLoading = false;
                    MyInboxConversation myConversations = new MyInboxConversation(conversations);
                    if (conversations == null || !myConversations.hasSystems()) {
                        throw new RuntimeException();
                    }
                    mLoginPanel.setVisibility(View.VISIBLE);
                    showContentView();
                    mAdapter.loadInbox(myConversations);

                    if (!isLoadedAdView) {
                        loadAdView();
                        isLoadedAdView = true;
                    }

                    int totalUnreadCount = 0;
                    if (myConversations.getMySystems() != null && myConversations.getMySystems().size() > 0) {
                        for (MyConversation conversation : myConversations.getMySystems()) {
                            if (conversation.getUnreadCount() > 0) {
                                totalUnreadCount += conversation.getUnreadCount();
                            }
                        }
                    }

                    if (mUnreadCountUpdateListener != null) {
                        mUnreadCountUpdateListener.onUnreadCountChanged(totalUnreadCount, 0, 0);
                    }

                    mSwipeRefreshLayout.setRefreshing(false);

                }, e -> {
                    e.printStackTrace();
                    isLoading = false;
                    showFailedView();
                    mLoginPanel.setVisibility(View.GONE);
                    try {
                        Timber.e(e, "got conversations failed");
                        mSwipeRefreshLayout.setRefreshing(false);
                    } catch (Exception ex) {
                        Timber.e(ex, "Exception happened in RxJava Error Handler");
                    }
                }));
    }

    private void loadAdView() {
        unSubscribeOnDestroy(ApiClient.create(AdApiRx.class).getModuleAdConfigs(
                "inbox",
                "1",
                AdSourceManager.getEnabledAdTypes(getContext()),
                null,
                null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adConfigs -> {
                    mAdapter.loadAd(AdConfigHelper.findFirstSource(adConfigs, "inbox", "1"));
                }, e -> {
                }));
    }

    @Override
    public void onConversationClick(MyConversation myConversation) {
        if (UserSession.getInstance().isLoggedIn()) {
            int type = myConversation.getType() == null ? 1 : myConversation.getType();

            if (type == 1) {
                AnalyticsTracker.trackEvent("inbox-conversation", String.valueOf(myConversation.getId()));

                if (myConversation.getUnreadCount() > 0) {
                    if (mUnreadCount >= myConversation.getUnreadCount()) {
                        mUnreadCount -= myConversation.getUnreadCount();
                    }
                }

                ActivityChat.startWithConversation(getContext(), myConversation, mUnreadCount);

            } else if (type == 2) {
                AnalyticsTracker.trackClick("inbox-group");
                if (myConversation.getUnreadCount() > 0) {
                    readSubscription(myConversation.getId());
                }
                DeepLinkNavigator.openUri(getContext(), Uri.parse(myConversation.getScheme()));

            } else if (type == 3) {
                AnalyticsTracker.trackClick("inbox-writer");
                if (myConversation.getUnreadCount() > 0) {
                    readSubscription(myConversation.getId());
                }
                DeepLinkNavigator.openUri(getContext(), Uri.parse(myConversation.getScheme()));
            }
        } else {
            DeepLinkNavigator.openLogin(getActivity());
        }
    }


    private void readSubscription(int conversationsId) {

        if (mUnreadConversationList.contains(conversationsId)) {
            mUnreadConversationList.remove(mUnreadConversationList.indexOf(conversationsId));
        }

        List<Integer> currentUnreadList = new ArrayList<>();
        currentUnreadList.add(conversationsId);

        unSubscribeOnDestroy(ApiClient.create(ConversationApiRx.class).postReadAll(currentUnreadList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                }, f -> {
                    f.printStackTrace();
                }));
    }

    @Override
    public void onAvatarClick(MyConversation myConversation) {
        super.onAvatarClick(myConversation);
        onConversationClick(myConversation);
    }

    @Override
    public void printGa(int type) {
        super.printGa(type);

        switch (type) {
            case 1: {
                AnalyticsTracker.trackClick("inbox-notification");
                break;
            }
            case 2: {
                AnalyticsTracker.trackClick("inbox-comments");
                break;
            }
            case 3: {
                AnalyticsTracker.trackEvent("inbox-clear all", "notification");
                break;
            }
            case 4: {
                AnalyticsTracker.trackEvent("inbox-clear all", "comments");
                break;
            }
            case 5: {
                AnalyticsTracker.trackClick("inbox-remove");
                break;
            }
            default:
                break;
        }
    }
}
