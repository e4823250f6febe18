/*
 * Shrinks an image file to about a requested size, rotates it upright from its EXIF orientation
 * and writes it as a JPEG into the public Pictures directory. resizeAndSave first decodes only the
 * bounds and picks an even sample size with calculateInSampleSize. It then decodes at that size
 * and passes the result through rotateByExif before compressing.
 */
package com.solnevel.property.pro.main.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageResizer {

    /**
     * Returns the path of the written JPEG, or null when the decode, the EXIF read or the file write fails.
     * Every call writes the same file name, replacing the previous result.
     */
    public static String resizeAndSave(String filename, int width, int height) {
        Bitmap bmpPic = null;
        FileOutputStream out = null;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);


        // The sample size only divides the image by whole steps, so the decoded bitmap is usually
        // not exactly width by height.
        options.inSampleSize = calculateInSampleSize(options, width, height);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        bmpPic = BitmapFactory.decodeFile(filename, options);
        if (bmpPic == null) {
            return null;
        }
        // output file in the public Pictures directory
        File outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "solnevel_agent_upload_image");

        try {
            bmpPic = rotateByExif(bmpPic, filename);
            out = new FileOutputStream(outputFile);
            // Quality 100 keeps the most detail at the cost of file size.
            bmpPic.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The final bitmap is recycled on every path, including after a successful write, so
            // callers get only the file path.
            if (bmpPic != null) {
                bmpPic.recycle();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outputFile.getAbsolutePath();
    }

    public static Bitmap rotateByExif(Bitmap bitmap, String path) throws IOException {
        ExifInterface ei = new ExifInterface(path);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);

        Matrix matrix = new Matrix();
        // Only 90, 180 and 270 degrees are handled; mirrored orientations get the identity matrix
        // and stay as decoded.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);

        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns the larger ceiling ratio, rounded up to even. For example, 4000x3000 into 1000x1000
     * gives height ratio 3 and width ratio 4, so 4 is returned. When both ratios are 1 or less,
     * the result is 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Ratio of raw height and width to the requested size
        int heightRatio = (int) Math.ceil((float) (options.outHeight) / reqHeight);
        int widthRatio = (int) Math.ceil((float) (options.outWidth) / reqWidth);
        if (heightRatio > 1 || widthRatio > 1) {

            if (heightRatio > widthRatio) {
                return heightRatio % 2 != 0 ? heightRatio + 1 : heightRatio;
            }
            return widthRatio % 2 != 0 ? widthRatio + 1 : widthRatio;
        }
        return 1;
    }
}
