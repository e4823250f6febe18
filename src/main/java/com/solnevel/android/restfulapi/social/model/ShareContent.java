/*
 * Holds the content of a share: a title, a description, an image list, a link and a thumbnail.
 * Lombok generates getters, field-wise equals and hashCode, and toString for these fields.
 */
package com.solnevel.android.restfulapi.social.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.Image;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class ShareContent extends DataModel {
    private static final long serialVersionUID = -5106922629838970198L;

    String title;
    String description;
    List<Image> images;
    String url;
    String thumbnail;

    public ShareContent(String title, String description, List<Image> images, String url, String thumbnail) {
        this.title = title;
        this.description = description;
        this.images = images;
        this.url = url;
        this.thumbnail = thumbnail;
    }

    /**
     * This is a shallow copy, so the images list is shared with the source and changes to that
     * list show in both objects. A null argument throws NullPointerException.
     */
    public ShareContent(ShareContent shareContent) {
        title = shareContent.title;
        description = shareContent.description;
        images = shareContent.images;
        url = shareContent.url;
        thumbnail = shareContent.thumbnail;
    }
}
