/*
 * Profile row for picking an ID type from labels keyed by code, with codes 1 to 10 accepted.
 * setIdType stores the code and the listener and shows the matching label. createContentView
 * builds one radio button per label in ascending key order and pre-checks the current code by
 * position. onConfirm maps the checked position back to a code, sends it in a User to the
 * listener, and then calls dismissDialog.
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

public class IdTypeView extends ConfirmItemView {

    private RadioGroup typeGroup;

    private SparseArray<String> typeLabels;

    private int typeId;

    public IdTypeView(Context context) {
        super(context);
        setup(context);
    }

    public IdTypeView(Context context,
                      AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public IdTypeView(Context context,
                      AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        setOnClickListener(clickListener);
        typeLabels = SparseStringParser.parseStringArray(context, R.array.nr_ic_type);
    }

    public void setIdType(int typeId,
                          OnUserSelectedListener listener) {
        this.userListener = listener;
        this.typeId = typeId;

        // Any other code leaves the shown value unchanged.
        if (this.typeId > 0 && this.typeId < 11) {
            setValue(typeLabels.get(this.typeId));
        }
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.nuc_label_change_ic_type);
    }

    @Override
    public void onConfirm() {
        if (typeGroup != null) {
            int selectedId = typeGroup.getCheckedRadioButtonId();
            // With nothing checked, this returns without calling dismissDialog.
            if (selectedId == -1) {
                return;
            }

            View radioButton = typeGroup.findViewById(selectedId);
            // Position plus one equals the label key only when the keys run 1, 2, 3 and so on with
            // no gaps.
            int option = typeGroup.indexOfChild(radioButton) + 1;

            if (userListener != null) {
                userListener.onUserSelected(User.create().setIcType(option));
            }
        }

        dismissDialog();
    }

    @Override
    public View createContentView(Context context) {
        typeGroup = new RadioGroup(context);
        typeGroup.setOrientation(LinearLayout.VERTICAL);

        // SparseArray iterates in ascending key order, so the buttons are sorted by code.
        for (int index = 0; index < typeLabels.size(); index++) {
            int key = typeLabels.keyAt(index);
            String value = typeLabels.get(key);

            RadioButton radioButton = new AppCompatRadioButton(context);
            radioButton.setText(value);
            typeGroup.addView(radioButton);

            // Pre-checks by position, not by key; for example, typeId 3 checks the third button.
            if (this.typeId >= 1 && this.typeId <= 10 && index == this.typeId - 1) {
                radioButton.setChecked(true);
            }

        }

        AnalyticsTracker.trackClick("Profile-IDType");
        return typeGroup;
    }
}
