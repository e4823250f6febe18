/*
 * A screen with no layout of its own. It opens a picker chooser in onCreate and, in
 * onActivityResult, turns what comes back into a list of file paths before finishing. Content URIs
 * are copied into cache files by addCopy. A camera shot is read back through PhotoPickerHelper,
 * which keeps the capture path between building the capture intent and receiving the result. The
 * caller's earlier selection is put before the new paths, and the oldest entries are trimmed to
 * maxCount.
 */
package com.solnevel.android.photopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solnevel.android.photopicker.utils.PhotoPickerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import timber.log.Timber;

/**
 * Opens the system's photo chooser (with the camera beside it when asked), copies what is chosen
 * into the app's cache and hands back the files' paths.
 */
public class PhotoPickerActivity extends Activity {

    /**
     * Extra keys shared with PhotoPicker, which fills them in the intent that starts this screen.
     */
    static final String EXTRA_SHOW_CAMERA = "extra_show_camera";
    static final String EXTRA_MAX_COUNT = "extra_max_count";
    static final String EXTRA_SELECTED = "extra_selected";

    private PhotoPickerHelper helper;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new PhotoPickerHelper(this);
        // Read before the restore check so that a recreated instance still caps the result; it
        // defaults to 1 when the extra is absent.
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        // On recreation the chooser started earlier is still open and its result comes to this
        // instance, so it must not be launched a second time.
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        Intent chooser = Intent.createChooser(pick, null);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            try {
                // The camera is offered beside the picker apps; if no file can be made for it, the
                // chooser opens without the camera.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{helper.createCaptureIntent()});
            } catch (IOException e) {
                Timber.e(e, "No camera file");
            }
        }
        startActivityForResult(chooser, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<>();
        // Any result code other than RESULT_OK leaves paths empty, which leads to RESULT_CANCELED
        // below.
        if (resultCode == RESULT_OK) {
            ClipData clip = data == null ? null : data.getClipData();
            if (clip != null) {
                // A multi-pick arrives as ClipData. Copying stops once maxCount paths exist, and
                // an item that fails adds nothing, so later items can take its place. With
                // maxCount 3 and five items where the second fails, items 1, 3 and 4 are kept.
                for (int i = 0; i < clip.getItemCount() && paths.size() < maxCount; i++) {
                    addCopy(clip.getItemAt(i).getUri(), paths);
                }
            } else if (data != null && data.getData() != null) {
                addCopy(data.getData(), paths);
            } else if (helper.getCapturedPath() != null) {
                paths.add(helper.getCapturedPath());
            }
        }
        ArrayList<String> selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            if (selected != null) {
                paths.addAll(0, selected);
                // Keeps the last maxCount entries. With 8 earlier entries, 3 new ones and a
                // maxCount of 9, there are 11 entries, and subList(0, 2) drops the two oldest
                // earlier ones; with 9 or fewer entries the range is empty.
                paths.subList(0, Math.max(0, paths.size() - maxCount)).clear();
            }
            Intent result = new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths);
            if (maxCount == 1) {
                // paths is non-empty here, and with maxCount 1 the trim leaves exactly one entry,
                // the newest.
                result.putExtra("CAMEAR_PATH", paths.get(0));
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private void addCopy(Uri uri, ArrayList<String> paths) {
        // nanoTime gives each copy its own name within a run; the .jpg suffix is used whatever the
        // image type.
        File file = new File(getCacheDir(), "picked_" + System.nanoTime() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                // openInputStream may return null; throwing sends that case into the same catch,
                // which logs it and skips the item.
                throw new IOException("No stream");
            }
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read signals end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The path is added only after the whole copy succeeds, so a failed item leaves no
            // entry.
            paths.add(file.getAbsolutePath());
        } catch (IOException e) {
            Timber.e(e, "Could not read %s", uri);
        }
    }
}
