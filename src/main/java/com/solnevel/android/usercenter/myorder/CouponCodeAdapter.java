/*
 * Lists an order's coupon codes in a RecyclerView, one row per Groupon. Each row shows a 1-based
 * row number, the code split into blocks by CouponCodeFormatter, and a status label.
 * onCreateViewHolder inflates the row layout into a CouponCodeViewHolder, and onBindViewHolder
 * hands it the coupon at that position. Row taps go to an OnItemClickListener set through
 * setOnItemClickListener, but only for coupons whose status is 1.
 */
package com.solnevel.android.usercenter.myorder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevel.android.restfulapi.promotion.model.order.Groupon;
import com.solnevel.android.usercenter.R;

import java.util.List;

public class CouponCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the same list instance the caller passed in. It may be null, which getItemCount treats
     * as an empty list.
     */
    private List<Groupon> coupons;
    /**
     * Used to look up strings and colors while rows are bound.
     */
    private Context context;
    /**
     * Read when a tap happens, not when the row is bound, so a listener set after rows are bound
     * still receives taps. Null means taps are ignored.
     */
    private OnItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCouponViewHolder(parent, viewType);
    }

    public CouponCodeAdapter(Context context, List<Groupon> coupons) {
        this.coupons = coupons;
        this.context = context;
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself. viewType
     * is not used, since every row uses the same layout.
     */
    public CouponCodeViewHolder createCouponViewHolder(final ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.nuc_layout_coupon_code_item, parent, false);
        return new CouponCodeAdapter.CouponCodeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast is guarded, although createCouponViewHolder is the only place this adapter
        // creates holders.
        if (holder instanceof CouponCodeAdapter.CouponCodeViewHolder) {
            CouponCodeAdapter.CouponCodeViewHolder taskHolder = (CouponCodeAdapter.CouponCodeViewHolder) holder;
            taskHolder.bind(coupons.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        if (coupons != null){
            return coupons.size();
        } else {
            return 0;
        }
    }

    private class CouponCodeViewHolder extends RecyclerView.ViewHolder {
        private TextView numberView;
        private TextView codeView;
        private TextView statusView;

        CouponCodeViewHolder(View view) {
            super(view);
            numberView = (TextView) view.findViewById(R.id.tv_no);
            codeView = (TextView) view.findViewById(R.id.tv_code);
            statusView = (TextView) view.findViewById(R.id.tv_status);
        }

        /**
         * Holders are recycled, so the empty-code path and each status from 1 to 5 set the status
         * view's visibility explicitly rather than keep what the previous coupon left.
         */
        public void bind(final Groupon coupon, final int position) {
            // The click handler captures the coupon and position from this bind call, so the third
            // row reports position 2.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && coupon.getStatus() == 1) {
                        listener.onItemClick(v, position);
                    }
                }
            });

            // Row numbers are 1-based: position 0 is shown as number 1.
            numberView.setText(context.getString(R.string.nuc_label_coupon_code_no_format, position + 1));

            String couponCode = CouponCodeFormatter.formatCouponCode(coupon.getCode());
            // A null or empty code formats to null, so the row shows no code and no status label
            // whatever the coupon's status.
            if (TextUtils.isEmpty(couponCode)) {
                codeView.setText(null);
                statusView.setVisibility(View.GONE);
            } else {
                // Status 1 shows the code in normal style. Statuses 2 to 5 grey the code out and
                // show a status label, and 3 to 5 also strike it through.
                switch (coupon.getStatus()) {
                    case 1:
                        codeView.setText(couponCode);
                        statusView.setVisibility(View.GONE);
                        break;
                    // 已核銷
                    case 2:
                        statusView.setText(context.getString(R.string.nuc_label_coupon_code_used));
                        statusView.setVisibility(View.VISIBLE);
                        SpannableStringBuilder builder2 = new SpannableStringBuilder(couponCode);
                        // The span covers the whole formatted string, including the inserted
                        // spaces.
                        builder2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.nr_text_quaternary)), 0, couponCode.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        codeView.setText(builder2);
                        break;
                    case 3:
                        statusView.setText(context.getString(R.string.nuc_label_coupon_code_pending_refund));
                        statusView.setVisibility(View.VISIBLE);
                        SpannableStringBuilder builder3 = new SpannableStringBuilder(couponCode);
                        builder3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.nr_text_quaternary)), 0, couponCode.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        builder3.setSpan(new StrikethroughSpan(), 0, couponCode.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        codeView.setText(builder3);
                        break;
                    case 4:
                        statusView.setText(context.getString(R.string.nuc_label_coupon_code_refunded));
                        statusView.setVisibility(View.VISIBLE);
                        SpannableStringBuilder builder4 = new SpannableStringBuilder(couponCode);
                        builder4.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.nr_text_quaternary)), 0, couponCode.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        builder4.setSpan(new StrikethroughSpan(), 0, couponCode.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        codeView.setText(builder4);
                        break;
                    // 逾期
                    case 5:
                        statusView.setText(context.getString(R.string.nuc_label_coupon_code_expired));
                        statusView.setVisibility(View.VISIBLE);
                        SpannableStringBuilder builder5 = new SpannableStringBuilder(couponCode);
                        builder5.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.nr_text_quaternary)), 0, couponCode.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        builder5.setSpan(new StrikethroughSpan(), 0, couponCode.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        codeView.setText(builder5);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Receives the tapped row's view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
