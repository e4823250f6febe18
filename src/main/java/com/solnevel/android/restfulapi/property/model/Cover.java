/*
 * Holds one rental image record with its size, location, type and caption. Lombok adds getters,
 * equality that compares all nine fields, and constructors.
 */
package com.solnevel.android.restfulapi.property.model;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
public class Cover extends SimpleDataModel {
    private static final long serialVersionUID = -8503859865724559213L;

    Integer id;
    String path;
    String url;
    Integer width;
    Integer height;
    String host;
    Boolean coverImage;
    Integer type;
    String description;

    /**
     * Copies field by field, and since every field is a String or an immutable wrapper, the copy
     * shares no mutable state with the source.
     */
    public Cover(Cover cover) {
        id = cover.id;
        path = cover.path;
        url = cover.url;
        width = cover.width;
        height = cover.height;
        host = cover.host;
        coverImage = cover.coverImage;
        type = cover.type;
        description = cover.description;
    }
}
