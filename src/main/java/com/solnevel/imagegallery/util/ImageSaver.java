/*
 * Saves a bitmap as a quality-100 JPEG in a Photoreel folder under the public Pictures directory,
 * then adds that file to the MediaStore image collection. It returns false when an IOException
 * occurs and true otherwise.
 */
package com.solnevel.imagegallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "Photoreel");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The name comes from the current time in milliseconds, so two saves within the same
        // millisecond target the same file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File imageFile = new File(folder, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // insertImage throws FileNotFoundException, an IOException, if the file cannot be
            // read, which makes the method return false.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                imageFile.getAbsolutePath(), fileName, "photoreel");
        } catch (IOException err) {
            err.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
