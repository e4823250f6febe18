/*
 * Reacts to the SMS Retriever broadcast and, when its status is success, pulls the first
 * standalone six-digit code from the message and passes it to the listener.
 */
package com.solnevel.android.usercenter.login.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the one-time code out of the text message the SMS Retriever hands over.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Word boundaries make the six digits stand alone: Code 123456. matches 123456, while a run of
     * seven digits gives no match.
     */
    private static final Pattern CODE = Pattern.compile("\\b(\\d{6})\\b");

    public interface OnSmsReceivedListener {
        void onSmsReceived(String code);
    }

    private OnSmsReceivedListener listener;

    public void setOnSmsReceivedListener(OnSmsReceivedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Other actions and a missing extras bundle are ignored.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        // String.valueOf turns a missing message into the text null, which cannot match.
        Matcher matcher = CODE.matcher(String.valueOf(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)));
        // Without a listener the code is dropped.
        if (matcher.find() && listener != null) {
            listener.onSmsReceived(matcher.group(1));
        }
    }
}
