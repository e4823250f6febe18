/*
 * Shows Image items in a GalleryAdapter as rows inflated from nig_item_album_list: a thumbnail
 * plus an optional label holding a description and a price. bind loads the thumbnail with Glide
 * and shows or hides the label and its two text views according to which strings are non-empty.
 */
package com.solnevel.imagegallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solnevel.imagegallery.R;
import com.solnevel.imagegallery.model.Image;
import com.solnevel.imagegallery.util.DisplayUtil;

public class ImageAdapter extends GalleryAdapter<Image> {

    public ImageAdapter(Context context) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nig_item_album_list, parent, false);
        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Image image) {
        // Only ImageViewHolder has bind, so any other holder is left untouched.
        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder)holder).bind(image);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        LinearLayout labelLayout;
        TextView descView;
        TextView priceView;

        ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_picture);
            labelLayout = (LinearLayout) itemView.findViewById(R.id.ll_label);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            // The price is shown in the view with id tv_desc2.
            priceView = (TextView) itemView.findViewById(R.id.tv_desc2);
        }

        void bind(Image image) {
            if (image == null) {
                return;
            }
            String url = image.getThumbnailUrl();
            String desc = image.getDescription();
            String price = image.getPrice();
            if (!TextUtils.isEmpty(url)) {
                Glide.with(itemView.getContext()).load(url).into(thumbnail);
            } else {
                // A null model still goes through Glide, so on a recycled holder the earlier
                // request is replaced and the old thumbnail does not remain.
                Glide.with(itemView.getContext()).load((String) null).into(thumbnail);
            }

            // If both label texts of the Image are empty, the label is not shown at all.
            if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(price)) {
                labelLayout.setVisibility(View.GONE);
            } else {
                // Each view's visibility is set both ways because holders are reused for other
                // images.
                if (!TextUtils.isEmpty(desc)) {
                    descView.setText(desc);
                    descView.setVisibility(View.VISIBLE);
                } else {
                    descView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(price)) {
                    // A price that DisplayUtil.isNumeric accepts is wrapped in the
                    // nig_album_price_format string; any other text is shown as it is.
                    if (DisplayUtil.isNumeric(price)) {
                        priceView.setText(itemView.getResources().getString(R.string.nig_album_price_format, price));
                    } else {
                        priceView.setText(price);
                    }
                    priceView.setVisibility(View.VISIBLE);
                } else {
                    priceView.setVisibility(View.GONE);
                }
                // The label is shown again here in case a recycled holder had hidden it.
                labelLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
