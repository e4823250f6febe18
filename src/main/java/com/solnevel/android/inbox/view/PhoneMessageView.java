/*
 * A chat bubble that shows a message's text, optionally turning phone numbers in it into tappable
 * links. The constructor inflates the send or receive layout according to the send flag.
 * bindMessage delegates to bindTextMessage with plain false. That method lets the parent bind the
 * shared parts first, then swaps each link span Linkify creates for a ClickableSpan that hands the
 * span's URL to the listener set with setOnPhoneNumClickListener.
 */
package com.solnevel.android.inbox.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.inbox.R;
import com.solnevel.android.inbox.model.MyMessage;

/**
 * Text message bubble. In bindMessage the phone numbers in the text are links that report
 * "tel:NUMBER" to the listener; bindTextMessage with plain true shows the text as it is.
 */
public class PhoneMessageView extends ChatMessageView {

    private TextView messageText;
    private PhoneNumClickListener phoneNumClickListener;

    public PhoneMessageView(Context context, boolean send) {
        super(context, send);
        View view = inflate(context, send ? R.layout.nib_layout_chat_send_text : R.layout.nib_layout_chat_receive_text, this);
        bindViews(view);
        messageText = view.findViewById(R.id.normal_message);
    }

    public void setOnPhoneNumClickListener(PhoneNumClickListener listener) {
        this.phoneNumClickListener = listener;
    }

    @Override
    public void bindMessage(MyMessage myMessage, MyMessage prevMessage) {
        bindTextMessage(myMessage, prevMessage, false);
    }

    public void bindTextMessage(MyMessage item, MyMessage prev, boolean plain) {
        // The parent binds before the null check, so even a null item reaches it; only the text
        // step is skipped.
        super.bindMessage(item, prev);
        if (item == null) {
            return;
        }
        String text = item.getMessageContent() != null ? item.getMessageContent().getText() : null;
        // A missing content or text becomes an empty string, so the view shows empty text instead
        // of failing.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        // addLinks returns false when no number matched; then the text is set as it is and no
        // movement method is installed. Each match gets a URLSpan whose URL is "tel:" followed by
        // the matched text.
        if (!plain && Linkify.addLinks(spannable, Patterns.PHONE, "tel:")) {
            // Each URLSpan is replaced by a ClickableSpan over the same range and then removed, so
            // a tap reaches the listener instead of the URLSpan's default handling.
            for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The listener is read at tap time, so one set after binding still
                        // receives the taps.
                        if (phoneNumClickListener != null) {
                            phoneNumClickListener.onPhoneNumClick(span.getURL());
                        }
                    }
                }, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.removeSpan(span);
            }
            // Without LinkMovementMethod the TextView does not pass taps on to its spans.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        messageText.setText(spannable);
    }

    public interface PhoneNumClickListener {
        void onPhoneNumClick(String phone);
    }
}
