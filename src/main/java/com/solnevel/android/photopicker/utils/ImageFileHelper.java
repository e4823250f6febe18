package com.solnevel.android.photopicker.utils;

import android.content.Context;

import java.io.File;

/**
 * The file behind a path the photo picker handed back (the picker copies what is chosen into the
 * app's own files).
 */
public class ImageFileHelper {

    public static File getImageFile(Context context, String path) {
        return new File(path);
    }
}
