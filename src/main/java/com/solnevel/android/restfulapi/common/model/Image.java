/*
 * Image metadata returned by uploadImage and postRatingResult, with a copy constructor that
 * duplicates every field.
 */
package com.solnevel.android.restfulapi.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Image extends DataModel {

    private static final long serialVersionUID = 1362851840174168177L;

    String key;

    Integer width;

    Integer height;

    String path;

    String url;

    String description;

    /**
     * Copies all six fields by reference; a null argument throws NullPointerException.
     */
    public Image(Image image) {
        this.key = image.key;
        this.width = image.width;
        this.height = image.height;
        this.path = image.path;
        this.url = image.url;
        this.description = image.description;
    }

}
