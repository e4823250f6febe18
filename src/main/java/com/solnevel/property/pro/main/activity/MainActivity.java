package com.solnevel.property.pro.main.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solnevel.android.inbox.fragment.BaseInboxFragment;
import com.solnevel.android.inbox.fragment.FragmentAgentInbox;
import com.solnevel.android.restfulapi.common.model.LogoutEvent;
import com.solnevel.android.restfulapi.conversation.api.ConversationApiRx;
import com.solnevel.android.restfulapi.conversation.model.Conversation;
import com.solnevel.android.restfulapi.conversation.model.InboxConversation;
import com.solnevel.android.usercenter.login.presenter.LoginPresenter;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.fragment.FragmentAnalysis;
import com.solnevel.property.pro.home.fragment.FragmentHome;
import com.solnevel.property.pro.home.model.FeaturedListingEvent;
import com.solnevel.property.pro.main.helper.BranchLinkHandler;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.main.helper.MemberInfoManager;
import com.solnevel.property.pro.main.view.TabMenuItemView;
import com.solnevel.property.pro.post.dialog.PostChoiceDialog;
import com.solnevel.property.pro.profile.api.ProfileApi;
import com.solnevel.property.pro.profile.fragment.ProfileFragment;
import com.solnevel.property.pro.profile.model.MemberInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity implements View.OnClickListener, BaseInboxFragment.UnreadCountUpdateListener {
    ConstraintLayout parentLayout;
    TabMenuItemView tabHome;
    TabMenuItemView tabAnalysis;
    FrameLayout postButton;
    TabMenuItemView tabInbox;
    TabMenuItemView tabProfile;
    private int selectedTabIndex;
    private FragmentHome homeFragment;
    private FragmentAgentInbox inboxFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        parentLayout = (ConstraintLayout) findViewById(R.id.parent);
        tabHome = (TabMenuItemView) findViewById(R.id.tab_home);
        tabAnalysis = (TabMenuItemView) findViewById(R.id.tab_analysis);
        postButton = (FrameLayout) findViewById(R.id.fl_post);
        tabInbox = (TabMenuItemView) findViewById(R.id.tab_inbox);
        tabProfile = (TabMenuItemView) findViewById(R.id.tab_profile);

        findViewById(R.id.tab_home).setOnClickListener(this);
        findViewById(R.id.tab_analysis).setOnClickListener(this);
        findViewById(R.id.fl_post).setOnClickListener(this);
        findViewById(R.id.tab_inbox).setOnClickListener(this);
        findViewById(R.id.tab_profile).setOnClickListener(this);

        handleIntent(getIntent());

        EventBus.getDefault().register(this);

        configureLayer();

        loadInitialData();
    }

    private void loadInitialData() {
        // 请求用户信息
        loadMemberInfo();
        // 获取是否有未读消息，变化，更新UI
        loadUnreadMessages();
    }

    @Override
    protected void onStart() {
        super.onStart();
        BranchLinkHandler.handleDeepLink(this);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            selectedTabIndex = intent.getIntExtra("intent_key_tab_index", 0);
        }
        selectTabByIndex();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                callPhone(grantResults, "+65 65550100");
                break;

            case 222:
                String phoneCallNumber = inboxFragment.getPhoneCallNumber();
                if (!TextUtils.isEmpty(phoneCallNumber)) {
                    callPhone(grantResults, phoneCallNumber);
                }
                break;
        }
    }

    private void configureLayer() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            parentLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void selectTabByIndex() {
        switch (selectedTabIndex) {
            case 0: // home tab
                tabHome.performClick();
                break;
            case 1: // analysis tab
                showAnalysisFragment();
                tabAnalysis.selectTab();
                break;
            case 2: // post
                postButton.performClick();
                break;
            case 3: // inbox
                tabInbox.performClick();
                break;
            case 4: // profile tab
                tabProfile.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                homeFragment = (FragmentHome) getSupportFragmentManager().findFragmentByTag(FragmentHome.class.getSimpleName());
                if (homeFragment == null) {
                    homeFragment = new FragmentHome();
                }
                CommonUtils.showFragment(getSupportFragmentManager(), homeFragment);
                break;

            case R.id.tab_analysis:
                AnalyticsTracker.trackClick("AgentAppHome-Data");
                showAnalysisFragment();
                break;

            case R.id.tab_inbox:
                tabInbox.setBadgeWithRedCircle(false);
                inboxFragment = (FragmentAgentInbox) getSupportFragmentManager().findFragmentByTag(FragmentAgentInbox.class.getSimpleName());
                if (inboxFragment == null) {
                    inboxFragment = new FragmentAgentInbox();
                    inboxFragment.setOnUnreadCountUpdateListener(this);
                }
                CommonUtils.showFragment(getSupportFragmentManager(), inboxFragment);
                break;

            case R.id.tab_profile:
                Fragment profileFragment = getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getSimpleName());

                if (profileFragment == null) {
                    profileFragment = new ProfileFragment();
                }

                CommonUtils.showFragment(getSupportFragmentManager(), profileFragment);
                break;

            case R.id.fl_post:
                AnalyticsTracker.trackClick("AgentAppHome-Listing");
                PostChoiceDialog postChoiceDialog = new PostChoiceDialog();
                getFragmentManager().beginTransaction()
                        .add(postChoiceDialog, null)
                        .commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    private void showAnalysisFragment() {
        FragmentAnalysis fragment = (FragmentAnalysis) getSupportFragmentManager().findFragmentByTag(FragmentAnalysis.class.getSimpleName());
        if (fragment == null) {
            fragment = new FragmentAnalysis();
        }
        CommonUtils.showFragment(getSupportFragmentManager(), fragment);
    }

    private void loadMemberInfo() {

        unSubscribeOnDestroy(ApiClient.create(ProfileApi.class)
                .getMemberInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MemberInfo>() {
                    @Override
                    public void call(MemberInfo memberInfo) {
                        handleMemberInfo(memberInfo);
                    }

                    private void handleMemberInfo(MemberInfo memberInfo) {
                        MemberInfoManager.getInstance().saveMemberInfo(memberInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    private void loadUnreadMessages() {

        unSubscribeOnDestroy(ApiClient.create(ConversationApiRx.class)
                .getConversations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InboxConversation>() {
                    @Override
                    public void call(InboxConversation inboxConversation) {
                        handleConversations(inboxConversation);
                    }

                    private void handleConversations(InboxConversation inboxConversation) {
                        if (inboxConversation == null || !inboxConversation.hasSystems()) {
                            throw new RuntimeException();
                        }

                        int unreadSystemMsg = 0;
                        int unreadContactMsg = 0;

                        // system message
                        for (Conversation conversation : inboxConversation.getSystems()) {
                            if (conversation.getUnreadCount() > 0) {
                                unreadSystemMsg += 1;
                            }
                        }

                        // contact message
                        if (inboxConversation.getConversations() != null
                                && inboxConversation.getConversations().size() > 0) {
                            for (Conversation conversation : inboxConversation.getConversations()) {
                                if (conversation.getUnreadCount() > 0) {
                                    unreadSystemMsg += 1;
                                    unreadContactMsg += 1;
                                }
                            }
                        }

                        if (tabInbox != null) {
                            tabInbox.setBadgeWithRedCircle(unreadSystemMsg > 0);
                        }

                        if (homeFragment != null) {
                            homeFragment.setUnreadContactMsg(unreadContactMsg);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    @Override
    public void onUnreadCountChanged(int unreadSystemMsg, int unreadContactMsg, int contactCount) {
        if (homeFragment != null) {
            homeFragment.setUnreadContactMsg(unreadContactMsg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        new LoginPresenter().logoutWithActivity(this, null);
        finish();
        SplashActivity.start(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostProperty(FeaturedListingEvent event) {
        PostChoiceDialog postChoiceDialog = new PostChoiceDialog();
        getFragmentManager().beginTransaction()
                .add(postChoiceDialog, null)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void callPhone(int[] grantResults, String phoneNumber) {
        if (grantResults.length > 0) {
            String action = "";

            // if user grant permission call the phone number else dial via dialer
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                action = Intent.ACTION_CALL;
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                action = Intent.ACTION_DIAL;
            }

            Intent intent = new Intent();
            intent.setAction(action);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }
    }

    public int getTabLayoutHeight() {
        return ((LinearLayout) findViewById(R.id.ll_tab)).getHeight();
    }
}
