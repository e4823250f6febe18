/*
 * A SwitchCompat that throttles user toggles to one per second and lets a listener veto state
 * changes. A tap reaches toggle through the compound button's click handling. toggle calls
 * setChecked, which asks the listener and reverts if it returns false. setCheckedFirsthand goes
 * straight to the base setter and skips both.
 */
package com.solnevel.property.pro.profile.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.solnevel.property.pro.main.helper.CommonUtils;

public class ThrottledSwitch extends SwitchCompat {

    public interface OnSwitchCheckedListener {
        boolean onSwitchChecked(boolean isChecked);
    }

    private long         lastToggleTime = 0L;
    private OnSwitchCheckedListener listener;

    public void setOnSwitchCheckedListener(OnSwitchCheckedListener listener) {
        this.listener = listener;
    }

    public ThrottledSwitch(Context context) {
        super(context);
    }

    public ThrottledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThrottledSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 以程序自身行为更改switch状态, 不触发switch的onchecked监听器
     */
    public void setCheckedFirsthand(boolean checked) {
        super.setChecked(checked);
    }

    @Override
    public void setChecked(boolean checked) {
        if (listener == null) {
            super.setChecked(checked);
            return;
        }
        // A value equal to the current state is ignored, so the listener only hears real changes.
        if (checked != isChecked()) {
            super.setChecked(checked);
            if (!listener.onSwitchChecked(checked)) {
                super.setChecked(!checked);
            }
        }
    }

    @Override
    public void toggle() {
        long interval = System.currentTimeMillis() - lastToggleTime;
        // With lastToggleTime at 0 the first tap always passes; a second tap 400 ms later is
        // rejected with a toast and does not reset the time.
        if (interval < 1000) {
            CommonUtils.showToast(getContext(), "Your operation is too frequent! Please try again later.");
            return;
        }

        lastToggleTime = System.currentTimeMillis();
        setChecked(!isChecked());
    }
}
