/*
 * A labelled text input that wraps an EditText with an underline "state line", a clear button and
 * a password-visibility button. Attributes supply the initial text, hint, colours, a state (0
 * normal, 1 focused, 2 error) and an input type (0–5). init applies these and then hands them to
 * setState and setInputType. After that, focus changes, typing and the two buttons move the state
 * between values, redraw the underline through a ConstraintSet, and show or hide the buttons. Text
 * changes are forwarded to an optional TextChangeListener after the internal updates.
 */
package com.solnevel.android.usercenter.login.view;

import android.content.Context;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.solnevel.android.usercenter.R;
import com.solnevel.android.util.TypefaceProvider;
import com.solnevel.living.base.utils.CommonUtils;

public class InputEditText extends ConstraintLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    private AppCompatEditText editText;
    private View stateLine;
    private ConstraintLayout layout, rootView;
    private ImageView visibleButton, clearButton;
    private TextChangeListener textChangeListener;
    private Context context;
    /**
     * Holds the last state that setState accepted. It stays 0 when showState is false, because
     * setState then returns early.
     */
    private int state;
    private int inputType;
    private String initialText;
    private String hint;
    /**
     * -1 means "no colour read", which is the case when the view is built without attributes.
     * readAttributes always replaces it when attributes exist.
     */
    private int textColor = -1;
    private int hintColor = -1;
    /**
     * Stays false without attributes, which makes setState a no-op for views created in code. The
     * XML default is true.
     */
    private boolean showState;

    public InputEditText(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public InputEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public InputEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Order matters here. Attributes are read before the views are configured, and rootView and
     * stateLine are found before setState runs. setInputType runs last, so for types 0–5 its hint
     * replaces the one set from the attribute.
     */
    private void init(Context context, AttributeSet attrs){
        layout = (ConstraintLayout) inflate(context, R.layout.nuc_layout_input_edit_text,this);
        rootView = layout.findViewById(R.id.root_view);
        this.context = context;
        readAttributes(attrs);

        editText = layout.findViewById(R.id.nuc_input_edit_text);
        stateLine = layout.findViewById(R.id.nuc_input_state_line);
        visibleButton = layout.findViewById(R.id.nuc_input_visible_btn);
        clearButton = layout.findViewById(R.id.nuc_input_clear_btn);

        // The text is set before this view registers as a TextWatcher, so initial text does not
        // trigger onTextChanged or the state change there. initialText is null when there are no
        // attributes.
        editText.setText(initialText);
        editText.setHint(hint);
        if(this.hintColor != -1) {
            editText.setHintTextColor(this.hintColor);
        }
        editText.setTextAppearance(this.context, R.style.NRFontRobotoRegular_Body3);
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);
        editText.setTypeface(TypefaceProvider.getRegularTypeface(context));

        if(this.textColor != -1){
            setTextColor(this.textColor);
        }

        if(this.hintColor != -1){
            setHintColor(this.hintColor);
        }

        visibleButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        setState(state);
        setInputType(inputType);
    }

    /**
     * Missing colour attributes fall back to the primary and quaternary text colours. The
     * TypedArray is recycled once every value has been copied into fields.
     */
    private void readAttributes(AttributeSet attrs){
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NucInputEditText);
            state = typedArray.getInt(R.styleable.NucInputEditText_nuc_iet_state, 0);
            inputType = typedArray.getInt(R.styleable.NucInputEditText_nuc_iet_input_type, 0);
            initialText = typedArray.getString(R.styleable.NucInputEditText_nuc_iet_text);
            hint = typedArray.getString(R.styleable.NucInputEditText_nuc_iet_hint);
            this.textColor = typedArray.getColor(R.styleable.NucInputEditText_nuc_iet_color, ContextCompat.getColor(context, R.color.nr_text_primary));
            this.hintColor = typedArray.getColor(R.styleable.NucInputEditText_nuc_iet_hint_color, ContextCompat.getColor(context, R.color.nr_text_quaternary));
            this.showState = typedArray.getBoolean(R.styleable.NucInputEditText_nuc_iet_show_state, true);
            typedArray.recycle();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty change moves the state to focused, including from error (2). Typing
        // therefore clears an error, and a programmatic setText does too. Empty text leaves the
        // state alone.
        if(state != 1 && !TextUtils.isEmpty(s))
            setState(1);

        // The clear button appears only while the field is focused and non-empty. For example,
        // setText("abc") on an unfocused field keeps it hidden.
        setClearBtnVisible(hasFocus() && s.length() > 0);

        if(textChangeListener != null){
            textChangeListener.onChanged(s,start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.nuc_input_visible_btn){
            // toggle between hidden (2) and visible (3) password
            if (inputType == 3){
                setInputType(2);
            } else if (inputType == 2){
                setInputType(3);
            }
            // After the type switch the cursor is placed after the last character. The user keeps
            // typing at the end.
            editText.setSelection(getText().length());
        } else if (id == R.id.nuc_input_clear_btn){
            // Clearing fires onTextChanged with empty text, which does not touch the state.
            // Focused (1) is therefore set explicitly afterwards.
            editText.setText("");
            setClearBtnVisible(false);
            setState(1);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus sets state 1 unless the field shows an error, so the error stays visible
        // until the user types. Losing focus always returns to 0, even from error.
        setClearBtnVisible(hasFocus && editText.getText().length() > 0);

        if(hasFocus){
            if(state != 2){
                setState(1);
            }
        } else {
            setState(0);
        }
    }

    public void setOnTextChangeCallback(TextChangeListener callback){
        this.textChangeListener = callback;
    }

    /**
     * Clears focus only on the inner EditText. This still reaches onFocusChange, because that
     * listener is attached to the EditText.
     */
    @Override
    public void clearFocus(){
        editText.clearFocus();
    }

    public void focusEditText(){
        editText.requestFocus();
    }

    public AppCompatEditText getEditText(){
        return editText;
    }

    public int getState(){
        return state;
    }

    public int getInputType(){ return inputType;}

    public void setText(String text){
        editText.setText(text);
    }

    public String getText(){
        return editText.getText().toString();
    }

    public void setTextColor(int color){
        editText.setTextColor(color);
    }

    public void setHintColor(int color){
        editText.setHintTextColor(color);
    }

    public void setHint(String hint){
        editText.setHint(hint);
    }

    public String getHint(){
        return editText.getHint().toString();
    }

    // 0: normal, 1: focused, 2: error
    public void setState(int state){
        // When showState is false, both the underline and the stored state are left untouched.
        if (!this.showState) {
            return;
        }
        // Cloning rootView's current constraints keeps every other child's layout. Only the state
        // line's height is then changed and applied back.
        ConstraintSet set = new ConstraintSet();
        set.clone(rootView);
        switch (state) {
            case 0:
                this.state = 0;
                stateLine.setBackgroundColor(ContextCompat.getColor(context, R.color.nr_divider_normal));
                // Normal uses a 1dp grey line, and focused and error use a 2dp line. Unknown
                // values change no field, but the unchanged constraints are still applied.
                set.constrainHeight(stateLine.getId(), DisplayUtil.dpToPx(context, 1));
                break;
            case 1:
                this.state = 1;
                stateLine.setBackgroundColor(ContextCompat.getColor(context, R.color.nr_blue_primary));
                set.constrainHeight(stateLine.getId(), DisplayUtil.dpToPx(context, 2));
                break;
            case 2:
                // An error on a hidden password erases what was typed. The resulting empty-text
                // callback does not call setState.
                if(inputType == 2) {
                    editText.setText("");
                }
                this.state = 2;
                stateLine.setBackgroundColor(ContextCompat.getColor(context, R.color.nr_red_secondary));
                set.constrainHeight(stateLine.getId(), DisplayUtil.dpToPx(context, 2));
                break;
        }
        set.applyTo(rootView);
    }

    // 0: user name, 1: mobile number, 2: hidden password, 3: visible password, 4: email, 5: real name
    public void setInputType(int inputType){
        // The type is stored even when it matches no case, and then the EditText is left as it
        // was. Each case sets its own hint, so a hint set earlier is replaced.
        this.inputType = inputType;
        switch (inputType) {
            case 0:
                editText.setHint(context.getResources().getString(R.string.nuc_sign_up_nickname));
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                visibleButton.setVisibility(GONE);
                // Only user names are capped, at 20 characters. The other cases install an
                // Integer.MAX_VALUE length filter, which replaces the 20-character one when the
                // type changes away from 0.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
            case 1:
                editText.setHint(context.getResources().getString(R.string.nuc_phone_number));
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                visibleButton.setVisibility(GONE);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                break;
            case 2:
                editText.setHint(context.getResources().getString(R.string.nuc_password));
                // The hidden and visible password types differ only in the variation flag and the
                // button icon. onClick switches between them.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                visibleButton.setVisibility(VISIBLE);
                visibleButton.setBackgroundResource(R.drawable.nuc_ic_password_invisible);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                break;
            case 3:
                editText.setHint(context.getResources().getString(R.string.nuc_password));
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                visibleButton.setVisibility(VISIBLE);
                visibleButton.setBackgroundResource(R.drawable.nuc_ic_password_visible);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                break;
            case 4:
                editText.setHint(context.getResources().getString(R.string.nuc_email));
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                visibleButton.setVisibility(View.GONE);
                break;
            case 5:
                editText.setHint(context.getResources().getString(R.string.nuc_real_name));
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                // Right alignment is applied only for type 5, and the filters are not touched
                // there. A later call with another type does not reset the gravity.
                editText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                visibleButton.setVisibility(GONE);
                break;
        }
    }

    private void setClearBtnVisible(boolean isVisible) {
        if(isVisible){
            clearButton.setVisibility(VISIBLE);
        } else {
            clearButton.setVisibility(GONE);
        }
    }

    /**
     * Receives the same arguments as onTextChanged, after the state and the clear button have been
     * updated.
     */
    public interface TextChangeListener {
        void onChanged(CharSequence s, int start, int before, int count);
    }

}
