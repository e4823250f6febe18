/*
 * Turns a settings row into a contact entry. Tapping the row records an analytics click and opens
 * a two-item dialog. The first item leads to a call prompt for the hotline, and the second opens a
 * mail app chooser addressed to the contact address. The hotline number and the address both come
 * from string resources, and each path records its own analytics click before acting.
 */
package com.solnevel.android.usercenter.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;

import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.util.UserCenterUtils;
import com.solnevel.android.usercenter.view.FoundationItemView;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.CommonUtils;

public class ContactUsView extends FoundationItemView {

    public ContactUsView(Context context) {
        super(context);
        // Each constructor passes its arguments straight to the matching superclass constructor
        // instead of chaining to another one, so each must install the listener itself.
        setupClickListener();
    }

    public ContactUsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public ContactUsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }

    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("Settings-ContactUs");
                // The order of these two strings fixes the item indices that showContactOptions
                // switches on: 0 for the call option and 1 for the email option.
                showContactOptions(new String[]{
                        getResources().getString(R.string.nuc_service_call),
                        getResources().getString(R.string.nuc_service_email)
                });
            }
        });
    }

    private void showContactOptions(String[] optionsText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(optionsText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        callHotline();
                        break;
                    case 1:
                        sendEmail();
                        break;
                }
            }
        });
        builder.show();
    }

    private void sendEmail() {
        AnalyticsTracker.trackClick("ContactUs-Email");
        // ShareCompat needs an Activity. When none is found for this view, the email option does
        // nothing, though the analytics click above has already been recorded.
        Activity activity = CommonUtils.getActivityFromView(this);
        if (activity != null) {
            ShareCompat.IntentBuilder.from(activity)
                    .setType("message/rfc822")
                    .addEmailTo(getResources().getString(R.string.nb_solnevel_contact_email))
                    .setChooserTitle(getResources().getString(R.string.nuc_title_send_email_to_solnevel))
                    .startChooser();
        }
    }

    private void callHotline() {
        AnalyticsTracker.trackClick("ContactUs-Call");
        UserCenterUtils.showCallDialog(getContext(),
                getResources().getString(R.string.nb_solnevel_hotline),
                getResources().getString(R.string.nuc_msg_call_solnevel),
                null);
    }
}
