/*
 * Profile row for choosing one of three gender codes. setup loads labels keyed by code from a
 * string array. setGender stores the current code and the listener and shows the label for codes 1
 * to 3. createContentView builds a vertical radio group with those three labels in code order and
 * pre-checks the current code. onConfirm turns the checked button's position back into a code,
 * sends it in a User to the listener, and then calls dismissDialog.
 */
package com.solnevel.android.usercenter.view.profile;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.util.SparseStringParser;
import com.solnevel.android.usercenter.view.ConfirmItemView;
import com.solnevel.living.base.analytics.AnalyticsTracker;

public class GenderView extends ConfirmItemView {

    /**
     * Sparse map from gender code to label; only keys 1, 2 and 3 are read.
     */
    private SparseArray<String> genderLabels;

    /**
     * Code from setGender; 0 or any value outside 1 to 3 leaves every button unchecked.
     */
    private int gender;

    private RadioGroup genderGroup;

    public GenderView(Context context) {
        super(context);
        setup(context);
    }

    public GenderView(Context context,
                      AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public GenderView(Context context,
                      AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        genderLabels = SparseStringParser.parseStringArray(context, R.array.nr_gender_type);
        setOnClickListener(clickListener);
    }

    public void setGender(int gender,
                          OnUserSelectedListener listener) {
        this.gender = gender;
        this.userListener = listener;

        // Codes outside 1 to 3 leave the shown value unchanged.
        if (this.gender > 0 && this.gender < 4) {
            setValue(genderLabels.get(gender));
        }
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.nuc_label_change_gender);
    }

    @Override
    public void onConfirm() {
        if (genderGroup != null) {
            int selectedId = genderGroup.getCheckedRadioButtonId();
            // With nothing checked, this returns without calling dismissDialog. When genderGroup
            // is null, though, dismissDialog still runs.
            if (selectedId == -1) {
                return;
            }

            View radioButton = genderGroup.findViewById(selectedId);
            // The child position plus one gives the code; for example, the third button is index 2
            // and is sent as 3. This holds only while the group contains exactly these buttons in
            // code order.
            int option = genderGroup.indexOfChild(radioButton) + 1;

            if (userListener != null) {
                userListener.onUserSelected(User.create().setGender(option));
            }
        }

        dismissDialog();
    }

    @Override
    public View createContentView(Context context) {
        // The group is rebuilt on every call and replaces the one onConfirm reads.
        genderGroup = new RadioGroup(context);
        genderGroup.setOrientation(LinearLayout.VERTICAL);

        RadioButton radioFirst = new AppCompatRadioButton(context);
        RadioButton radioSecond = new AppCompatRadioButton(context);
        RadioButton radioThird = new AppCompatRadioButton(context);

        radioFirst.setText(genderLabels.get(1));
        radioSecond.setText(genderLabels.get(2));
        radioThird.setText(genderLabels.get(3));

        genderGroup.addView(radioFirst);
        genderGroup.addView(radioSecond);
        genderGroup.addView(radioThird);

        if (gender == 1) {
            radioFirst.setChecked(true);
        } else if (gender == 2) {
            radioSecond.setChecked(true);
        } else if (gender == 3) {
            radioThird.setChecked(true);
        }

        AnalyticsTracker.trackClick("Profile-Gender");
        return genderGroup;
    }
}
