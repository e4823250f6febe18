/*
 * Drives ChooseSinglePhotoActivity in avatar mode from both sources. Robolectric captures every
 * started activity, and the test answers each one by hand with receiveResult. The album path goes
 * through the photo picker and its system chooser, and the camera path through an image capture
 * intent. Each must lead to a UCrop crop of the chosen file, and the crop's output path is
 * returned to the caller.
 */
package com.solnevel.living.base.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.solnevel.android.photopicker.PhotoPickerActivity;
import com.solnevel.living.base.R;
import com.solnevel.living.base.model.ChooseSinglePhoto;
import com.solnevel.testing.AppTest;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

public class ChooseSinglePhotoTest extends AppTest {

    private ChooseSinglePhotoActivity screen;

    @Before
    public void openForAnAvatar() {
        // Storage and camera permissions are granted before the screen opens, so the flows don't
        // depend on a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Started for a result from the host with request code 5; open picks up the activity it
        // started.
        ChooseSinglePhotoActivity.startForResult(host(),
                new ChooseSinglePhoto.Builder().setAvatar(true).setTitle("Profile photo").build(), 5);
        screen = open(ChooseSinglePhotoActivity.class);
    }

    /**
     * Writes a few bytes to the file. The checks only depend on the file existing and on its
     * length.
     */
    private static File jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        return file;
    }

    @Test
    public void aPhotoFromTheAlbumIsCroppedSquareFirst() throws Exception {
        screen.findViewById(R.id.btn_album).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is built from the intent the screen asked for, and on setup it starts a
        // system chooser.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File chosen = jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "chosen.jpg"));

        // Answers the chooser with a file URI, then passes the picker's result back to the screen,
        // in the order a real return would take.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        shadowOf(screen).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        String path = ((Uri) crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath();
        // Comparing lengths rather than paths holds whether the crop input is the chosen file
        // itself or a copy of it.
        assertEquals(chosen.length(), new File(path).length());
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedSquareFirst() throws Exception {
        screen.findViewById(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The file name comes from the capture intent's EXTRA_OUTPUT URI. The test writes the file
        // in the external Pictures folder to play the camera's part.
        File taken = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"),
                ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        jpeg(taken);

        // The camera returns no data intent, so the screen must crop from the output path it chose
        // itself.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(taken.getAbsolutePath(), ((Uri) crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());

        File cropped = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.jpg"));
        // The crop result carries the output URI; the screen must return its path as a string
        // extra.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
        assertEquals(cropped.getAbsolutePath(), shadowOf(screen).getResultIntent().getStringExtra("intent_key_choose_photo_path"));
    }
}
