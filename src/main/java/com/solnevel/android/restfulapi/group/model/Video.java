/*
 * Describes a video by type code, url, related id, embed url and thumbnail images, with Lombok
 * getters, constructors and equality over its own fields.
 */
package com.solnevel.android.restfulapi.group.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.Image;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@AllArgsConstructor
@NoArgsConstructor
@ToString(exclude = {"os"})
@EqualsAndHashCode(callSuper = false)

public class Video extends DataModel {
    private static final long serialVersionUID = -1930594695158549168L;

    Integer type;
    String url;
    String relatedId;
    String embedUrl;
    List<Image> thumbnails;

    // Copies references, so the thumbnails list is shared with rhs and edits to it appear in both.
    public Video(Video rhs) {
        this.type = rhs.type;
        this.url = rhs.url;
        this.embedUrl = rhs.embedUrl;
        this.relatedId = rhs.relatedId;
        this.thumbnails = rhs.thumbnails;
    }

}
