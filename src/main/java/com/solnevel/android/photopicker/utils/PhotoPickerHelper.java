package com.solnevel.android.photopicker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo with the camera app into a new file of the app's. The file's path is kept in
 * preferences, so a screen recreated while the camera ran can still read it.
 */
public class PhotoPickerHelper {

    private static final String PREFS = "com.solnevel.android.photopicker.utils.PhotoPickerHelper";
    private static final String KEY_CAPTURED_PATH = "captured_path";

    private final Activity activity;

    public PhotoPickerHelper(Activity activity) {
        this.activity = activity;
    }

    public Intent createCaptureIntent() throws IOException {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            throw new IOException("No storage for the photo");
        }
        File file = new File(dir, "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".jpg");
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_CAPTURED_PATH, file.getAbsolutePath()).apply();
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * The file of the last capture, or null when none was taken.
     */
    public String getCapturedPath() {
        String path = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CAPTURED_PATH, null);
        return path != null && new File(path).length() > 0 ? path : null;
    }
}
