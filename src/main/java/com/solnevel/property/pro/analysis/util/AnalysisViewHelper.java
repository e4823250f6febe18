/*
 * Formats analysis values for display and sets filter labels and sort-arrow icons through
 * stateless static helpers. The Double formatters round with a DecimalFormat pattern built on each
 * call and, except formatNumber, insert the result into a string resource. A null value becomes
 * two dashes, or an empty string in formatNumber. The view setters pick a string or drawable by an
 * integer index and write it straight into the given views.
 */
package com.solnevel.property.pro.analysis.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.property.pro.R;

import java.text.DecimalFormat;

public class AnalysisViewHelper {

    /**
     * Gives plain decimal digits without grouping, so 1200 gives 1200.
     */
    public static String formatInteger(Context context, Integer value) {
        String displayValue;
        if (value != null) {
            displayValue = String.valueOf(value);
        } else {
            displayValue = "--";
        }
        return displayValue;
    }

    /**
     * The pattern has no fraction digits, so the price is rounded (half-even by default) and
     * grouped by thousands; for example, 1234567.6 becomes 1,234,568 before it fills the
     * analysis_data_price resource. The grouping separator follows the default locale.
     */
    public static String formatPrice(Context context, Double value) {
        String displayValue;
        if (value != null) {
            DecimalFormat df = new DecimalFormat("###,###");
            String priceValue = df.format(value);
            displayValue = context.getResources().getString(R.string.analysis_data_price, priceValue);
        } else {
            displayValue = "--";
        }
        return displayValue;
    }

    /**
     * Uses the same rounding and grouping as formatPrice but returns the bare number with no
     * resource around it.
     */
    public static String formatNumber(Double number) {
        if (number != null) {
            DecimalFormat format = new DecimalFormat("###,###");
            return format.format(number);
        } else {
            return "";
        }
    }

    /**
     * Always keeps two decimals, so 3.456 becomes 3.46 and -2.1 becomes -2.10, with the minus sign
     * coming from DecimalFormat itself. The resource is picked by the sign of the unrounded value,
     * so 0.001 prints 0.00 through the rise resource, and only an exact zero uses the zero
     * resource.
     */
    public static String formatPriceRange(Context context, Double value) {
        String displayValue;
        if (value != null) {
            DecimalFormat df = new DecimalFormat("#,##0.00");
            String priceValue = df.format(value);
            if (value > 0) {
                displayValue = context.getResources().getString(R.string.analysis_data_price_range_rise, priceValue);
            } else if (value < 0) {
                displayValue = context.getResources().getString(R.string.analysis_data_price_range_fall, priceValue);
            } else {
                displayValue = context.getResources().getString(R.string.analysis_data_price_range_zero, priceValue);
            }
        } else {
            displayValue = "--";
        }
        return displayValue;
    }

    /**
     * Index 0 shows the generic filter title and 1 to 5 the acreage options; any other index
     * leaves the current text unchanged.
     */
    public static void setAcreageFilterText(Context context, int index, TextView textView) {
        switch (index) {
            case 0:
                textView.setText(context.getString(R.string.analysis_data_filter_title));
                break;
            case 1:
                textView.setText(context.getString(R.string.analysis_data_filter_acreage_one));
                break;
            case 2:
                textView.setText(context.getString(R.string.analysis_data_filter_acreage_two));
                break;
            case 3:
                textView.setText(context.getString(R.string.analysis_data_filter_acreage_three));
                break;
            case 4:
                textView.setText(context.getString(R.string.analysis_data_filter_acreage_four));
                break;
            case 5:
                textView.setText(context.getString(R.string.analysis_data_filter_acreage_five));
                break;
            default:
                break;
        }
    }

    /**
     * Every case sets all four icons, so no arrow from an earlier call survives. Ranks 1 and 2
     * mark psf and acreage as ascending or descending, ranks 3 and 4 do the same for name and
     * month, and any other rank, such as 0, resets all four to the default. The psf and acreage
     * icons always match, as do the name and month icons.
     */
    public static void setRankIcons(Context context, ImageView psfImageView, ImageView nameImageView, ImageView acreageImageView,
                                     ImageView monthImageView, int rank) {
        switch (rank) {
            case 1:
                psfImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_asc));
                nameImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_default));
                acreageImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_asc));
                monthImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_default));
                break;
            case 2:
                psfImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_desc));
                nameImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_default));
                acreageImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_desc));
                monthImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_default));
                break;
            case 3:
                psfImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_default));
                nameImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_asc));
                acreageImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_default));
                monthImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_asc));
                break;
            case 4:
                psfImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_default));
                nameImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_desc));
                acreageImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_default));
                monthImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_desc));
                break;
            default:
                psfImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_default));
                nameImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_default));
                acreageImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_default));
                monthImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_analysis_rank_default));
                break;
        }
    }

}
