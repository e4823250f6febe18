/*
 * Agent-side chat screen built on ChatActivity that adds an FAQ panel and a property button to the
 * base chat UI. FAQ entries and picked property listings are sent as messages. A long press on the
 * other party's message opens a contact popup that can lead to a phone call. When the keyboard,
 * the emoji panel or the property picker takes over, the open FAQ panel is closed. The number
 * built on long press is kept in a field because the call is placed later, in the permission
 * callback for request code 333.
 */
package com.solnevel.android.inbox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.solnevel.android.inbox.model.MyConversation;
import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.inbox.view.AgentContactPopupView;
import com.solnevel.android.inbox.view.FaqPanelView;
import com.solnevel.android.inbox.R;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DeepLinkNavigator;

public class ActivityAgentChat extends ChatActivity implements View.OnClickListener, FaqPanelView.OnFaqItemClickListener {

    private ImageView faqButton;
    private ImageView propertiesButton;
    private FaqPanelView faqPanel;
    private String phoneNumber;

    /**
     * Opens an existing conversation and does nothing if the context or the conversation is null.
     * The extra keys are the same strings ActivityChat's launchers use.
     */
    public static void startWithConversation(Context context, MyConversation conversation, int unreadCount) {
        if (context == null || conversation == null) {
            return;
        }

        Intent intent = new Intent(context, ActivityAgentChat.class);
        intent.putExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_CONVERSATION", conversation);
        intent.putExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_UNREAD_COUNT", unreadCount);
        context.startActivity(intent);
    }

    public static void startWithAttendee(Context context, Integer attendeeId) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, ActivityAgentChat.class);
        // Only a positive id is passed on. A null or zero id starts the screen with no attendee
        // extra at all.
        if (attendeeId != null && attendeeId > 0) {
            intent.putExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_ATTENDEE_ID", attendeeId);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen("AgentAppInboxDetail");
    }

    @Override
    public void readIntentExtras() {
        // The base reads its extras first. The FAQ and property buttons are then wired and made
        // visible here, and the views found here are used without null checks.
        super.readIntentExtras();
        faqButton = (ImageView) findViewById(R.id.faq_btn);
        faqButton.setOnClickListener(this);
        faqButton.setVisibility(View.VISIBLE);

        propertiesButton = (ImageView) findViewById(R.id.properties_btn);
        propertiesButton.setOnClickListener(this);
        propertiesButton.setVisibility(View.VISIBLE);

        faqPanel = (FaqPanelView) findViewById(R.id.faq_panel);
        faqPanel.setOnFaqItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.properties_btn) {
            AnalyticsTracker.trackClick("AgentAppInboxDetail-MyListing");
            // 1048 is the request code that onActivityResult matches to send the picked property
            // as a message.
            DeepLinkNavigator.openChatProperty(this, 1048);
        } else if (id == R.id.faq_btn) {
            AnalyticsTracker.trackClick("AgentAppInboxDetail-FAQ");
            // The toggle is posted 100 ms later, so it runs after the hideKeyboard call below on
            // the same click rather than before it.
            faqPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    faqPanel.toggleVisibility();
                }
            }, 100);
            CommonUtils.hideKeyboard(this, inputEditText);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled screen sends nothing and leaves
        // the panel as it was.
        if (resultCode == Activity.RESULT_OK) {
            // Results for request codes 1045 and 1047 only close the FAQ panel if it is open.
            if (requestCode == 1045) {
                if (faqPanel != null && faqPanel.isVisible()) {
                    faqPanel.toggleVisibility();
                }
            } else if (requestCode == 1047) {
                if (faqPanel != null && faqPanel.isVisible()) {
                    faqPanel.toggleVisibility();
                }
            } else if (requestCode == 1048) {
                // The picked listing overwrites the shared listing fields. Absent int extras
                // become -1 and a missing price becomes 0.0; for example, a price extra of "1500"
                // gives 1500.0f. If data is null, the fields keep their earlier values.
                if (data != null) {
                    messageType = data.getIntExtra("type", -1);
                    attendeeId = data.getIntExtra("receiverId", -1);
                    title = data.getStringExtra("title");
                    image = data.getStringExtra("url");
                    if (data.getStringExtra("price") != null)
                        price = Float.valueOf(data.getStringExtra("price"));
                    else
                        price = 0.0f;
                    scheme = data.getStringExtra("scheme");
                    relatedId = data.getIntExtra("relatedId", -1);
                }

                // Sent with empty text and with the message type read above, or the one already
                // held if data was null.
                sendMessage(messageType, "", null);
            }
        }
    }

    @Override
    public void onFaqItemClick(String message) {
        // Each tapped FAQ entry is sent at once as a type 15 message, with the entry's text as the
        // body.
        sendMessage(15, message, null);
    }

    @Override
    public void onPanelVisibilityChanged(boolean visible) {
        // The button's selected state follows the panel, so it reads as pressed only while the
        // panel is shown.
        if (visible) {
            // Faq panel shown: hide the emoji panel
            faqButton.setSelected(true);
            if (emojiPanel.isPanelVisible()) {
                emojiPanel.toggleVisibility();
            }
        } else {
            faqButton.setSelected(false);
        }
    }

    @Override
    public void onKeyboardShown(int height) {
        // Showing the keyboard closes the FAQ panel. The button is deselected even if the panel
        // was already hidden.
        super.onKeyboardShown(height);
        // Hide Faq Panel
        if (faqPanel != null && faqPanel.isVisible()) {
            faqPanel.toggleVisibility();
        }
        if (faqButton != null) {
            faqButton.setSelected(false);
        }
    }

    @Override
    public void onUrlClick(String url) {
        super.onUrlClick(url);
        url = url.replace("solnevel://", "nestiapro://");
        DeepLinkNavigator.openUri(this, Uri.parse(url));
    }

    @Override
    public void trackAction(int action) {
        super.trackAction(action);
        // Only codes 11 and 12 get agent-specific labels; other codes add nothing here.
        switch (action) {
            case 11:
                AnalyticsTracker.trackClick("AgentAppInboxDetail-TakePhoto");
                break;
            case 12:
                AnalyticsTracker.trackClick("AgentAppInboxDetail-MyPhoto ");
                break;
        }
    }

    @Override
    public void onMessageLongClick(MyMessage message) {
        // Only messages whose sender id differs from the current user's open the popup. A long
        // press on one's own message does nothing.
        if (message != null && message.getSender() != null) {
            if (message != null && message.getSender().getId() != currentUser.getId()) {
                // For example, a tel code of "+65" and a phone of "91234567" give "+65 91234567".
                // If the phone is empty, the builder is dropped even when a tel code exists.
                StringBuilder phoneBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(conversation.getOtherUser().getTelCode())) {
                    phoneBuilder.append(conversation.getOtherUser().getTelCode()).append(" ");
                }
                if (!TextUtils.isEmpty(conversation.getOtherUser().getPhone())) {
                    phoneBuilder.append(conversation.getOtherUser().getPhone());
                } else {
                    phoneBuilder = null;
                }
                // TextUtils.isEmpty treats null as empty, so phoneNumber is null whenever there is
                // no phone.
                phoneNumber = !TextUtils.isEmpty(phoneBuilder) ? phoneBuilder.toString() : null;
                // 333 is handed to the popup and is the request code that
                // onRequestPermissionsResult matches to place the call.
                AgentContactPopupView.newInstance(conversation.getOtherUser().getAvatar(),
                        conversation.getOtherUser().getName(),
                        phoneNumber,
                        conversation.getOtherUser().getEmail(),
                        333).show(getSupportFragmentManager(),
                        "agent-chat");
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // When the base reports visible, an open FAQ panel is closed.
        if (visible) {
            if (faqPanel != null && faqPanel.isVisible()) {
                faqPanel.toggleVisibility();
            }
        }
    }

    @Override
    public void hidePanels() {
        // Runs the base panel hiding first, then closes the FAQ panel if it is showing.
        super.hidePanels();
        // Touching the message list also closes the FAQ panel.
        if (faqPanel != null && faqPanel.isVisible()) {
            faqPanel.toggleVisibility();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only for code 333, at least one result and a stored number. If permission is
        // granted the number is called directly; if it is denied the dialer opens with the number
        // filled in, for example "tel:+65 91234567".
        if (requestCode == 333 && grantResults.length > 0 && !TextUtils.isEmpty(phoneNumber)) {
            String action = "";
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 被允许
                action = Intent.ACTION_CALL;
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) { // 被禁止
                action = Intent.ACTION_DIAL;
            }

            Intent intent = new Intent();
            intent.setAction(action);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }
    }
}
