/*
 * Copies each API image into a new gallery image that holds only its URL, in the same order, into
 * a fresh ArrayList. An empty input gives an empty list, and a null input throws
 * NullPointerException in the loop.
 */
package com.solnevel.android.usercenter.util;

import com.solnevel.android.restfulapi.common.model.Image;

import java.util.ArrayList;
import java.util.List;

public class ImageConverter {
    public static ArrayList<com.solnevel.imagegallery.model.Image> toGalleryImages(List<Image> images) {
        ArrayList<com.solnevel.imagegallery.model.Image> galleryImages = new ArrayList<>();
        for (Image image : images) {
            com.solnevel.imagegallery.model.Image galleryImage = new com.solnevel.imagegallery.model.Image();
            galleryImage.setUrl(image.getUrl());
            galleryImages.add(galleryImage);
        }
        return galleryImages;
    }
}
