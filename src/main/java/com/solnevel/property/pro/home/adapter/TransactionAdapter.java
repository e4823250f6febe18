/*
 * Lists payment records, one row per Transaction, showing what was bought, when, the amount
 * charged and the payment status. The framework callbacks delegate to createTransactionHolder and
 * bindTransactionHolder, and setTransactions swaps in a new list and redraws every row. Each
 * holder keeps its own date formatter and maps the record's numeric codes to fixed strings and
 * colors.
 */
package com.solnevel.property.pro.home.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.model.Transaction;
import com.solnevel.property.pro.main.helper.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionAdapter extends RecyclerView.Adapter {

    public class TransactionViewHolder extends RecyclerView.ViewHolder {

        /**
         * Formats dates in the device's default locale and time zone, down to the second.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        private TextView nameView;
        private TextView dateView;
        private TextView priceView;
        private TextView statusView;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            dateView = itemView.findViewById(R.id.tv_date);
            priceView = itemView.findViewById(R.id.tv_price);
            statusView = itemView.findViewById(R.id.tv_transaction_status);
        }

        public void bind(Transaction record) {
            if (record != null) {
                // A null goods type maps to -1, which matches no branch. An unmatched type clears
                // the name.
                int goodsType = record.getGoodsType() != null ? record.getGoodsType() : -1;
                if (goodsType == 4) {
                    nameView.setText(R.string.text_buy_member_advance);
                } else if (goodsType == 1) {
                    nameView.setText(R.string.text_buy_member_premium);
                } else if (goodsType == 2) {
                    nameView.setText(R.string.text_buy_member_exclusive);
                } else if (goodsType == 3) {
                    nameView.setText(R.string.text_buy_post_top);
                } else {
                    nameView.setText(null);
                }

                // A missing creation time is formatted as 0 ms, the start of the Unix epoch, shown
                // in local time.
                dateView.setText(dateFormat.format(new Date(
                        record.getCreateTime() != null ? record.getCreateTime() : 0L)));
                // The amount is always shown as a charge: a minus sign and a dollar sign followed
                // by the formatted number.
                priceView.setText("-$");
                priceView.append(CommonUtils.formatNumber(record.getAmount()));

                // Status 1 shows pending in red, 2 or 4 shows paid in green, and every other
                // value, including a null status mapped to -1, shows closed in tertiary grey.
                // Example: status 3 shows closed.
                int payStatus = record.getPayStatus() != null ? record.getPayStatus() : -1;
                if (payStatus == 1) {
                    statusView.setText(R.string.label_pay_status_pending);
                    statusView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_red_secondary));
                } else if (payStatus == 2
                        || payStatus == 4) {
                    statusView.setText(R.string.label_pay_status_paid);
                    statusView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_green_secondary));
                } else {
                    statusView.setText(R.string.label_pay_status_close);
                    statusView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_text_tertiary));
                }
            }
        }
    }

    /**
     * Null until setTransactions is called; getItemCount then reports zero, so bind is never asked
     * for a row.
     */
    private List<Transaction> transactions;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTransactionHolder((TransactionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single row layout serves every position, so viewType is ignored.
        return createTransactionHolder(parent, viewType);
    }

    /**
     * Keeps the caller's list and redraws all rows; later changes to that list show up only after
     * another notify.
     */
    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
        notifyDataSetChanged();
    }

    public TransactionViewHolder createTransactionHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction_record,
                parent, false);
        return new TransactionViewHolder(itemView);
    }

    public void bindTransactionHolder(TransactionViewHolder holder, int position) {
        holder.bind(transactions.get(position));
    }

    @Override
    public int getItemCount() {
        return transactions != null ? transactions.size() : 0;
    }
}
