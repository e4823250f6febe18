/*
 * Holds a promotion post that the promotion upload call sends and receives back. Lombok generates
 * its accessors, equals, hashCode and toString. The two list getters below are written out by
 * hand, so Lombok skips generating them, but the generated setters still store lists directly.
 */
package com.solnevel.android.restfulapi.post.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.promotion.model.Photo;

import lombok.Data;
import lombok.NoArgsConstructor;
import java.util.List;

@Data
@NoArgsConstructor
public class PostPromotion extends DataModel {

    private static final long serialVersionUID = 2297135724298452900L;

    private String title;

    private List<Object> descriptions;

    private List<Photo> photos;

    private String note;

    private Photo coverPhoto;

    private boolean source;


    /**
     * Stores the list references as passed, so the caller's list objects become this post's
     * fields.
     */
    public PostPromotion(String title,
                         List<Object> descriptions,
                         List<Photo> photos,
                         String note,
                         Photo coverPhoto,
                         boolean source)
    {
        this.title = title;
        this.descriptions = descriptions;
        this.photos = photos;
        this.note = note;
        this.coverPhoto = coverPhoto;
        this.source=source;
    }


    // list getters go through the DataModel helper
    public List<Object> getDescriptions() {
        return toUnmodifiableList(this.descriptions);
    }


    public List<Photo> getPhotos() {
        return toUnmodifiableList(this.photos);

    }
}
