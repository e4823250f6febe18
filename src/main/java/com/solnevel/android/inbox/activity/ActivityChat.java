/*
 * General chat screen built on ChatActivity, with launchers for an existing conversation, a bare
 * attendee id, or a listing whose details prefill the chat. For messages of type 13 or 14, tapping
 * send checks the user's phone verification, guarded by a stored preference flag. An unverified
 * user is offered OTP verification or account linking through a confirm dialog. The screen also
 * maps the base screen's action codes to analytics labels, opens tapped URLs as deep links and
 * opens the sender's profile on a long press.
 */
package com.solnevel.android.inbox.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.solnevel.android.inbox.model.MyConversation;
import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.inbox.R;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.usercenter.login.activity.ActivityLink;
import com.solnevel.android.usercenter.login.activity.ActivityOtpVerification;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.AppPreferences;
import com.solnevel.living.base.utils.DeepLinkNavigator;

import java.util.List;

public class ActivityChat extends ChatActivity {

    public static void startWithConversation(Context context, MyConversation conversation, int unreadCount) {
        if (context == null || conversation == null) {
            return;
        }

        Intent intent = new Intent(context, ActivityChat.class);
        intent.putExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_CONVERSATION", conversation);
        intent.putExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_UNREAD_COUNT", unreadCount);
        context.startActivity(intent);
    }

    public static void startWithAttendee(Context context, Integer attendeeId) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, ActivityChat.class);
        if (attendeeId != null && attendeeId > 0) {
            intent.putExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_ATTENDEE_ID", attendeeId);
        }
        context.startActivity(intent);
    }

    /**
     * Every listing detail is put in as an extra, null values included; a null context makes this
     * a no-op. ActivityConversationSchemeMatcher calls this for links that carry a query.
     */
    public static void startWithListing(Context context, Integer attendeeId,
                                        Integer messageType, String title, String image, Float price,
                                        Integer relatedId, String scheme, String hint) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, ActivityChat.class);
        intent.putExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_ATTENDEE_ID", attendeeId);
        intent.putExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_MSG_TYPE", messageType);
        intent.putExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_TITLE", title);
        intent.putExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_IMAGE", image);
        intent.putExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_PRICE", price);
        intent.putExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_RELATED_ID", relatedId);
        intent.putExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_SCHEME", scheme);
        intent.putExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_HINT", hint);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen("Conversation");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.send_btn) {
            // The flag is stored as true in initViews just before the dialog is shown. From then
            // on, sends skip the check entirely.
            if (!AppPreferences.getBoolean(this, "key_chat_verify_phone", false)) {
                initViews();
            }
        }
    }

    private void initViews() {
        // Only types 13 and 14 are checked. Other types leave the flag unset, so the check runs
        // again on the next send.
        if (messageType == 13 ||
                messageType == 14) {

            List<User.VerifyContact> verifyContacts = currentUser.getVerifyContacts();

            // needVerify starts true, so a user with a null contact list or no type-1 contact is
            // offered account linking.
            boolean needVerify = true;
            boolean needOtoVeriry = false;
            String contactInfo = null;
            if (verifyContacts != null) {
                for (User.VerifyContact contact : verifyContacts) {
                    // Only type-1 contacts count. Status 1 clears the need and ends the loop.
                    // Status 2 asks for OTP and records the contact, with a later status-2 contact
                    // overwriting an earlier one. Other statuses are skipped.
                    if (contact.getContactType() == 1) {
                        if (contact.getStatus() == 1) { // verified
                            needVerify = false;
                            break;
                        } else if (contact.getStatus() == 2) { // need verify
                            needOtoVeriry = true;
                            // Example: country code id 5, tel code "+65", country "Singapore" and
                            // phone "91234567" give "5|+65|Singapore|91234567".
                            contactInfo = contact.getCountryCodeId() + "|"
                                    + contact.getTelCode() + "|"
                                    + contact.getCountryName() + "|"
                                    + contact.getPhone();
                        }
                    }
                }
            }

            if (needVerify) {
                // The flag is set before the dialog appears, so even cancelling it prevents future
                // prompts.
                AppPreferences.put(this, "key_chat_verify_phone", true);
                showVerifyPhoneDialog(needOtoVeriry, contactInfo);
            }
        }
    }

    private void showVerifyPhoneDialog(final boolean needOtoVeriry, final String contactInfo) {
        // The cancel listener is null, so the negative button just closes the dialog.
        DialogHelper.showConfirm(this,
                true,
                getString(R.string.nib_dialog_verify_title),
                getString(R.string.nib_dialog_verify_msg),
                getString(R.string.nib_dialog_verify_ok),
                getString(R.string.nib_dialog_verify_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A number awaiting verification goes to OTP along with its packed contact
                        // info; otherwise the user goes to account linking.
                        if (needOtoVeriry) {
                            ActivityOtpVerification.startForResult(
                                    ActivityChat.this, 6,
                                    1,
                                    contactInfo,
                                    2);
                        } else {
                            ActivityLink.startLinkForResult(ActivityChat.this, null,
                                    true, 1);
                        }
                    }
                },
                null);
    }

    @Override
    public void onUrlClick(String url) {
        // Unlike the agent screen, super is not called and the URL is opened as given.
        AnalyticsTracker.trackClick("inboxchat-busicard");

        DeepLinkNavigator.openUri(this, Uri.parse(url));
    }

    @Override
    public void onMessageLongClick(MyMessage message) {
        // The click is tracked on every long press. The profile opened is the sender's, whoever
        // sent the message.
        AnalyticsTracker.trackClick("inboxchat-profile");
        if (message != null && message.getSender() != null) {
            DeepLinkNavigator.openUserProfile(this, message.getSender().getId());
        }
    }

    @Override
    public void trackAction(int action) {
        super.trackAction(action);
        // Each known action code maps to one analytics label; unlisted codes add nothing here.
        switch (action) {
            case 12:
                AnalyticsTracker.trackClick("inboxchat-pic");
                break;
            case 11:
                AnalyticsTracker.trackClick("inboxchat-cam");
                break;
            case 13:
                AnalyticsTracker.trackClick("inboxchat-keyboard");
                break;
            case 10:
                AnalyticsTracker.trackClick("inboxchat-emoji");
                break;
            case 9:
                AnalyticsTracker.trackClick("inboxchat-more");
                break;
            case 5:
                AnalyticsTracker.trackClick("inboxchat-phonenum");
                break;
            case 6:
                AnalyticsTracker.trackEvent("inboxchat-phonenum", "call");
                break;
            case 7:
                AnalyticsTracker.trackEvent("inboxchat-phonenum", "copy number");
                break;
            case 8:
                AnalyticsTracker.trackEvent("inboxchat-phonenum", "add to mobile contacts");
                break;
            case 4:
                AnalyticsTracker.trackEvent("inboxchat-more", "back to home");
                break;
            case 2:
                AnalyticsTracker.trackEvent("inboxchat-more", "block");
                break;
            case 1:
                AnalyticsTracker.trackEvent("inboxchat-more", "unblock");
                break;
            case 3:
                AnalyticsTracker.trackEvent("inboxchat-more", "report");
                break;
        }
    }
}
