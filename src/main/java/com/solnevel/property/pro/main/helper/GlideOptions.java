/*
 * Builds Glide RequestOptions that center-crop images, optionally showing one drawable both while
 * loading and when loading fails.
 */
package com.solnevel.property.pro.main.helper;

import com.bumptech.glide.request.RequestOptions;

public class GlideOptions {

    public static RequestOptions withPlaceholder(int placeholder) {
        RequestOptions options = new RequestOptions();
        options = options.centerCrop();
        options = options.placeholder(placeholder);
        options = options.error(placeholder);
        return options;
    }

    public static RequestOptions defaultOptions() {
        return new RequestOptions().centerCrop();
    }
}
