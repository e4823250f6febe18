/*
 * Shows the agent's conversation inbox and handles taps on it, on top of the list handling
 * inherited from BaseInboxFragment. A refresh is requested on each resume and each time the
 * fragment is unhidden. refreshMyConversation passes it on only when the fragment is attached, no
 * load is marked running and the user is logged in; when logged out it opens login instead. A
 * conversation tap opens the chat screen with the remaining unread total. An avatar tap builds a
 * phone string, keeps it in a field and shows a contact popup, and getPhoneCallNumber later
 * returns that kept string.
 */
package com.solnevel.android.inbox.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.inbox.R;
import com.solnevel.android.inbox.activity.ActivityAgentChat;
import com.solnevel.android.inbox.model.MyConversation;
import com.solnevel.android.inbox.view.AgentContactPopupView;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.DeepLinkNavigator;

public class FragmentAgentInbox extends BaseInboxFragment {

    /**
     * Argument key read in init; when the arguments or the key are absent, the back arrow stays
     * gone.
     */
    public static final String EXTRA_SHOW_BACK_NAV = "com.solnevel.user.conversation.fragment.FragmentAgentInbox.EXTRA_SHOW_BACK_NAV";

    private TextView mTvReadAll;
    private ImageView mBackNav;

    // for contact popup
    private StringBuilder mPhoneCallNumber;

    /**
     * Request code handed to the contact popup along with the phone string.
     */
    public static final int PERMISSIONS_AGENT_INBOX_REQUEST_CALL_PHONE = 222;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound from the inflated layout before the list is set up, and the loading view
        // stays until a refresh replaces it.
        final View view = inflater.inflate(R.layout.nib_fragment_agent_inbox, container, false);
        init(view);
        setupRecyclerView(inflater.getContext());

        // Loading
        showLoadingView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AnalyticsTracker.trackScreen("AgentAppInbox");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When it shows
        if(!hidden) {
            // Refreshes every time the fragment is shown again, in addition to the refresh in
            // onResume.
            triggerRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        triggerRefresh();
    }

    @Override
    public void init(View layout) {
        super.init(layout);

        mBackNav = (ImageView) layout.findViewById(R.id.back_nav);
        mBackNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Bundle args = getArguments();
        // Bundle.getBoolean returns false for a missing key, so the back arrow is shown only when
        // the caller set this flag to true.
        boolean showBackNav = args != null ? args.getBoolean(EXTRA_SHOW_BACK_NAV) : false;
        if(showBackNav) {
            mBackNav.setVisibility(View.VISIBLE);
        } else {
            mBackNav.setVisibility(View.GONE);
        }

        initReadAll(layout);
    }

    private void initReadAll(View layout) {
        mTvReadAll = (TextView) layout.findViewById(R.id.tv_read_all);
        mTvReadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no unread list or an empty one, the tap does nothing, so readAll only runs
                // when something is unread.
                if (mUnreadConversationList == null || mUnreadConversationList.size() == 0) {
                    return;
                }
                readAll();
            }
        });
    }

    @Override
    public void refreshMyConversation() {
        // Returns when the fragment is detached or a load is running. Either condition alone
        // stops the refresh.
        if (!isAdded() || isLoading) {
            return;
        }

        // This is set before the login check. The logged-out branch clears it before returning.
        isLoading = true;

        // isLoading was just set to true, so this branch must reset it; otherwise every later
        // refresh would return at the guard above.
        if (!UserSession.getInstance().isLoggedIn()) {
            isLoading = false;
            DeepLinkNavigator.openLogin(getActivity());
            return;
        }

        super.refreshMyConversation();
    }

    @Override
    public void onConversationClick(MyConversation conversation) {
        if (UserSession.getInstance().isLoggedIn()) {
            // A conversation with no type counts as type 1, and only type 1 opens the chat; other
            // types ignore the tap.
            int action = conversation.getType() == null ? 1 : conversation.getType();
            if (action == 1) {
                // Subtracts only when the total covers this conversation's unread count, so the
                // total never goes negative here: a total of 5 and a conversation with 3 passes 2
                // to the chat, while a total of 2 and a conversation with 3 leaves 2.
                if (conversation.getUnreadCount() > 0 && mUnreadCount >= conversation.getUnreadCount()) {
                    mUnreadCount -= conversation.getUnreadCount();
                }
                ActivityAgentChat.startWithConversation(getContext(), conversation, mUnreadCount);
            }
        } else {
            DeepLinkNavigator.openLogin(getActivity());
        }
    }

    @Override
    public void onAvatarClick(MyConversation conversation) {
        // Log conversation
        super.onAvatarClick(conversation);

        // Without another user there is nothing to show, though the base class has already handled
        // the click.
        if(conversation.getOtherUser() == null) {
            return;
        }

        // Contact information
        mPhoneCallNumber = new StringBuilder();
        // Country code comes first with a space, so "+82" and "1012345678" give "+82 1012345678".
        if (!TextUtils.isEmpty(conversation.getOtherUser().getTelCode())) {
            mPhoneCallNumber.append(conversation.getOtherUser().getTelCode()).append(" ");
        }

        // With no phone, the number is dropped even if a country code was appended, and the popup
        // gets null.
        if (!TextUtils.isEmpty(conversation.getOtherUser().getPhone())) {
            mPhoneCallNumber.append(conversation.getOtherUser().getPhone());
        } else {
            mPhoneCallNumber = null;
        }

        // Contact view
        AgentContactPopupView
                .newInstance(conversation.getOtherUser().getAvatar(),
                        conversation.getOtherUser().getName(),
                        !TextUtils.isEmpty(mPhoneCallNumber) ? mPhoneCallNumber.toString() : null,
                        conversation.getOtherUser().getEmail(),
                        PERMISSIONS_AGENT_INBOX_REQUEST_CALL_PHONE)
                .show(getFragmentManager(), "agent-inbox");
    }

    /**
     * Returns the number from the most recent avatar tap, or null if there was none or it had no
     * phone.
     */
    public String getPhoneCallNumber() {
        return TextUtils.isEmpty(mPhoneCallNumber) ? null : mPhoneCallNumber.toString();
    }
}
