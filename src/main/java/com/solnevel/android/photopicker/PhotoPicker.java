package com.solnevel.android.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Lets the user choose photos from the device. The result comes with request 233 (or the one
 * given): extra "SELECTED_PHOTOS" lists the files, and for a single photo "CAMEAR_PATH" holds it.
 */
public class PhotoPicker {

    public static final int REQUEST_CODE = 233;

    private boolean showCamera;
    private int maxCount = 9;
    private ArrayList<String> selected = new ArrayList<>();

    public static PhotoPicker getInstance() {
        return new PhotoPicker();
    }

    public PhotoPicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public PhotoPicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /**
     * The system's picker lays out its own grid.
     */
    public PhotoPicker setColumnCount(int columnCount) {
        return this;
    }

    /**
     * The photos chosen before: the result lists them first, then the new ones, the oldest
     * dropped past the maximum.
     */
    public PhotoPicker setSelected(ArrayList<String> selected) {
        this.selected = selected;
        return this;
    }

    public void start(Activity activity) {
        start(activity, REQUEST_CODE);
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity), requestCode);
    }

    /** The result goes to the fragment. */
    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(intent(context), REQUEST_CODE);
    }

    private Intent intent(Context context) {
        return new Intent(context, PhotoPickerActivity.class)
                .putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, maxCount)
                .putStringArrayListExtra(PhotoPickerActivity.EXTRA_SELECTED, selected);
    }
}
