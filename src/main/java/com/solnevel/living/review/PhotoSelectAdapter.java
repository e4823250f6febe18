/*
 * Shows a grid of chosen review photo paths plus an add-photo tile, all backed by one shared list
 * in which an empty string marks the add slot. The constructor, setPhotos and getItemCount can
 * each insert that empty entry while the list is below maxCount, and getItemViewType turns an
 * empty first entry into the add tile. Tapping the add tile removes the empty entry and passes the
 * remaining list to the photo picker as the current selection. A delete tap removes the photo in
 * place and reports its position to the listener, and getPhotos returns the list without empty
 * entries.
 */
package com.solnevel.living.review;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.photopicker.PhotoPicker;
import com.solnevel.living.base.R;
import com.solnevel.living.base.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's list is stored by reference, so the placeholder inserts and the deletes below
     * change the caller's list too.
     */
    private List<String> photos;
    /**
     * Upper bound on both the tiles shown and the picker's selection.
     */
    private int maxCount;
    private int reviewType;
    private OnPhotoActionListener listener;

    public PhotoSelectAdapter(Context context, List<String> photos, int maxCount, int reviewType, OnPhotoActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.reviewType = reviewType;
        // Pads only when there is room for another photo. An empty list gets the placeholder from
        // the first branch, and the second check then sees an empty last entry and adds nothing.
        // With ["a","b"] and maxCount 9, the last entry is non-empty, so the list becomes
        // ["","a","b"].
        if (photos.size() < maxCount) {
            if (photos.size() == 0) {
                photos.add("");
            }
            if (photos.size() > 0 && !TextUtils.isEmpty(photos.get(photos.size() - 1))) {
                photos.add(0, "");
            }
        }
        this.photos = photos;
        this.maxCount = maxCount;
    }

    /**
     * Applies the same padding as the constructor to the passed list, which is modified and then
     * kept, and then redraws every item.
     */
    public void setPhotos(List<String> photos) {
        if (photos.size() < maxCount) {
            if (photos.size() == 0) {
                photos.add("");
            }
            if (photos.size() > 0 && !TextUtils.isEmpty(photos.get(photos.size() - 1))) {
                photos.add(0, "");
            }
        }
        this.photos = photos;
        this.notifyDataSetChanged();
    }

    /**
     * Builds a new list on each call and drops every empty entry, so callers get only real paths
     * in display order. A list holding only the placeholder gives an empty result.
     */
    public List<String> getPhotos() {
        List<String> ret = new ArrayList<>();
        if (photos.size() > 0) {
            for (String s : photos) {
                if (!TextUtils.isEmpty(s)) {
                    ret.add(s);
                }
            }
        }
        return ret;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is the add tile and 1 a photo tile, matching getItemViewType; any other type gets
        // no holder.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nb_layout_review_img_photo_select_common, parent, false);
            return new PhotoViewHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nb_layout_review_img_addphoto, parent, false);
            return new AddPhotoViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PhotoViewHolder) {
            final PhotoViewHolder priceHolder = ((PhotoViewHolder) holder);

            ImageRequest
                    .with(context)
                    .url(this.photos.get(position))
                    .transform(new Transformation[]{new PlaceholderTransformation()})
                    .transition(new DefaultRequestListener())
                    .originalSize()
                    .into(priceHolder.photoView);

            // The positions count the placeholder, so they index photos, not getPhotos(). Delete
            // reads the position at tap time, so a second tap before the rebind finds none.
            priceHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = priceHolder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The photo leaves the shared list before the listener hears of it, so the
                    // listener sees the list without the photo. On the next getItemCount call, the
                    // add slot comes back at index 0 if the removal left room.
                    photos.remove(adapterPosition);
                    if (listener != null) {
                        listener.onPhotoDeleted(adapterPosition);
                    }
                    notifyDataSetChanged();
                }
            });

            priceHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Uses the position captured at bind time, not the live adapter position.
                        listener.onPhotoClicked(position);
                    }
                }
            });
        } else if (holder instanceof AddPhotoViewHolder) {
            ((AddPhotoViewHolder) holder).addPhotoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackClick(ReviewHelper.getAddPhotoLogTag(reviewType));
                    // Drops the add slot so that the list given to the picker as its selection
                    // holds only photo paths. getItemCount puts the slot back on the next layout
                    // pass.
                    if (photos.size() > 0 && TextUtils.isEmpty(photos.get(0))) {
                        photos.remove(0);
                    }
                    openPhotoPicker();
                }
            });
        }
    }

    private void openPhotoPicker() {
        // Without read access to external storage, the method requests it with request code 0 and
        // does not open the picker or wait for the result. If the context is not an Activity,
        // nothing happens.
        boolean deny = PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (context instanceof Activity) {
            if (deny) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                PhotoPicker.getInstance()
                        .setMaxCount(maxCount)
                        .setColumnCount(4)
                        .setSelected((ArrayList<String>) photos)
                        .start((Activity) context);
            }
        }
    }

    // Keeps an empty entry at the front as the add-photo slot while there is room left.
    @Override
    public int getItemCount() {
        if (photos.size() == 0) {
            photos.add("");
        } else if (photos.size() < maxCount && !TextUtils.isEmpty(photos.get(0))) {
            photos.add(0, "");
        }
        // Returns the smaller of the list size and maxCount: 4 entries with maxCount 9 give 4, and
        // 10 entries give 9.
        return (maxCount > photos.size()) ? photos.size() : maxCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only index 0 can be the add tile; an empty string at any other index still binds as a
        // photo.
        if (position == 0 && TextUtils.isEmpty(photos.get(0))) {
            return 0;
        } else {
            return 1;
        }
    }

    public class AddPhotoViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout addPhotoLayout;

        public AddPhotoViewHolder(View itemView) {
            super(itemView);
            addPhotoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_add_photo);
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public ImageView deleteButton;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Both callbacks receive positions that count the add tile when it is shown.
     */
    public interface OnPhotoActionListener {
        void onPhotoDeleted(int position);
        void onPhotoClicked(int position);
    }
}
