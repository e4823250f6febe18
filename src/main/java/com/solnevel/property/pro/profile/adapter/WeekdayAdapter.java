/*
 * Shows seven weekday rows with checkboxes and tells an optional listener the full list of checked
 * day indexes each time one changes. The private SelectableItem list is the one state shared by
 * the checkboxes, setCheckedWeekdays for preselecting and getCheckedWeekdays for reading back.
 * Tapping anywhere on a row toggles its checkbox, so it follows the same path as tapping the box.
 */
package com.solnevel.property.pro.profile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.helper.WeekdayHelper;
import com.solnevel.property.pro.profile.model.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class WeekdayAdapter extends RecyclerView.Adapter<WeekdayAdapter.WeekdayViewHolder> {

    private List<SelectableItem> weekdays = new ArrayList<>();
    private OnWeekdaysChangedListener listener;

    public interface OnWeekdaysChangedListener {
        void onCheckedWeekdaysChanged(List<Integer> weekdays);
    }

    /**
     * Day indexes run from 1 to 7: the loop's i = 0 gives index 1 and i = 6 gives index 7.
     */
    public WeekdayAdapter() {
        for (int i = 0; i < 7; i++) {
            weekdays.add(new SelectableItem(i + 1, false));
        }
    }

    public void setListener(OnWeekdaysChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Only selects, never clears: [2, 5] selects days 2 and 5 and leaves earlier selections set.
     * Null, empty or out-of-range values change nothing.
     */
    public void setCheckedWeekdays(List<Integer> checkedWeekdays) {
        if (checkedWeekdays == null || checkedWeekdays.size() <= 0) {
            return;
        }
        for (int dow : checkedWeekdays) {
            for (SelectableItem day : weekdays) {
                if (dow == day.getIndex()) {
                    day.setSelected(true);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns indexes in list order, so selecting 5 and then 2 yields [2, 5].
     */
    public List<Integer> getCheckedWeekdays() {
        if (weekdays.isEmpty()) {
            return null;
        }
        List<Integer> checkedWeekdays = new ArrayList<>();
        for (SelectableItem weekday : weekdays) {
            if (weekday.isSelected()) {
                checkedWeekdays.add(weekday.getIndex());
            }
        }
        return checkedWeekdays;
    }

    @Override
    public WeekdayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_weekday, parent, false);
        return new WeekdayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WeekdayViewHolder holder, int position) {
        holder.bind(weekdays.get(position));
    }

    @Override
    public int getItemCount() {
        return weekdays == null ? 0 : weekdays.size();
    }

    public class WeekdayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleText;
        private CheckBox checkBox;

        public WeekdayViewHolder(View view) {
            super(view);
            this.titleText = (TextView) view.findViewById(R.id.tv_name);
            this.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            view.setOnClickListener(this);
        }

        /**
         * The old listener is removed before setChecked, because a recycled view would otherwise
         * report the new value to the previously bound item and notify with wrong data.
         */
        public void bind(final SelectableItem item) {
            this.titleText.setText(WeekdayHelper.getDayName(item.getIndex()));
            this.checkBox.setOnCheckedChangeListener(null);
            this.checkBox.setChecked(item.isSelected());
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setSelected(isChecked);
                    if (listener != null) {
                        listener.onCheckedWeekdaysChanged(getCheckedWeekdays());
                    }
                }
            });
        }

        /**
         * Toggling the checkbox fires onCheckedChanged, which updates the item and notifies the
         * listener.
         */
        @Override
        public void onClick(View v) {
            this.checkBox.setChecked(!this.checkBox.isChecked());
        }
    }
}
