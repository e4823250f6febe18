/*
 * Horizontal segmented control. setSingleChoiceContent adds choices and builds one equal-width,
 * clickable TextView per choice, in the same order as the choices list. A tap or setSelectedId
 * marks one child selected, stores its id and reports it to the listener. Lookups between ids and
 * names scan the shared choices list. updateSelection relies on child index i matching choices
 * index i.
 */
package com.solnevel.property.pro.post.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.util.TypefaceProvider;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.post.model.SingleChoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PropertySingleChoiceView extends LinearLayout {

    /**
     * Kept in the order the child views are added, so list index and child index match.
     */
    private List<SingleChoice> choices = new ArrayList<>();
    private OnChoiceItemListener choiceListener;
    /**
     * Null until a choice is tapped or set, and never reset to null afterwards.
     */
    private Integer selectedId = null;

    public PropertySingleChoiceView(Context context) {
        this(context, null);
    }

    public PropertySingleChoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PropertySingleChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setSingleChoiceContent(SingleChoice... choices) {
        // Appends to any choices already held, then walks the whole list to create the views.
        Collections.addAll(this.choices, choices);

        final int choicesSize = this.choices.size();

        for (int i = 0; i < choicesSize; i++) {
            // Width 0 with weight 1 gives every item an equal share of the row; for example, three
            // choices take a third each.
            LayoutParams layoutParams =
                new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;

            TextView itemText = new TextView(getContext());
            itemText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            itemText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            Typeface regularTypeface = TypefaceProvider.getRegularTypeface(getContext());
            // If the provider returns no typeface, the TextView keeps its default one.
            if (regularTypeface != null) {
                itemText.setTypeface(regularTypeface);
            }
            itemText.setTextColor(
                ContextCompat.getColorStateList(getContext(), R.color.selector_text_black_to_white));
            // The background's corners depend on position. With three choices, the first gets left
            // corners, the last right corners and the middle square ones. A lone choice matches i
            // == 0 and gets the left-rounded background.
            if (i == 0) {
                itemText.setBackground(ContextCompat.getDrawable(getContext(),
                    R.drawable.selector_corners_left_white_to_blue));
            } else if (i == choicesSize - 1) {
                itemText.setBackground(ContextCompat.getDrawable(getContext(),
                    R.drawable.selector_corners_right_white_to_blue));
            } else {
                itemText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_white_to_blue));
            }

            itemText.setLayoutParams(layoutParams);

            final SingleChoice choice = this.choices.get(i);
            itemText.setText(choice.getName());

            final int position = i;
            itemText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is highlighted before the id is stored and the listener is told, so
                    // the listener sees the new selection already shown.
                    updateSelection(position);

                    selectedId = choice.getId();

                    if (choiceListener != null) {
                        choiceListener.onChoiceSelected(choice.getId());
                    }
                }
            });

            itemText.setPadding(DisplayUtil.dpToPx(getContext(), 2), 0,
                DisplayUtil.dpToPx(getContext(), 2), 0);
            addView(itemText);
        }
    }

    /**
     * Looks the choice up with an id-only key. The id is expected to be present, since the index
     * from indexOf is passed straight to get.
     */
    public String getNameById(int id) {
        int index = choices.indexOf(new SingleChoice(id));
        return choices.get(index).getName();
    }

    /**
     * Linear scan by exact name. Returns null when nothing matches, and the first match wins if
     * names repeat.
     */
    public Integer getIdByName(String name) {
        for (SingleChoice choice : choices) {
            if (choice.getName().equals(name)) {
                return choice.getId();
            }
        }

        return null;
    }

    public Integer getSelectedId() {
        return selectedId;
    }

    /**
     * Programmatic selection; null is ignored. The listener is notified even if the id is
     * unchanged. An id that is not in the list gives index -1, which leaves every child
     * unselected.
     */
    public void setSelectedId(Integer selectedId) {
        if (selectedId == null) {
            return;
        }

        this.selectedId = selectedId;

        int index = choices.indexOf(new SingleChoice(selectedId));
        updateSelection(index);

        if (choiceListener != null) {
            choiceListener.onChoiceSelected(selectedId);
        }
    }

    public void setOnChoiceItemListener(OnChoiceItemListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    /**
     * Marks only the child at selectedPosition as selected, and each TextView's color and
     * background selectors follow that state. A position outside 0..childCount-1 clears all.
     */
    private void updateSelection(int selectedPosition) {
        int childCount = getChildCount();

        if (childCount <= 0) {
            return;
        }

        for (int i = 0; i < childCount; i++) {
            TextView childView = (TextView) getChildAt(i);

            if (selectedPosition == i) {
                childView.setSelected(true);
            } else {
                childView.setSelected(false);
            }
        }
    }

    public interface OnChoiceItemListener {
        void onChoiceSelected(int id);
    }
}
