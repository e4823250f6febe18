/*
 * A bottom input bar: an EditText with a send button and a mask view laid over them. Each
 * constructor passes into init, which inflates the layout and wires both clicks; each click
 * requires a logged-in session and otherwise opens login. Tapping the mask hides it and raises the
 * keyboard, and tapping send hands the raw text to the single OnSendListener, leaving trimming and
 * clearing to the caller.
 */
package com.solnevel.living.review;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.R;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DeepLinkNavigator;

public class BottomSendMessageView extends RelativeLayout {
    EditText input;
    TextView sendButton;
    View maskView;
    OnSendListener sendListener;

    public BottomSendMessageView(Context context) {
        super(context);
        init(context, null);
    }

    public BottomSendMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BottomSendMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.nb_layout_bottom_send_message, this);
        input = (EditText) findViewById(R.id.et);
        sendButton = (TextView) findViewById(R.id.tv_send);
        maskView = findViewById(R.id.v_mask);
        // The nb_smv_show_mask attribute defaults to true, so only an explicit false hides the
        // mask; the TypedArray is recycled once it has been read.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NBSendMessageView);
            boolean show = ta.getBoolean(R.styleable.NBSendMessageView_nb_smv_show_mask, true);
            if (!show) {
                maskView.setVisibility(View.GONE);
            }
            ta.recycle();
        }

        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    DeepLinkNavigator.openLogin(v.getContext());
                    return;
                }
                maskView.setOnClickListener(this);
                maskView.setVisibility(View.GONE);
                CommonUtils.showKeyboard(input);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    DeepLinkNavigator.openLogin(v.getContext());
                    return;
                }
                // Without a listener, send does nothing; the text is passed untrimmed and the
                // input is not cleared.
                if (sendListener != null) {
                    sendListener.onSend(input.getText().toString());
                }
            }
        });
    }

    /**
     * Moves the cursor to the end of the new text; for null, EditText shows empty text and the
     * selection goes to 0.
     */
    public void setText(String text) {
        input.setText(text);
        input.setSelection(input.getText().length());
    }

    public void setMaskVisible(boolean visible) {
        maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public String getCurrentText() {
        return input.getText().toString();
    }

    public void clearText() {
        input.setText(null);
    }

    public void setHint(String text) {
        input.setHint(text);
    }

    public void showKeyboard() {
        CommonUtils.showKeyboard(input);
    }

    public void hideKeyboard() {
        CommonUtils.hideKeyboard(getContext(), input);
    }

    public void showCursor() {
        input.setCursorVisible(true);
    }

    public void hideCursor() {
        input.setCursorVisible(false);
    }

    public void setOnSendListener(OnSendListener l) {
        this.sendListener = l;
    }

    public interface OnSendListener {
        void onSend(String content);
    }
}
