/*
 * Edits the list of images for a property in a four-column grid and returns the edited list to the
 * caller. The caller passes an EditPhoto. If none arrives, the screen closes at once; otherwise
 * the adapter is built and filled with the images the EditPhoto carries. Adding a photo first
 * requests storage and camera permission, then opens the PhotoPicker, whose picked paths come back
 * in onActivityResult and are appended to the adapter. Tapping a photo opens the gallery over all
 * current image URLs. Done returns the adapter's list.
 */
package com.solnevel.property.pro.post.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.solnevel.android.photopicker.PhotoPicker;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.imagegallery.ImageGallery;
import com.solnevel.imagegallery.model.Image;
import com.solnevel.imagegallery.view.GridSpacingDecoration;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.model.PropertyImage;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.post.adapter.PhotoAdapter;
import com.solnevel.property.pro.post.model.EditPhoto;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class EditPhotoActivity extends BaseActivity
        implements View.OnClickListener, PhotoAdapter.PhotoActionListener {

    private static final String ARG_EDIT_PHOTO = "intent_key_edit_photo";

    RecyclerView photoList;

    private RxPermissions rxPermissions;

    private PhotoAdapter photoAdapter;

    /**
     * Input from the caller. It is read once in onCreate and used only for the initial image list.
     */
    private EditPhoto editPhoto;

    public static void start(Activity context, EditPhoto editPhoto, int requestCode) {
        Intent intent = new Intent(context, EditPhotoActivity.class);
        intent.putExtra(ARG_EDIT_PHOTO, editPhoto);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_photo);

        photoList = (RecyclerView) findViewById(R.id.rv_photos);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        readIntent(getIntent());

        // Without an EditPhoto there is nothing to edit, so the activity finishes before the
        // adapter or the permission helper is created.
        if (editPhoto == null) {
            finish();
            return;
        }

        setupAdapter();
        loadPhotos();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            editPhoto = (EditPhoto) intent.getSerializableExtra(ARG_EDIT_PHOTO);
        }
    }

    private void setupAdapter() {
        photoAdapter = new PhotoAdapter(100, this);

        final GridSpacingDecoration decoration = new GridSpacingDecoration(DisplayUtil.dpToPx(this, 10f), false);

        photoList.addItemDecoration(decoration);
        // Four columns here match the column count given to the PhotoPicker in requestPermissions.
        photoList.setLayoutManager(new GridLayoutManager(this, 4));
        photoList.setAdapter(photoAdapter);

        photoAdapter.attachTouchHelper(photoList);
    }

    private void loadPhotos() {
        // rxPermissions is created here and used by requestPermissions, so loadPhotos must run
        // before any add click can be handled.
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }

        final List<PropertyImage> images = editPhoto.getImages();
        // A null or empty list leaves the adapter as it was built.
        if (images != null && images.size() > 0) {
            photoAdapter.setPhotos(images);
        }
    }

    @Override
    public void onAddClick() {
        requestPermissions();
    }

    @Override
    public void onRemoveClick(PropertyImage photo, Runnable action) {
        // The removal runs at once, with no confirmation, by executing the action the adapter
        // supplied.
        action.run();
    }

    @Override
    public void onPhotoClick(int position) {
        final List<PropertyImage> images = photoAdapter.getPhotos();
        final ArrayList<Image> galleryImages = new ArrayList<>();
        // Only the URL is copied into each gallery Image; the other fields of PropertyImage are
        // not passed on.
        for (PropertyImage media : images) {
            Image image = new Image();
            image.setUrl(media.getUrl());
            galleryImages.add(image);
        }
        ImageGallery.create()
                .setImages(galleryImages)
                .setPosition(position - 1)
                .start(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_done:
                returnImages(photoAdapter.getPhotos());
                break;
        }
    }

    private void returnImages(List<PropertyImage> images) {
        final Intent intent = new Intent();
        // The key differs from ARG_EDIT_PHOTO, so the caller must read
        // "intent_key_property_images". The cast requires getPhotos() to return an ArrayList.
        intent.putExtra("intent_key_property_images", (ArrayList<PropertyImage>) images);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void requestPermissions() {
        // RxPermissions emits a single true only when both permissions are granted. A false result
        // is silently ignored.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object granted) {
                        onPermissionResult((Boolean) granted);
                    }

                    public void onPermissionResult(Boolean granted) {
                        if (granted) {
                            // The picker is limited to the remaining room, 100 - getItemCount() +
                            // 1. For example, with an item count of 11 the user can pick up to 90
                            // photos.
                            PhotoPicker.getInstance().setMaxCount(100 - photoAdapter.getItemCount() + 1)
                                    .setColumnCount(4).start(EditPhotoActivity.this);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object throwable) {
                        onPermissionError((Throwable) throwable);
                    }

                    public void onPermissionError(Throwable throwable) {
                        // Errors from the permission request are only printed; the user sees no
                        // message.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 233 is the photo picker's request code
        if (requestCode == 233 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The picker returns the chosen files as local path strings.
                addSelectedPhotos(data.getStringArrayListExtra("SELECTED_PHOTOS"));
            }
        }
    }

    /**
     * Each path becomes a new PropertyImage whose URL is that local path. A null or empty list
     * adds nothing.
     */
    private void addSelectedPhotos(ArrayList<String> photoPaths) {
        if (photoPaths != null && photoPaths.size() > 0) {
            List<PropertyImage> images = new ArrayList<>();
            for (String photoPath : photoPaths) {
                PropertyImage image = new PropertyImage();
                image.setUrl(photoPath);
                images.add(image);
            }
            photoAdapter.addPhotos(images);
        }
    }
}
