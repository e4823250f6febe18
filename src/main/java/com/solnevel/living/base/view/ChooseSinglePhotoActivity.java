/*
 * Lets the user get one photo from the camera or from a photo picker, optionally crops it to a
 * square with UCrop, and returns the file path to the caller. The ChooseSinglePhoto passed in by
 * startForResult controls the screen: its title, hint, circular avatar mask, preview of an
 * existing image, whether to crop, and the crop size limits. Each button first asks for storage
 * and camera permissions through RxPermissions. onActivityResult then sends the camera result
 * (request code 1) or the picker result either to cropPhoto or to returnPhotoPath. It also handles
 * the crop output and crop errors, and returnPhotoPath sets RESULT_OK and closes the screen.
 */
package com.solnevel.living.base.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.log.Logger;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.photopicker.PhotoPicker;
import com.solnevel.android.photopicker.utils.PhotoPickerHelper;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.living.base.R;
import com.solnevel.living.base.model.ChooseSinglePhoto;
import com.solnevel.living.base.utils.ScreenInfo;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rx.functions.Action1;

public class ChooseSinglePhotoActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ImageView previewImage;
    private MaskCircleView maskCircleView;
    private LinearLayout hintLayout;
    private TextView hintText;

    /**
     * Set up in populateViews. It keeps the capture file path between createCaptureIntent and
     * getCapturedPath, and onActivityResult creates it again if it is null.
     */
    private PhotoPickerHelper photoPickerHelper;
    /**
     * populateViews and onActivityResult use this value without a null check, so the screen needs
     * the intent extra to be present.
     */
    private ChooseSinglePhoto photo;

    private RxPermissions permissionRequester;

    /**
     * On RESULT_OK the caller reads the chosen file path from the result extra
     * "intent_key_choose_photo_path".
     */
    public static void startForResult(Activity activity, ChooseSinglePhoto photo, int requestCode) {
        Intent intent = new Intent(activity, ChooseSinglePhotoActivity.class);

        intent.putExtra("intent_key_choose_single_photo", photo);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nb_activity_choose_single_photo);

        // The order is required: populateViews uses both the photo read here and the views bound
        // by bindViews.
        readIntent(getIntent());
        bindViews();
        populateViews();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            photo = (ChooseSinglePhoto) intent.getSerializableExtra(
                    "intent_key_choose_single_photo");
        }
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        previewImage = (ImageView) findViewById(R.id.iv_preview);
        maskCircleView = (MaskCircleView) findViewById(R.id.mask_circle_view);
        hintLayout = (LinearLayout) findViewById(R.id.ll_hint);
        hintText = (TextView) findViewById(R.id.tv_hint);
        findViewById(R.id.btn_album).setOnClickListener(this);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
    }

    private void populateViews() {
        // An empty title keeps the layout's title, and an empty hint hides the whole hint row.
        if (!TextUtils.isEmpty(photo.getTitle())) {
            toolbar.setTitle(photo.getTitle());
        }
        if (!TextUtils.isEmpty(photo.getHint())) {
            hintText.setText(photo.getHint());
        } else {
            hintLayout.setVisibility(View.GONE);
        }
        if (photo.isAvatar()) {
            maskCircleView.setVisibility(View.VISIBLE);
        } else {
            maskCircleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(photo.getUrl())) {
            // By default the image is loaded at a square the width of the screen; for an avatar
            // the size is changed to 240×240 and a thumbnail is requested. The same drawable is
            // used for the placeholder and for the error image.
            ImageRequest request = ImageRequest
                    .with(this)
                    .url(photo.getUrl())
                    .size(ScreenInfo.getScreenWidth(), ScreenInfo.getScreenWidth())
                    .transform(new Transformation[]{new PlaceholderTransformation()})
                    .transition(new DefaultRequestListener())
                    .error(R.drawable.nb_placeholder_large)
                    .placeholder(R.drawable.nb_placeholder_large);
            if (photo.isAvatar()) {
                request.size(240, 240).thumbnail();
            }
            request.into(previewImage);
        }

        photoPickerHelper = new PhotoPickerHelper(this);
        permissionRequester = new RxPermissions(this);
    }

    private void takePhotoWithPermission() {
        // Storage and camera are requested together. A denial does nothing, and the error callback
        // is empty, so on either outcome the screen stays as it is.
        permissionRequester.request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        onPermissionGranted(aBoolean);
                    }

                    public void onPermissionGranted(Boolean isGranted) {
                        if (isGranted) {
                            try {
                                // Request code 1 is the value onActivityResult checks for the
                                // camera. If createCaptureIntent throws, only the stack trace is
                                // printed and no camera opens.
                                final Intent intent = photoPickerHelper.createCaptureIntent();
                                startActivityForResult(intent, 1);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPermissionError(throwable);
                    }

                    public void onPermissionError(Throwable throwable) {
                    }
                });
    }

    private void pickAlbumWithPermission() {
        // The camera permission is requested here too, because the picker is shown with a camera
        // tile (showCamera(true)).
        permissionRequester.request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        onPermissionGranted(aBoolean);
                    }

                    public void onPermissionGranted(Boolean isGranted) {
                        if (isGranted) {
                            // The picker allows one photo in a three-column grid, and its result
                            // comes back with PhotoPicker.REQUEST_CODE.
                            PhotoPicker.getInstance()
                                    .showCamera(true)
                                    .setMaxCount(1)
                                    .setColumnCount(3)
                                    .start(ChooseSinglePhotoActivity.this);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPermissionError(throwable);
                    }

                    public void onPermissionError(Throwable throwable) {
                    }
                });
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        // Clicks from any other view are ignored.
        if (id == R.id.btn_album) {
            pickAlbumWithPermission();
        } else if (id == R.id.btn_take_photo) {
            takePhotoWithPermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 &&
                resultCode == Activity.RESULT_OK) {
            if (photoPickerHelper == null) {
                photoPickerHelper = new PhotoPickerHelper(this);
            }
            // The camera result takes the path from the helper rather than from the data intent;
            // an empty path leaves the screen open with no result.
            String filePath = photoPickerHelper.getCapturedPath();
            if (!TextUtils.isEmpty(filePath)) {
                if (photo.isCrop()) {
                    cropPhoto(filePath);
                } else {
                    returnPhotoPath(filePath);
                }
            }
        } else if (requestCode == PhotoPicker.REQUEST_CODE &&
                resultCode == Activity.RESULT_OK) {
            // The picker's path arrives in the "CAMEAR_PATH" extra; if that extra is missing,
            // nothing happens.
            if (data != null && data.getStringExtra("CAMEAR_PATH") != null) {
                String filePath = data.getStringExtra("CAMEAR_PATH");
                if (photo.isCrop()) {
                    cropPhoto(filePath);
                } else {
                    returnPhotoPath(filePath);
                }
            }
        } else if (requestCode == 69 && resultCode == Activity.RESULT_OK) {
            // This branch reads UCrop's output Uri; its path is the cache file named in cropPhoto.
            final Uri resultUri = UCrop.getOutput(data);

            if (null != resultUri && null != resultUri.getPath()) {
                returnPhotoPath(resultUri.getPath());
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);

            if (null != cropError) {
                Logger.logError("CropError=" + cropError.getMessage());
            }

            Toast.makeText(this,
                    getString(R.string.ucrop_crop_fail),
                    Toast.LENGTH_SHORT)
                    .show();

            finish();
        }
    }

    public void cropPhoto(String filePath) {
        // The name is stamped to the second with an English locale, in the form
        // JPEG_yyyyMMdd_HHmmss.jpg.
        String destinationFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
                .format(new Date()) + ".jpg";

        // The crop is saved as JPEG at quality 90 with the free-style frame turned off and the
        // bottom controls hidden. A grid with zero rows and columns leaves only the 8-pixel frame,
        // and the output is limited to the photo's max width and height.
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        options.setCompressionQuality(90);
        options.setCropFrameStrokeWidth(8);
        options.setCropGridColor(0xffffffff);
        options.setCropGridRowCount(0);
        options.setCropGridColumnCount(0);
        options.setShowCropFrame(true);
        options.withMaxResultSize(photo.getCropMaxWidth(), photo.getCropMaxHeight());
        options.setToolbarTitle("");
        options.setToolbarColor(ContextCompat.getColor(this, R.color.__picker_common_primary));
        options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.__picker_black_40));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.__picker_common_primary));

        // The 1:1 aspect ratio forces a square crop, which is written to the app cache directory.
        // start opens the crop screen, and its result comes back to onActivityResult.
        UCrop uCrop = UCrop.of(Uri.fromFile(new File(filePath)),
                Uri.fromFile(new File(getCacheDir(), destinationFileName)))
                .withAspectRatio(1F, 1F)
                .withOptions(options);

        uCrop.start(this);
    }

    public void returnPhotoPath(String filePath) {
        Intent intentOk = new Intent();
        intentOk.putExtra("intent_key_choose_photo_path", filePath);

        setResult(RESULT_OK, intentOk);
        finish();
    }
}
