/*
 * Photo metadata with a numeric id and watermark, plus a copy constructor.
 */
package com.solnevel.android.restfulapi.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Photo extends DataModel {

    private static final long serialVersionUID = 1942050808704450349L;

    private Integer id;
    private Integer width;
    private Integer height;
    private String path;
    private String url;
    private String description;
    private String watermark;

    /**
     * Copies all seven fields by reference; a null argument throws NullPointerException.
     */
    public Photo(Photo photo) {
        this.id = photo.id;
        this.width = photo.width;
        this.height = photo.height;
        this.path = photo.path;
        this.url = photo.url;
        this.description = photo.description;
        this.watermark = photo.watermark;
    }
}
