package com.solnevel.android.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Lets the user choose photos from the device. The result comes with request 233: extra
 * "SELECTED_PHOTOS" lists the files, and for a single photo "CAMEAR_PATH" holds it.
 */
public class PhotoPicker {

    public static final int REQUEST_CODE = 233;

    private boolean showCamera;
    private int maxCount = 9;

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

    public void start(Activity activity) {
        activity.startActivityForResult(intent(activity), REQUEST_CODE);
    }

    /** The result goes to the fragment. */
    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(intent(context), REQUEST_CODE);
    }

    private Intent intent(Context context) {
        return new Intent(context, PhotoPickerActivity.class)
                .putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, maxCount);
    }
}
