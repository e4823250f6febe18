/*
 * Shows a grid of photo paths followed by an "add" cell, and hands the list to a photo picker so
 * more can be chosen. The list is both the model and the cell source: an empty string at its end
 * stands for the add cell. The constructor, setPhotos and getItemCount each append that empty
 * entry when the last entry is a real path, and getPhotos filters it out for callers.
 * getItemViewType maps entries to three layouts. onBindViewHolder wires delete, click and add
 * handlers that edit the same list in place and then refresh the whole grid.
 */
package com.solnevel.android.usercenter.adapter;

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
import com.solnevel.android.usercenter.R;
import com.solnevel.living.base.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Holds the list object the caller passed in, so every sentinel append or removal here also
     * changes the caller's list.
     */
    private List<String> photoPaths;
    private Context context;
    private OnPhotoActionListener listener;
    /**
     * Limits both the number of visible cells and the picker's selection count.
     */
    private int maxCount;
    /**
     * Passed to the picker's start call so the host Activity can tell the picked result apart.
     */
    private int requestCode;

    /**
     * Applies the constructor's sentinel rule before swapping in the list, and a list already
     * longer than maxCount gets no add cell. The two checks never both append: after the
     * empty-list branch runs, the last entry is already empty.
     */
    public void setPhotos(List<String> paths) {
        if(paths.size() <= maxCount) {
            if (paths.size() == 0) {
                paths.add("");
            }
            if (paths.size() > 0 && !TextUtils.isEmpty(paths.get(paths.size() - 1))) {
                paths.add("");
            }
        }
        this.photoPaths = paths;
        notifyDataSetChanged();
    }

    /**
     * Builds a new list of only the non-empty paths, so the add-cell sentinel never reaches
     * callers; for example [a, b, ""] gives [a, b].
     */
    public List<String> getPhotos() {
        List<String> paths = new ArrayList<>();
        if(this.photoPaths.size() > 0){
            for (String path : this.photoPaths){
                if(!TextUtils.isEmpty(path)){
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /**
     * point is the adapter position of the photo. On delete, the path is already gone from the
     * list when the callback runs.
     */
    public interface OnPhotoActionListener {
        void onPhotoDeleted(int point);
        void onPhotoClicked(int point);
    }

    /**
     * The list must be mutable because an empty entry may be appended to it. With maxCount 3, [a]
     * becomes [a, ""], while [a, b, c] becomes [a, b, c, ""] and getItemCount then caps the grid
     * at the three photos with no add cell.
     */
    public PhotoGridAdapter(Context context,List<String> photoPaths,int maxCount,OnPhotoActionListener listener,int requestCode) {
        this.context = context;
        this.listener = listener;
        this.requestCode = requestCode;
        if (photoPaths.size() <= maxCount) {
            if (photoPaths.size() == 0) {
                photoPaths.add("");
            }
            if (photoPaths.size() > 0 && !TextUtils.isEmpty(photoPaths.get(photoPaths.size() - 1))) {
                photoPaths.add("");
            }
        }
        this.photoPaths = photoPaths;
        this.maxCount = maxCount;
    }


    /**
     * Type 0 is a photo in the first cell, 1 any later photo and 2 the add cell, matching
     * getItemViewType; any other type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nuc_img_photo_select_first, parent, false);
            return new FirstPhotoViewHolder(view);
        }else if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nuc_img_photo_select_common, parent, false);
            return new CommonPhotoViewHolder(view);
        }else if(viewType == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nuc_item_addphoto, parent, false);
            return new AddPhotoViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FirstPhotoViewHolder) {
            FirstPhotoViewHolder firstPhotoViewHolder = (FirstPhotoViewHolder) holder;
            ImageRequest.with(context).url(this.photoPaths.get(position))
                    .transform(new Transformation[]{new PlaceholderTransformation()})
                    .transition(new DefaultRequestListener())
                    .into(firstPhotoViewHolder.photoView);
            firstPhotoViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.trackClick("Feedback-Photodelete");
                    // The position is read at click time, so the entry removed is the one this row
                    // shows now, even after earlier deletions shifted rows. NO_POSITION means the
                    // holder is being updated, and the click is ignored.
                    int adapterPosition = firstPhotoViewHolder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The path is gone before the listener is told. The full refresh then calls
                    // getItemCount, which appends the add cell again if the removal left a real
                    // path last.
                    photoPaths.remove(adapterPosition);

                    if (listener != null) {
                        listener.onPhotoDeleted(adapterPosition);
                    }
                    notifyDataSetChanged();
                }
            });

            firstPhotoViewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Reports the position this holder was bound with, not a position read at
                        // click time.
                        listener.onPhotoClicked(position);
                    }
                }
            });

        }else if (holder instanceof CommonPhotoViewHolder) {
            CommonPhotoViewHolder commonPhotoViewHolder = (CommonPhotoViewHolder) holder;
            ImageRequest.with(context).url(this.photoPaths.get(position))
                    .transform(new Transformation[]{new PlaceholderTransformation()})
                    .transition(new DefaultRequestListener())
                    .into(commonPhotoViewHolder.photoView);
            commonPhotoViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.trackClick("Feedback-Photodelete");
                    // Same position lookup and order of removal, callback and refresh as the
                    // first-cell delete handler.
                    int adapterPosition = commonPhotoViewHolder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    photoPaths.remove(adapterPosition);

                    if (listener != null) {
                        listener.onPhotoDeleted(adapterPosition);
                    }
                    notifyDataSetChanged();
                }
            });

            commonPhotoViewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPhotoClicked(position);
                    }
                }
            });

        }else if (holder instanceof AddPhotoViewHolder){

            AddPhotoViewHolder addPhotoViewHolder = (AddPhotoViewHolder) holder;
            addPhotoViewHolder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.trackClick("Feedback-Photoadd");
                    // Drops the trailing sentinel so the picker gets only real paths as its
                    // preselection; the next call to getItemCount appends it again.
                    if(photoPaths.size() > 0 && TextUtils.isEmpty(photoPaths.get(photoPaths.size()-1))){
                        photoPaths.remove(photoPaths.size()-1);
                    }
                    openPhotoPicker();
                }
            });
        }
    }

    /**
     * Does nothing when the context is not an Activity. When storage read permission is missing,
     * it only requests it with code 0 and returns without opening the picker, and nothing here
     * opens the picker after the grant.
     */
    private void openPhotoPicker() {
        boolean  needPermission  = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        if(context instanceof Activity) {
            if (needPermission) {
                ActivityCompat.requestPermissions((Activity)context,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                // The cast requires photoPaths to be an ArrayList; any other List type throws
                // ClassCastException here.
                PhotoPicker.getInstance()
                        .setMaxCount(maxCount)
                        .setColumnCount(4)
                        .setSelected((ArrayList<String>)photoPaths)
                        .start((Activity) context, requestCode);
            }
        }

    }

    @Override
    public int getItemCount() {
        // An empty path stands for the trailing "add photo" cell.
        if(photoPaths.size() == 0){
            photoPaths.add("");
        }
        if(photoPaths.size() > 0 && !TextUtils.isEmpty(photoPaths.get(photoPaths.size()-1))){
            photoPaths.add("");
        }
        // Returns the smaller of maxCount and the list size. With maxCount 3, [a, b, ""] shows
        // three cells including the add cell, while [a, b, c, ""] shows only the three photos.
        return maxCount > photoPaths.size() ? photoPaths.size():maxCount;
    }


    @Override
    public int getItemViewType(int position) {

        // Position 0 with a real path is type 0, any empty entry is type 2, and every other entry
        // is type 1. A list holding only the sentinel therefore shows just the add cell.
        return position == 0 && !TextUtils.isEmpty(this.photoPaths.get(position))?0:(TextUtils.isEmpty(this.photoPaths.get(position))?2:1);

    }

    /**
     * Holder for photos after the first cell; both views come from the common layout's ids.
     */
    public class CommonPhotoViewHolder extends RecyclerView.ViewHolder{
        public ImageView photoView;
        public ImageView deleteView;
        public CommonPhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.img_photo_common);
            deleteView = (ImageView) itemView.findViewById(R.id.img_delete_common);
        }
    }

    /**
     * Holder for the add cell; only its container view takes clicks.
     */
    public class AddPhotoViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout addView;
        public AddPhotoViewHolder(View itemView) {
            super(itemView);
            addView = (RelativeLayout) itemView.findViewById(R.id.rl_addphone);
        }
    }
    /**
     * Holder for the photo in the first cell, using the first-cell layout's own ids.
     */
    public class FirstPhotoViewHolder extends RecyclerView.ViewHolder{
        public ImageView photoView;
        public ImageView deleteView;
        public FirstPhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.img_photo);
            deleteView = (ImageView) itemView.findViewById(R.id.img_delete);
        }
    }
}
