/*
 * Shows property photos as square thumbnails and opens a full-screen image gallery at the photo
 * that was tapped. The constructor computes one cell size from the screen width, and each bind
 * asks Glide for a thumbnail URL sized to that cell. On the first tap, the whole PropertyImage
 * list is converted into gallery Image objects and cached. The gallery then starts at the tapped
 * holder's adapter position. Because the converted list keeps the same order as the adapter's
 * list, that position points at the same photo.
 */
package com.solnevel.property.pro.list.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.imagegallery.ImageGallery;
import com.solnevel.imagegallery.model.Image;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.ScreenSize;
import com.solnevel.property.pro.list.model.PropertyImage;
import com.solnevel.property.pro.main.helper.GlideOptions;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * Backs both the row count and the gallery list, so the gallery index and the adapter position
     * refer to the same entry.
     */
    private List<PropertyImage> propertyImages;
    private ArrayList<Image> images;
    private Context context;
    private int itemSize;

    public AlbumAdapter(Context context, List<PropertyImage> propertyImages) {
        this.context = context;
        this.propertyImages = propertyImages;
        // Integer division of the screen width, less 48dp of spacing, by three: a 1080px screen
        // where 48dp is 144px gives (1080 - 144) / 3 = 312px per side.
        this.itemSize = (ScreenSize.width - DisplayUtil.dpToPx(this.context, 48.0F)) / 3;
    }

    /**
     * Builds the list once and reuses it afterwards, so entries added to propertyImages later are
     * not reflected; returns null when propertyImages is null.
     */
    private ArrayList<Image> getImages() {
        if (images == null && propertyImages != null) {
            images = new ArrayList<>();
            for (PropertyImage propertyImage : propertyImages) {
                Image image = new Image();
                image.setUrl(propertyImage.getUrl());
                images.add(image);
            }
        }
        return images;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_property_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // getItemCount reports 0 for a null list, so this is only reached with a valid index into
        // a non-null list.
        holder.bind(propertyImages.get(position));
    }

    @Override
    public int getItemCount() {
        return propertyImages == null ? 0 : propertyImages.size();
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView photo;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            // Only the photo view reacts to taps, not the rest of the item layout.
            photo.setOnClickListener(this);
        }

        private void bind(PropertyImage propertyImage) {
            if (propertyImage != null) {
                // The same itemSize is used for width and height, so every request is for a square
                // thumbnail; null entries skip loading entirely.
                Glide.with(itemView.getContext())
                        .load(ImageRequest.thumbnailUrl(propertyImage.getUrl(), itemSize, itemSize))
                        .apply(GlideOptions.defaultOptions())
                        .into(photo);
            }
        }

        @Override
        public void onClick(View view) {
            // The adapter position indexes the converted list, which mirrors propertyImages one to
            // one.
            ImageGallery.create()
                    .setImages(getImages())
                    .setPosition(getAdapterPosition())
                    .start(context);
        }
    }
}
