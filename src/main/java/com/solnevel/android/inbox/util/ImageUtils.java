/*
 * Image helpers for photo capture and thumbnails. saveThumbnail decodes a downsampled copy of an
 * image file, turns it upright per its EXIF tag and writes it as JPEG into a hidden thumbnail
 * folder on external storage. calculateSampleSize picks the decode factor and rotateBitmap does
 * the turn. createImageFile names a timestamped file in the public Pictures folder, which
 * createCameraIntent can hand to the camera as its output target. getImageSize reads only an
 * image's bounds without decoding pixels.
 */
package com.solnevel.android.inbox.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.util.Pair;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtils {

    public static String saveThumbnail(String filePath, int requestedWidth, int requestedHeight) {
        FileOutputStream outputStream = null;
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass fills only outWidth and outHeight, so the sample size can be chosen without
        // allocating the full image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = ImageUtils.calculateSampleSize(options, requestedWidth, requestedHeight);

        options.inJustDecodeBounds = false;

        // Second pass decodes pixels, reduced by the chosen factor in each dimension.
        bitmap = BitmapFactory.decodeFile(filePath, options);

        String filePathThumbnail;
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Solnevel/.Thumbnail/");
        dir.mkdirs();
        String fileName = new File(filePath).getName();
        // The thumbnail keeps the source file's name, so a later thumbnail of a file with the same
        // name replaces this one.
        File file = new File(dir, fileName);
        try {
            // Rotation happens after downsampling, so only the smaller bitmap is turned; the
            // returned path is null if reading EXIF or opening the output fails.
            bitmap = rotateBitmap(bitmap, filePath);
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            filePathThumbnail = file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filePathThumbnail;
    }

    /**
     * 파일 경로의 EXIF 회전값에 따라 Bitmap 회전
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path) throws IOException {
        int orientation = 0;
        ExifInterface exif = new ExifInterface(path);

        // A missing tag reads as 0 and, like any value other than 6, 3 or 8, leaves the matrix as
        // identity.
        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

        Matrix matrix = new Matrix();
        if (orientation == 6) {
            matrix.postRotate(90);
        } else if (orientation == 3) {
            matrix.postRotate(180);
        } else if (orientation == 8) {
            matrix.postRotate(270);
        }

        // Applies the matrix over the whole bitmap with filtering; for 90 and 270 degrees width
        // and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static int calculateSampleSize(BitmapFactory.Options options, int requestWidth, int requestHeight) {
        // Ratios are rounded up and odd ones bumped to even: a 4000x3000 image asked for 1000x1000
        // gives height 3 and width 4, so 4 is returned, while ratios 3 and 2 return 4 from the odd
        // height ratio 3.
        int heightRatio = (int) Math.ceil(((float) options.outHeight / (float) requestHeight));
        int widthRatio = (int) Math.ceil(((float) options.outWidth / (float) requestWidth));

        if(heightRatio > 1 || widthRatio > 1) {
            if(heightRatio > widthRatio) {
                if(heightRatio % 2 != 0) {
                    heightRatio = heightRatio + 1;
                }

                return heightRatio;
            } else {
                if(widthRatio % 2 != 0) {
                    widthRatio = widthRatio + 1;
                }

                return widthRatio;
            }
        } else {
            // An image already within the requested size is decoded at full size.
            return 1;
        }
    }

    /**
     * 카메라 Intent 생성
     */
    public static Intent createCameraIntent(Context context, File photoFile) throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no camera app resolves, the intent is returned without an output URI.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            Uri uri = null;

            String mAuthority = context.getApplicationInfo().packageName + ".provider";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context.getApplicationContext(), mAuthority, photoFile);
            } else {
                uri = Uri.fromFile(photoFile);
            }

            if (uri != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
        }
        return takePictureIntent;
    }

    public static File createImageFile() throws IOException {
        // Second-resolution timestamp, so two calls within the same second produce the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        boolean success = true;
        if (!storageDir.exists()) {
            // mkdir creates only the last folder level, and failure surfaces as an IOException;
            // the returned File itself is not created on disk.
            success = storageDir.mkdir();
        }
        if (success) {
            return new File(storageDir, imageFileName);
        } else {
            Log.e("TAG", "Throwing Errors....");
            throw new IOException();
        }
    }

    public static Pair<Integer, Integer> getImageSize(String imagePath) {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, o);

        int width_tmp = o.outHeight;
        int height_tmp = o.outWidth;
        // The two swaps cancel out, so the pair holds the decoded width first and the height
        // second.
        return new Pair<>(height_tmp, width_tmp);
    }
}
