/*
 * Describes one promotion image, with Lombok generating accessors and value methods over its
 * fields.
 */
package com.solnevel.android.restfulapi.promotion.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Photo extends DataModel {

    private static final long serialVersionUID = -1419433772491930980L;

    private String path;

    private String desc;

    private String oriPath;

    private Integer width;

    private Integer height;

    private String host;

    /**
     * Because this field is primitive, it defaults to false and Lombok names its getter
     * isCoverPhoto.
     */
    private boolean coverPhoto;

    private Integer promotionId;

    /**
     * Arguments follow the field order. The boxed Integer fields may be null, unlike coverPhoto.
     */
    public Photo(String path, String desc, String oriPath, Integer width, Integer height, String host, boolean coverPhoto, Integer promotionId){
        this.path=path;
        this.desc=desc;
        this.oriPath=oriPath;
        this.width=width;
        this.height=height;
        this.host=host;
        this.coverPhoto=coverPhoto;
        this.promotionId=promotionId;
    }
}
