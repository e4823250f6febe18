/*
 * Shows the user's auto-repost schedules, one row each, with title, date range, listing count,
 * credits and an on/off switch. Edit mode, set by setEditMode, hides the arrow and switch, shifts
 * each row's content by 84 dp and blocks navigation. Delete taps go to an OnDeleteListener with
 * the schedule id and current position. Flipping the switch writes the new status into the
 * schedule object and refreshes the label, and also the credits text for a recommended schedule.
 * The list is shared with the caller and changed in place by addItem, updateItem and removeItem.
 */
package com.solnevel.property.pro.profile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.uikit.GuidePopupWindow;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.AppPreferences;
import com.solnevel.living.base.utils.ScreenInfo;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.profile.activity.AutoRepostActivity;
import com.solnevel.property.pro.profile.activity.CreateScheduleActivity;
import com.solnevel.property.pro.profile.activity.SelectedRepostPropertyActivity;
import com.solnevel.property.pro.profile.model.RepostSchedule;
import com.solnevel.property.pro.profile.view.RepostScheduleSwitch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RepostScheduleAdapter extends RecyclerView.Adapter<RepostScheduleAdapter.ScheduleViewHolder> {

    /**
     * Used for inflation, strings and colors. A row tap casts it to AutoRepostActivity, so the
     * adapter must be built with that activity.
     */
    private Context context;
    /**
     * May be null; getItemCount then reports zero, and addItem creates a list.
     */
    private List<RepostSchedule> schedules;
    private boolean editMode;
    private OnDeleteListener deleteListener;

    public RepostScheduleAdapter(Context context, List<RepostSchedule> schedules) {
        this.context = context;
        this.schedules = schedules;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setSchedules(List<RepostSchedule> schedules) {
        this.schedules = schedules;
        notifyDataSetChanged();
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setEditMode(boolean editMode) {
        // Every row is rebound, so arrows, switches and scroll offsets follow the mode.
        this.editMode = editMode;

        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Notifies the removal of one row at position, then removes it from the list; position
        // must be within the list.
        notifyItemRangeRemoved(position, 1);
        schedules.remove(position);
    }

    public void addItem(RepostSchedule schedule) {
        if (schedule == null) {
            return;
        }

        if (schedules == null) {
            schedules = new ArrayList<>();
        }

        // New schedules go to the top, at position 0.
        schedules.add(0, schedule);
        notifyItemInserted(0);
    }

    public void updateItem(RepostSchedule schedule) {
        if (schedule == null) {
            return;
        }

        // Finds the old entry with indexOf, which uses RepostSchedule equality. A schedule not
        // already listed is ignored.
        int position = schedules.indexOf(schedule);
        if (position == -1) {
            return;
        }

        schedules.set(position, schedule);
        notifyItemChanged(position);
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
            .inflate(R.layout.item_auto_repost, parent, false);
        return new ScheduleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, int position) {
        holder.bind(schedules.get(position));
    }

    @Override
    public int getItemCount() {
        return schedules != null ? schedules.size() : 0;
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout parentLayout;
        private TextView titleText;
        private ImageView arrowImage;
        private TextView timeText;
        private TextView creditsText;
        private TextView listingsText;
        private TextView statusText;
        private RepostScheduleSwitch switchButton;
        private Button deleteButton;
        /**
         * Each holder has its own formatter, so rows never share a SimpleDateFormat. Dates render
         * as day/month/year in the default locale.
         */
        private SimpleDateFormat dateFormat =
            new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        public ScheduleViewHolder(View itemView) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.parent);
            titleText = itemView.findViewById(R.id.tv_title);
            arrowImage = itemView.findViewById(R.id.iv_arrow_right);
            timeText = itemView.findViewById(R.id.tv_time);
            creditsText = itemView.findViewById(R.id.tv_use_credits);
            listingsText = itemView.findViewById(R.id.tv_active_listings);
            statusText = itemView.findViewById(R.id.tv_status);
            switchButton = itemView.findViewById(R.id.switch_button);
            deleteButton = itemView.findViewById(R.id.btn_delete);

            // Pins the content block to the full screen width as a LinearLayout child, whatever
            // the row's own width.
            parentLayout.setLayoutParams(
                new LinearLayout.LayoutParams(ScreenInfo.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public void bind(final RepostSchedule schedule) {
            boolean isRecommend;

            // scrollTo is absolute, so every bind sets the offset again: 84 dp in edit mode, 0
            // otherwise. A recycled row therefore keeps no stale offset.
            if (editMode) {
                arrowImage.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
                itemView.scrollTo(DisplayUtil.dpToPx(context, 84), 0);
            } else {
                arrowImage.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
                itemView.scrollTo(0, 0);
            }

            // A null recommend flag counts as not recommended.
            if (schedule.getRecommend() != null) {
                isRecommend = schedule.getRecommend();
            } else {
                isRecommend = false;
            }

            // Guide recommend schedule
            if (getAdapterPosition() == 0 && isRecommend) {
                // Only when the recommended schedule is bound at the top position;
                // showAutoRepostGuide itself limits the guide to once.
                showAutoRepostGuide(switchButton);
            }

            // A null status becomes -1, which updateStatus treats as expired.
            updateStatus(schedule.getStatus() != null ? schedule.getStatus() : -1);

            titleText.setText(schedule.getTitle());

            Long fromDate = schedule.getStartTime();
            Long toDate = schedule.getEndTime();

            // Both ends are needed, and the range reads start-end. A missing end clears the text,
            // so a recycled row shows no old range.
            if (fromDate != null && toDate != null) {
                timeText.setText(TextUtils.concat(
                    dateFormat.format(fromDate), "-", dateFormat.format(toDate)));
            } else {
                timeText.setText(null);
            }

            // Without a count, the label is hidden and its click listener removed, so a recycled
            // row cannot open another schedule's listings.
            if (schedule.getListingCount() != null) {
                listingsText.setText(context.getString(R.string.label_listings_included, schedule.getListingCount()));
                listingsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Listing taps are ignored in edit mode.
                        if (!editMode) {
                            SelectedRepostPropertyActivity.start(context, schedule.getId());

                            AnalyticsTracker.trackClick("AutoRepostList-Listings");
                        }
                    }
                });
                listingsText.setVisibility(View.VISIBLE);
            } else {
                listingsText.setText(null);
                listingsText.setVisibility(View.GONE);
                listingsText.setOnClickListener(null);
            }

            // Repost status 1 means switched on; null or any other value shows the switch off.
            boolean isFirsthand = schedule.getRepostStatus() != null && schedule.getRepostStatus() == 1;
            switchButton.setCheckedFirsthand(isFirsthand);
            switchButton.setScheduleId(schedule.getId());

            bindCredits(isRecommend, schedule);

            // Effectively final copy for the anonymous listener.
            final boolean finalIsRecommend = isRecommend;
            switchButton.setRepostScheduleStatusListener(
                new RepostScheduleSwitch.RepostScheduleStatusListener() {
                    @Override
                    public void onActivated() {
                        // Both statuses are written back into the shared schedule, so a later
                        // rebind shows the new state. Credits are recomputed only for a
                        // recommended schedule, because only its text depends on repost status.
                        schedule.setRepostStatus(1);
                        schedule.setStatus(1);

                        updateStatus(1);

                        if (finalIsRecommend) {
                            bindCredits(true, schedule);
                        }
                    }

                    @Override
                    public void onDeactivated() {
                        schedule.setRepostStatus(2);
                        schedule.setStatus(2);

                        updateStatus(2);

                        if (finalIsRecommend) {
                            bindCredits(true, schedule);
                        }
                    }
                });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        // The position is read at click time, so it reflects inserts and removals
                        // made since the bind.
                        deleteListener.onDelete(schedule.getId(), getAdapterPosition());
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        return;
                    }

                    // Row taps open the schedule editor, but only outside edit mode.
                    CreateScheduleActivity.startEdit(
                        (AutoRepostActivity) context,
                        schedule.getId(),
                        2);
                }
            });
        }

        /**
         * A recommended schedule that is not yet on (repost status null or 2) shows credits to
         * use; otherwise the row shows credits used, and missing numbers show 0. For example,
         * recommended with status 2 and useCredits 5 shows the use-credits label with 5. Once
         * activated, it shows usedCredits.
         */
        private void bindCredits(boolean isRecommend, RepostSchedule schedule) {
            if (isRecommend) {
                if (schedule.getRepostStatus() == null || schedule.getRepostStatus() == 2) {
                    int creditsToUse = schedule.getUseCredits() != null ? schedule.getUseCredits() : 0;
                    creditsText.setText(context.getString(R.string.label_use_credits, creditsToUse));
                } else {
                    int creditsUsed = schedule.getUsedCredits() != null ? schedule.getUsedCredits() : 0;
                    creditsText.setText(context.getString(R.string.label_used_credits, creditsUsed));
                }
            } else {
                int creditsUsed = schedule.getUsedCredits() != null ? schedule.getUsedCredits() : 0;
                creditsText.setText(context.getString(R.string.label_used_credits, creditsUsed));
            }
        }

        /**
         * 1 is active and 2 inactive; anything else is expired, which also hides the switch.
         * Switch visibility is left alone in edit mode, where bind already hid it.
         */
        private void updateStatus(int status) {
            switch (status) {
                case 1:
                    if (!editMode) {
                        switchButton.setVisibility(View.VISIBLE);
                    }
                    statusText.setText(R.string.label_auto_repost_status_active);
                    statusText.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.nr_green_secondary));
                    break;
                case 2:
                    if (!editMode) {
                        switchButton.setVisibility(View.VISIBLE);
                    }
                    statusText.setText(R.string.label_auto_repost_status_inactive);
                    statusText.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.nr_text_tertiary));
                    break;
                default:
                    if (!editMode) {
                        switchButton.setVisibility(View.GONE);
                    }
                    statusText.setText(R.string.label_auto_repost_status_expired);
                    statusText.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.nr_text_tertiary));
                    break;
            }
        }

        @SuppressLint("RtlHardcoded")
        private void showAutoRepostGuide(final View anchor) {
            // The flag is stored before the popup is shown, so the guide appears at most once for
            // these stored preferences.
            boolean isGuideShown = AppPreferences.getBoolean(context,
                "cache_key_show_auto_repost_guide", false);

            if (isGuideShown) {
                return;
            }

            AppPreferences.put(context, "cache_key_show_auto_repost_guide", true);

            final GuidePopupWindow popupWindow = new GuidePopupWindow(context,
                R.string.hint_open_this_auto_repost_schedule,
                2);
            popupWindow.setFocusable(true);

            int marginLeft = 0;
            int marginTop = 0;
            int marginRight = DisplayUtil.dpToPx(context, 16);
            int marginBottom = 0;
            // Right-aligned, with a 16 dp right margin and 12 dp right content padding.
            popupWindow.applyLayoutParams(Gravity.RIGHT,
                marginLeft, marginTop, marginRight, marginBottom);

            int contentPaddingLeft = 0;
            int contentPaddingTop = 0;
            int contentPaddingRight = DisplayUtil.dpToPx(context, 12);
            int contentPaddingBottom = 0;
            popupWindow.setContentPadding(contentPaddingLeft, contentPaddingTop,
                contentPaddingRight, contentPaddingBottom);

            // Posting defers showAsDropDown until the anchor is attached and its pending work has
            // run.
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAsDropDown(anchor, 0, 0);
                }
            });
        }
    }

    /**
     * Receives the schedule id and the row's current adapter position. Removing the row is left to
     * the caller, for example through removeItem.
     */
    public interface OnDeleteListener {
        void onDelete(int id, int position);
    }
}
