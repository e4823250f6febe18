/*
 * Renders sale and rental transactions as rows in a RecyclerView built on LoadMoreAdapter, which
 * handles every other item type. getItemViewType tags both transaction classes with
 * TYPE_TRANSACTION, and onCreateViewHolder inflates layout_transaction for that tag.
 * onBindViewHolder fills the row and then still calls the base binder.
 */
package com.solnevel.property.pro.analysis.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevel.android.restfulapi.property.model.RentalTransaction;
import com.solnevel.android.restfulapi.property.model.SaleTransaction;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.util.AnalysisViewHelper;

public class TransactionAdapter2 extends LoadMoreAdapter {
  /**
   * Any view type other than this value is passed to the base adapter for creation.
   */
  private static final int TYPE_TRANSACTION = 100;

  public TransactionAdapter2(OnLoadMoreListener onLoadMoreListener) {
    super(onLoadMoreListener);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_TRANSACTION) {
      View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.layout_transaction, parent, false);
      return new TransactionViewHolder(v);
    }
    return super.onCreateViewHolder(parent, viewType);
  }

  @Override public int getItemViewType(int position) {
    Object obj = getItem(position);
    if (obj instanceof SaleTransaction || obj instanceof RentalTransaction) {
      return TYPE_TRANSACTION;
    }
    return super.getItemViewType(position);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof TransactionViewHolder) {
      ((TransactionViewHolder) holder).bind(getItem(position));
    }
    // The base call runs for every holder, including transaction rows after they have been filled.
    super.onBindViewHolder(holder, position);
  }

  public class TransactionViewHolder extends RecyclerView.ViewHolder {
    private TextView unitText;
    private TextView priceText;
    private TextView psfText;

    TransactionViewHolder(View itemView) {
      super(itemView);
      unitText = (TextView) itemView.findViewById(R.id.tv_unit);
      priceText = (TextView) itemView.findViewById(R.id.tv_price);
      psfText = (TextView) itemView.findViewById(R.id.tv_psf);
    }

    /**
     * Sale rows show unit, date and a formatted size label; rental rows show bedroom, date and the
     * raw size. Rental psf is printed to one decimal in the default locale, so 12.34 becomes 12.3,
     * and a null psf leaves the cell empty.
     */
    @SuppressLint({ "SetTextI18n", "DefaultLocale" }) void bind(Object obj) {
      if (obj instanceof SaleTransaction) {
        SaleTransaction sellPrice = (SaleTransaction) obj;
        unitText.setText(sellPrice.getUnit()
            + "\n"
            + sellPrice.getDate()
            + "\n"
            + formatLabel(R.string.label_sqft_format,
            AnalysisViewHelper.formatNumber(sellPrice.getSize())));
        priceText.setText(AnalysisViewHelper.formatNumber(sellPrice.getPrice()));
        psfText.setText(AnalysisViewHelper.formatNumber(sellPrice.getPsf()));
      } else if (obj instanceof RentalTransaction) {
        RentalTransaction rentPrice = (RentalTransaction) obj;
        unitText.setText(rentPrice.getBedroom() + "\n" + rentPrice.getDate() + "\n" + rentPrice.getSize());
        priceText.setText(AnalysisViewHelper.formatNumber(rentPrice.getPrice()));
        psfText.setText(rentPrice.getPsf() == null ? "" : String.format("%.1f", rentPrice.getPsf()));
      }
    }

    /**
     * Resolves a format string through the row's context, for example label_sqft_format with the
     * already formatted size.
     */
    private String formatLabel(int resId, Object... formatArgs) {
      return itemView.getContext().getString(resId, formatArgs);
    }
  }
}
