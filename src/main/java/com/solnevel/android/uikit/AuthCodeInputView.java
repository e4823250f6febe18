/*
 * A numeric edit field capped at six characters by an input filter. A text watcher resets the
 * colour to normal on every edit and calls the listener whenever the text reaches six characters.
 * setState switches between the normal and the error colour, and setInputNumber fills the field
 * from a string.
 */
package com.solnevel.android.uikit;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * The one-time code field: six digits, reported once the last one is in.
 */
public class AuthCodeInputView extends AppCompatEditText {

    private static final int CODE_LENGTH = 6;

    public interface OnInputCompleteListener {
        void inputComplete(String code);
    }

    private OnInputCompleteListener listener;

    public AuthCodeInputView(Context context) {
        this(context, null);
    }

    public AuthCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter also applies to setText, so setInputNumber with eight digits keeps the first
        // six and triggers completion.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setGravity(Gravity.CENTER);
        setLetterSpacing(0.5f);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the error colour set by setState, so the user sees normal text
                // while correcting.
                setState(0);
                // The listener fires again each time the length returns to six, for example after
                // deleting one digit and typing another.
                if (s.length() == CODE_LENGTH && listener != null) {
                    listener.inputComplete(s.toString());
                }
            }
        });
    }

    public void setInputCompleteListener(OnInputCompleteListener listener) {
        this.listener = listener;
    }

    public void setInputNumber(String code) {
        setText(code);
        // Puts the caret after the last character so that further typing appends.
        setSelection(length());
    }

    /**
     * 0 as normal; any other state marks the code wrong.
     */
    public void setState(int state) {
        setTextColor(ContextCompat.getColor(getContext(), state == 0 ? R.color.nr_text_primary : R.color.nr_red_secondary));
    }
}
