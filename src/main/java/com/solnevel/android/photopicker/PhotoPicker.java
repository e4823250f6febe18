package com.solnevel.android.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Lets the user choose photos from the device. The result comes with request 101: extra
 * "SELECTED_PHOTOS" lists the files, and for a single photo "CAMEAR_PATH" holds it.
 */
public class PhotoPicker {

    public static final int REQUEST_CODE = 101;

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
        activity.startActivityForResult(new Intent(activity, PhotoPickerActivity.class)
                .putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, maxCount), REQUEST_CODE);
    }
}
