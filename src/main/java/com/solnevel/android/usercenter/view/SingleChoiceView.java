/*
 * Vertical list of FoundationItemView rows in which one tick marks the selected choice. setChoices
 * builds a row per string with its index stored as the tag; a click moves the tick to that row and
 * then reports the index to the listener, if one is set.
 */
package com.solnevel.android.usercenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solnevel.android.usercenter.R;

public class SingleChoiceView extends LinearLayout {

    private OnChoiceItemListener choiceListener;

    public SingleChoiceView(Context context) {
        this(context, null);
    }

    public SingleChoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setOnChoiceItemListener(OnChoiceItemListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    /**
     * Rows are appended to existing children, and choices must not be null. A defaultChoice
     * outside 0..length-1 leaves every row unticked, and the last row has no divider.
     */
    public void setChoices(String[] choices, int defaultChoice) {
        for (int i = 0; i < choices.length; i++) {
            final FoundationItemView item = new FoundationItemView(getContext());
            item.setKey(choices[i]);
            item.setRightIcon(null);
            if (i == defaultChoice) {
                item.setRightIcon(R.drawable.nuc_ic_tick);
            }
            if (i == choices.length-1) {
                item.setDividerVisible(false);
            }
            item.setTag(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int choice = (Integer) item.getTag();
                    updateSelection(choice);
                    if (choiceListener != null) {
                        choiceListener.onChoiceItemSelected(choice);
                    }
                }
            });
            addView(item);
        }
    }

    private void updateSelection(int choice) {
        // Every child is cast to FoundationItemView and matched by its position, so the list must
        // hold only the rows from setChoices, which keeps each child's position equal to its tag
        // index.
        for (int i = 0; i < getChildCount(); i++) {
            FoundationItemView item = (FoundationItemView) getChildAt(i);
            if (choice == i) {
                item.setRightIcon(R.drawable.nuc_ic_tick);
            } else {
                item.setRightIcon(null);
            }
        }
    }

    public interface OnChoiceItemListener {
        void onChoiceItemSelected(int choice);
    }

}
