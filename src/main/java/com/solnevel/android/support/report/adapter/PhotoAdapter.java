/*
 * Runs a photo-picking grid: the list holds photo paths plus, while there is room, one trailing
 * empty string that is shown as an add tile. The constructor and setPhotos append that empty entry
 * when the list is within maxCount and ends with a photo, getItemCount does so whenever it ends
 * with a photo, and getPhotos strips empty entries out again. Tapping the add tile checks storage
 * permission and opens PhotoPicker with the current photos preselected; deleting a photo removes
 * it from the list, tells the listener and redraws the whole grid.
 */
package com.solnevel.android.support.report.adapter;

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

import com.solnevel.android.support.R;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.photopicker.PhotoPicker;
import com.solnevel.living.base.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Activity activity;
    private List<String> photos;
    private int maxCount;
    private PhotoActionListener listener;
    private int requestCode;//启动Picker一个requestCode

    /**
     * The context must be an Activity, since it is cast for permission requests and for starting
     * the picker. The caller's list is modified in place and kept as the adapter's list. Example
     * with maxCount 3: [a, b] becomes [a, b, ""] and shows two photos and an add tile.
     */
    public PhotoAdapter(Context context, List<String> dataList, int maxCount, PhotoActionListener listener, int requestCode) {
        this.context = context;
        activity = (Activity) context;
        this.listener = listener;
        this.requestCode = requestCode;
        // Padding happens only while the list has at most maxCount entries; an empty list gets a
        // single empty entry, which then counts as the add tile.
        if (dataList.size() <= maxCount) {
            if (dataList.size() == 0) {
                dataList.add("");
            }
            if (dataList.size() > 0 && !TextUtils.isEmpty(dataList.get(dataList.size() - 1))) {
                dataList.add("");
            }
        }
        photos = dataList;
        this.maxCount = maxCount;
    }

    //重新设置列表并刷新
    public void setPhotos(List<String> dataList) {
        // Same padding as the constructor, then a full refresh; the new list replaces the old one
        // and is also modified in place.
        if (dataList.size() <= maxCount) {
            if (dataList.size() == 0) {
                dataList.add("");
            }
            if (dataList.size() > 0 && !TextUtils.isEmpty(dataList.get(dataList.size() - 1))) {
                dataList.add("");
            }
        }
        photos = dataList;
        notifyDataSetChanged();
    }

    /**
     * Returns a new list holding only non-empty paths, so the add-tile marker never reaches
     * callers.
     */
    public List<String> getPhotos() {
        List<String> disposePhotos = new ArrayList<>();
        if (photos.size() > 0) {
            for (String item : photos) {
                if (!TextUtils.isEmpty(item)) {
                    disposePhotos.add(item);
                }
            }
        }
        return disposePhotos;
    }

    @Override
    public int getItemCount() {
        // Re-adds the trailing empty entry if a delete or the add tap removed it, then caps the
        // count. Example with maxCount 3 and [a, b, c]: an empty entry is appended, making four,
        // but only three rows are counted, so no add tile is shown once the limit is reached.
        if(photos.size() == 0){
            photos.add("");
        }
        if(photos.size() > 0 && !TextUtils.isEmpty(photos.get(photos.size() - 1))){
            photos.add("");
        }
        return maxCount > photos.size() ? photos.size() : maxCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a non-empty first entry, type 2 any empty entry (the add tile), type 1 every
        // other photo; these match the holders created in onCreateViewHolder.
        if (position == 0 && !TextUtils.isEmpty(photos.get(position))) {
            return 0;
        } else if (TextUtils.isEmpty(photos.get(position))) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {//first view,表示第一个view，有删除键
            View firstPhotoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nsl_img_photo_select_first, parent, false);
            return new FirstPhotoViewHolder(firstPhotoView);
        } else if (viewType == 1) {//common view，表示其他照片view，有删除键
            View commonPhotoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nsl_img_photo_select_common, parent, false);
            return new CommonPhotoViewHolder(commonPhotoView);
        } else if (viewType == 2) {//添加
            View addPhotoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nsl_item_addphoto, parent, false);
            return new AddPhotoViewHolder(addPhotoView);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FirstPhotoViewHolder) {
            FirstPhotoViewHolder firstPhotoHolder = (FirstPhotoViewHolder) holder;
            ImageRequest.with(context)
                        .url(photos.get(position))
                        .transform(new Transformation[]{new PlaceholderTransformation()})
                        .transition(new DefaultRequestListener())
                        .into(firstPhotoHolder.photoView);
            firstPhotoHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackClick("Feedback-Photodelete");
                    // The position is read at tap time: a second tap before the rebind finds none.
                    int adapterPosition = firstPhotoHolder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Removing shifts later photos down, so notifyDataSetChanged rebinds all rows
                    // and recomputes view types; the photo that moves to position 0 then uses the
                    // first-photo layout.
                    photos.remove(adapterPosition);
                    if (listener != null) {
                        listener.onPhotoDelete(adapterPosition);
                    }
                    notifyDataSetChanged();
                }
            });
            firstPhotoHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhotoClick(position);
                    }
                }
            });


        } else if (holder instanceof CommonPhotoViewHolder) {
            CommonPhotoViewHolder commonPhotoHolder = (CommonPhotoViewHolder) holder;

                // Loads the path with a placeholder transformation; the common tile differs from
                // the first only in its layout and view ids.
                ImageRequest.with(context)
                            .url(photos.get(position))
                            .transform(new Transformation[]{new PlaceholderTransformation()})
                            .transition(new DefaultRequestListener())
                            .into(commonPhotoHolder.photoView);
                commonPhotoHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.trackClick("Feedback-Photodelete");
                        int adapterPosition = commonPhotoHolder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The listener gets the index the photo had before removal, which is the
                        // row that was tapped.
                        photos.remove(adapterPosition);
                        if (listener != null) {
                            listener.onPhotoDelete(adapterPosition);
                        }
                        notifyDataSetChanged();
                    }
                });
                commonPhotoHolder.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPhotoClick(position);
                        }
                    }
                });


        } else if (holder instanceof AddPhotoViewHolder) {
            AddPhotoViewHolder addPhotoHolder = (AddPhotoViewHolder) holder;
            addPhotoHolder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackClick("Feedback-Photoadd");
                    // Drops the trailing empty entry so the add-tile marker is not passed to the
                    // picker as a selected photo; getItemCount puts it back the next time the
                    // count is read.
                    if (photos.size() > 0 && TextUtils.isEmpty(photos.get(photos.size() - 1))) {
                        photos.remove(photos.size() - 1);
                    }
                    launchPicker();
                }
            });
        }
    }

    private void launchPicker() {
        // Without READ_EXTERNAL_STORAGE this tap only asks for the permission with request code 0;
        // this call does not open the picker.
        boolean requestPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        if (requestPermission) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        } else {//进行启动相册选择器
            // The picker gets maxCount as its limit, four columns and the current paths as its
            // selection, and is started from the Activity with this adapter's requestCode.
            PhotoPicker.getInstance()
                       .setMaxCount(maxCount)
                       .setColumnCount(4)
                       .setSelected((ArrayList<String>) photos)
                       .start((Activity) context, requestCode);
        }
    }

    public class FirstPhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public ImageView deleteView;

        public FirstPhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.img_photo);
            deleteView = (ImageView) itemView.findViewById(R.id.img_delete);
        }
    }

    public class CommonPhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public ImageView deleteView;

        public CommonPhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.img_photo_common);
            deleteView = (ImageView) itemView.findViewById(R.id.img_delete_common);
        }
    }

    public class AddPhotoViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout addView;

        public AddPhotoViewHolder(View itemView) {
            super(itemView);
            addView = (RelativeLayout) itemView.findViewById(R.id.rl_addphone);
        }
    }

    /**
     * Delete receives the index that was removed; click receives the position the tile was bound
     * at.
     */
    public interface PhotoActionListener {
        void onPhotoDelete(int position);
        void onPhotoClick(int position);
    }
}
