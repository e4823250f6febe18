/*
 * Shows nearby condominiums on top of LoadMoreAdapter. Items that are NearbyCondominium get view
 * type 100 and their own holder. Every other position falls through to the base adapter for view
 * type, holder creation and binding. A condominium row shows a cover image, the name, and a psf
 * price followed by a colored price-change range. A tap opens the transaction detail screen for
 * that condominium and records an analytics click.
 */
package com.solnevel.property.pro.analysis.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.property.model.ProjectTransactionInfo;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.activity.TransactionDataDetailActivity;
import com.solnevel.property.pro.analysis.util.AnalysisViewHelper;

public class NearbyCondominiumAdapter extends LoadMoreAdapter {

    public NearbyCondominiumAdapter() {
        super(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // 100 must match the value returned by getItemViewType for NearbyCondominium items.
            case 100: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_nearby_condominiums, parent, false);
                return new CondominiumViewHolder(view);
            }
        }
        // Any other view type is created by LoadMoreAdapter.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CondominiumViewHolder) {
            ((CondominiumViewHolder) holder).bind((ProjectTransactionInfo.NearbyCondominium) getItem(position));
        }

        // The base bind runs for every holder, including condominium rows that were already bound
        // above.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Items are classified by their runtime class, so the type check and the cast in
        // onBindViewHolder stay consistent.
        if (item instanceof ProjectTransactionInfo.NearbyCondominium) {
            return 100;
        }
        return super.getItemViewType(position);
    }

    public class CondominiumViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;
        private TextView titleView;
        private TextView dataView;

        CondominiumViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            dataView = (TextView) itemView.findViewById(R.id.tv_data);
        }

        @SuppressLint("SetTextI18n")
        void bind(final ProjectTransactionInfo.NearbyCondominium condominium) {
            final Context context = itemView.getContext();
            String imgUrl = condominium.getImage();
            // When there is no URL, the same gray placeholder used for loading and errors is set
            // directly.
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageRequest.with(context)
                        .url(imgUrl)
                        .sizeDp(64, 64)
                        .transform(new Transformation[]{new PlaceholderTransformation()})
                        .transition(new DefaultRequestListener())
                        .error(R.drawable.bg_gray_img_holder)
                        .placeholder(R.drawable.bg_gray_img_holder)
                        .into(coverView);
            } else {
                coverView.setImageResource(R.drawable.bg_gray_img_holder);
            }

            titleView.setText(condominium.getName());

            // The psf value is converted with Double.valueOf before formatting, and then the psf
            // unit string is appended.
            String priceText = AnalysisViewHelper.formatNumber(Double.valueOf(condominium.getPsf())) + " " + context.getString(R.string.analysis_data_unit_psf);
            String rangeText = AnalysisViewHelper.formatPriceRange(context, condominium.getUpDownRange());
            SpannableString spannable = new SpannableString(priceText + "    " + rangeText);
            // The span starts where priceText ends, so only the four spaces and the range are
            // colored. For example, a 9-character price and a 5-character range give 18
            // characters, and indexes 9 to 18 are colored. The color is fixed and is not chosen by
            // the range's sign.
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#208724")), priceText.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dataView.setText(spannable);

            // The listener is set again on each bind, so a recycled row opens the condominium it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen gets the id, name, and psf and range converted to Double,
                    // and the click is then tracked.
                    TransactionDataDetailActivity.launch(view.getContext(), condominium.getId(), condominium.getName(), Double.valueOf(condominium.getPsf()), Double.valueOf(condominium.getUpDownRange()));
                    AnalyticsTracker.trackClick("AgentAppDataDetailNearbyproperties");
                }
            });

        }
    }

}
