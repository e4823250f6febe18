/*
 * Profile row for choosing an occupation from labels keyed by code, where code 16 stands for a
 * free-text name typed into an input under the list. setOccupation stores the code, the custom
 * text and the listener, and shows either the code's label or the custom text. createContentView
 * builds a fixed-height scrolling radio list plus the input. It shows the input only while the
 * 16th button is checked, and after the first layout it scrolls the list to the checked button.
 * onConfirm maps the checked position back to a code and sends it to the listener, adding the
 * trimmed name for code 16.
 */
package com.solnevel.android.usercenter.view.profile;

import android.content.Context;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.util.SparseStringParser;
import com.solnevel.android.usercenter.view.ClearableEditText;
import com.solnevel.android.usercenter.view.ConfirmItemView;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.CommonUtils;

public class OccupationView extends ConfirmItemView {

    private SparseArray<String> optionLabels;

    private RadioGroup optionGroup;

    /**
     * Code from setOccupation; buttons are placed at code minus one, so code 16 is button index
     * 15.
     */
    private int selectedOption;

    /**
     * Free text that is shown for code 16 or non-positive codes and prefilled into the input.
     */
    private String customValue;

    private ScrollView scrollView;

    private ClearableEditText otherInput;

    public OccupationView(Context context) {
        super(context);
        setup(context);
    }

    public OccupationView(Context context,
                          AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public OccupationView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        setOnClickListener(clickListener);
        optionLabels = SparseStringParser.parseStringArray(context, R.array.nr_occupation_type);
    }

    public void setOccupation(int selectedOption,
                              String customValue,
                              OnUserSelectedListener listener) {
        this.selectedOption = selectedOption;
        this.customValue = customValue;
        this.userListener = listener;

        // Example: code 3 shows its label, while code 16, 0 or a negative code shows customValue
        // instead, which may be null or empty.
        if (this.selectedOption > 0 && this.selectedOption != 16) {
            setValue(optionLabels.get(this.selectedOption));
        } else {
            setValue(customValue);
        }
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.nuc_label_change_occupation);
    }

    @Override
    public void onConfirm() {
        // Needs both the list and a listener; without them, nothing is sent and dismissDialog is
        // not called.
        if (optionGroup != null && userListener != null) {
            int selectedId = optionGroup.getCheckedRadioButtonId();
            if (selectedId == -1) {
                return;
            }

            View radioButton = optionGroup.findViewById(selectedId);
            // Position plus one gives the code, so the 16th button yields 16.
            int option = optionGroup.indexOfChild(radioButton) + 1;

            // option 16 carries the typed-in occupation name
            if (option == 16) {
                String other = otherInput.getText().toString().trim();
                // An empty or blank name returns before dismissDialog, so nothing is sent.
                if (TextUtils.isEmpty(other)) {
                    return;
                }
                userListener.onUserSelected(User.create().setOccupation(option).setOccupationName
                        (other));
            } else {
                userListener.onUserSelected(User.create().setOccupation(option));
            }

            dismissDialog();
        }
    }

    @Override
    public View createContentView(Context context) {
        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(context);

        optionGroup = new RadioGroup(context);
        optionGroup.setOrientation(LinearLayout.VERTICAL);

        // Keys iterate in ascending order, so button index i shows the label with the i-th
        // smallest key.
        for (int index = 0; index < optionLabels.size(); index++) {
            int key = optionLabels.keyAt(index);
            String value = optionLabels.get(key);

            RadioButton radioButton = new AppCompatRadioButton(context);
            radioButton.setText(value);
            optionGroup.addView(radioButton);

            // Pre-checks by position; for example, selectedOption 16 checks index 15.
            if (selectedOption >= 1 && selectedOption <= 16 && index == selectedOption - 1) {
                radioButton.setChecked(true);
            }
        }

        scrollView.addView(optionGroup);
        scrollView.setScrollbarFadingEnabled(false);

        // The list gets exactly this height and scrolls inside it, with the input placed below.
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.nuc_dp_200);

        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, maxHeight);
        rootView.addView(scrollView, scrollParams);

        otherInput = new ClearableEditText(context);
        otherInput.setHint(R.string.nuc_hint_input_your_occupation);
        otherInput.setSingleLine();
        otherInput.setTextSize(17);
        otherInput.setHeight(DisplayUtil.dpToPx(getContext(), 44));
        otherInput.disableEmoticon();
        otherInput.setPadding(DisplayUtil.dpToPx(getContext(), 4), 0, DisplayUtil
                .dpToPx(getContext(), 6), 0);

        if (!TextUtils.isEmpty(customValue)) {
            otherInput.setText(customValue);
            otherInput.setSelection(otherInput.getText().length());
        }

        LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This margin is in raw pixels, unlike the dp-converted sizes above.
        editLayoutParams.topMargin = 16;
        rootView.addView(otherInput, editLayoutParams);

        // Index 15, the 16th button, is the free-text option. Moving to any other button hides the
        // keyboard through the inherited dialog field and then hides the input.
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group,
                                         int checkedId) {
                View radioButton = optionGroup.findViewById(checkedId);
                int radioButtonId = optionGroup.indexOfChild(radioButton);

                if (radioButtonId == 15) {
                    otherInput.setVisibility(View.VISIBLE);
                } else {
                    CommonUtils.hideDialogKeyboard(dialog);
                    otherInput.setVisibility(View.GONE);
                }
            }
        });

        // The button was checked before the change listener was attached, so the listener never
        // fired for it. The input's starting visibility is set here by the same rule, with nothing
        // checked meaning hidden.
        int selectedId = optionGroup.getCheckedRadioButtonId();
        if (selectedId != -1) {
            View radioButton = optionGroup.findViewById(selectedId);
            int radioButtonId = optionGroup.indexOfChild(radioButton);
            if (radioButtonId == 15) {
                otherInput.setVisibility(View.VISIBLE);
            } else {
                otherInput.setVisibility(View.GONE);
            }
        } else {
            otherInput.setVisibility(View.GONE);
        }

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the scroll runs once, on the first layout,
                // when button heights are known.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int selectedId = optionGroup.getCheckedRadioButtonId();
                if (selectedId == -1) {
                    return;
                }

                View radioButton = optionGroup.findViewById(selectedId);

                int radioButtonId = optionGroup.indexOfChild(radioButton);
                // Assumes every button is as tall as the first; for example, index 15 with 40 px
                // rows scrolls to y 600.
                int singleHeight = optionGroup.getChildAt(0).getHeight();

                scrollView.scrollTo(0, radioButtonId * singleHeight);
            }
        });

        AnalyticsTracker.trackClick("Profile-Occupation");
        return rootView;
    }
}
