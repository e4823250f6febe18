/*
 * Shows a paged list of point records in a RecyclerView, following the same append-then-refresh
 * scheme as the order list. addRecords appends each non-empty page and refreshes the whole view,
 * and clear empties the list without notifying. When a holder is created, the adapter picks a
 * no-result layout or a record layout based on whether the list is empty at that moment. Each
 * holder binds one UserPointRecord: a locale-dependent title, an optional review line, the date
 * and a signed amount.
 */
package com.solnevel.android.usercenter.point.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevel.android.restfulapi.usercenter.point.model.UserPointRecord;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.util.LocaleUtils;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class PointRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Null until the first non-empty addRecords call; getItemCount returns 0 while it is null.
     */
    private List<UserPointRecord> records;

    private boolean hasMore = false;

    public PointRecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    /**
     * viewType is ignored. The layout is chosen only by whether records is empty when the holder
     * is created, and records must be non-null here.
     */
    public PointRecordViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (records.isEmpty()) {
            v = LayoutInflater.from(context)
                    .inflate(R.layout.nuc_pc_layout_points_record_no_result, parent, false);
        } else {
            v = LayoutInflater.from(context)
                    .inflate(R.layout.nuc_pc_layout_points_record, parent, false);
        }

        return new PointRecordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecordHolder((PointRecordViewHolder) holder, position);
    }

    public void bindRecordHolder(PointRecordViewHolder holder, int position) {
        holder.bind(records.get(position));
    }

    @Override
    public int getItemCount() {
        if (records != null) {
            return records.size();
        }
        return 0;
    }

    /**
     * A null or empty page changes nothing: hasMore is not updated and no refresh happens.
     */
    public void addRecords(List<UserPointRecord> records, boolean hasMore) {
        if (records != null && records.size() > 0) {
            if (this.records == null) {
                this.records = new ArrayList();
            }
            this.records.addAll(records);
            this.hasMore = hasMore;

            PointRecordAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the list object and does not notify, so the view refreshes only on a later addRecords
     * call or a caller's notify.
     */
    public void clear() {
        if (records != null) {
            records.clear();
        }
        this.hasMore = false;
    }

    /**
     * Static, because bind takes its context from itemView instead of from the adapter.
     */
    static class PointRecordViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView pointsView;
        TextView reviewTitleView;

        PointRecordViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            timeView = view.findViewById(R.id.tv_time);
            pointsView = view.findViewById(R.id.tv_record);
            reviewTitleView = view.findViewById(R.id.tv_review_title);
        }

        public void bind(UserPointRecord userPointRecord) {
            if (userPointRecord != null) {
                // The title and the review line are both written only when description and
                // descriptionType are both present.
                if (userPointRecord.getDescription() != null && userPointRecord.getDescriptionType() != null) {
                    // A Chinese locale uses the zh text; every other locale uses the title field.
                    if (LocaleUtils.isChineseLanguage(itemView.getContext())) {
                        if (userPointRecord.getDescription().getZhText() != null)
                            titleView.setText(userPointRecord.getDescription().getZhText());
                    } else {
                        if (userPointRecord.getDescription().getTitle() != null)
                            titleView.setText(userPointRecord.getDescription().getTitle());
                    }

                    // Type 1 hides the review line. Type 2 shows it and fills it with the en text
                    // when present. Other types leave its visibility unchanged.
                    if (userPointRecord.getDescriptionType() == 1) {
                        reviewTitleView.setVisibility(View.GONE);
                    } else if (userPointRecord.getDescriptionType() == 2) {
                        reviewTitleView.setVisibility(View.VISIBLE);
                        if (userPointRecord.getDescription().getEnText() != null)
                            reviewTitleView.setText(userPointRecord.getDescription().getEnText());
                    }
                }

                if (userPointRecord.getCreateTime() != null) {
                    String date = DateFormatter.formatDate(userPointRecord.getCreateTime(), "yyyy-MM-dd");
                    timeView.setText(date);
                }

                if (userPointRecord.getAmount() != null) {
                    String point = userPointRecord.getAmount().toString();
                    // The sign is decided from the text form: 50 becomes "+50", -20 stays "-20",
                    // and 0 becomes "+0".
                    if (point.contains("-")) {
                        pointsView.setText(point);
                    } else {
                        pointsView.setText("+" + point);
                    }
                }
            }
        }
    }
}
