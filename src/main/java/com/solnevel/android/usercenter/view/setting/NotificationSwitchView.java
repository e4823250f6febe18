/*
 * A settings row made of a text label, a switch and a divider, inflated from a layout into this
 * FrameLayout. The label text and divider visibility can come from XML attributes at construction
 * or from setters later. The switch's state, id and listener are passed straight through to the
 * inner SwitchButton.
 */
package com.solnevel.android.usercenter.view.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.solnevel.android.usercenter.R;

public class NotificationSwitchView extends FrameLayout {

    TextView label;
    SwitchButton switchButton;
    View divider;

    public NotificationSwitchView(Context context) {
        this(context, null);
    }

    public NotificationSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here with a null attribute set and a zero style attribute, so
     * setup runs once, in initView.
     */
    public NotificationSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.nuc_item_notification_switch, this);
        label = (TextView) findViewById(R.id.tv_label);
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        divider = findViewById(R.id.v_divider);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NucSettingNotificationGroups);
            String labelText = a.getString(R.styleable.NucSettingNotificationGroups_nuc_sng_label);
            // The divider is shown unless the XML sets this attribute to false. A missing label
            // attribute leaves whatever text the layout gives.
            boolean showDivider = a.getBoolean(R.styleable.NucSettingNotificationGroups_nuc_sng_show_divider, true);
            if (labelText != null) {
                label.setText(labelText);
            }
            if (!showDivider) {
                divider.setVisibility(GONE);
            }
            a.recycle();
        }
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public String getLabel() {
        String text = label.getText().toString();
        // An empty label is reported as null, so callers cannot tell an unset label from one set
        // to an empty string.
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        return null;
    }

    public void setDividerVisible(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }

    public void setChecked(boolean value) {
        // Per the SwitchButton library, this sets the state without animation and without calling
        // the checked-change listener, so changes made in code never reach that listener.
        switchButton.setCheckedImmediatelyNoEvent(value);
    }

    public void setSwitchButtonId(int viewId) {
        // The listener receives the inner SwitchButton, not this row, so a listener shared by
        // several rows tells them apart by this id.
        switchButton.setId(viewId);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchButton.setOnCheckedChangeListener(listener);
    }

    public boolean isChecked() {
        return switchButton.isChecked();
    }
}
