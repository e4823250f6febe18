/*
 * Photo model for SolnevelImage, whose getImageUrl just returns url. Only url has a setter; the
 * other package-private fields are read through getters or printed by toString, which writes unset
 * fields as null.
 */
package com.solnevel.living.base.model;

import com.solnevel.android.restfulapi.common.model.SolnevelImage;

public class SolnevelPhoto implements SolnevelImage {

    String url;
    Integer width;
    Integer height;

    Integer sourceUrl;
    Integer sourceWidth;
    Integer sourceHeight;

    Long createTime;

    String path;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getImageUrl() {
        return getUrl();
    }

    /**
     * Prints every field, including those with no getter such as the source values and createTime,
     * which makes it the only way to see them in logs.
     */
    @Override
    public String toString() {
        return "Photo{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", sourceUrl=" + sourceUrl +
                ", sourceWidth=" + sourceWidth +
                ", sourceHeight=" + sourceHeight +
                ", createTime=" + createTime +
                ", path='" + path + '\'' +
                '}';
    }

}
