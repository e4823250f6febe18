/*
 * Describes one image through hand-written accessors for url, width, height and path. It satisfies
 * SolnevelImage by returning its url. The remaining fields have no accessors, and toString prints
 * everything but description.
 */
package com.solnevel.android.restfulapi.usercenter.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.SolnevelImage;

public class Photo extends DataModel implements SolnevelImage {

    private static final long serialVersionUID = 658502546341369530L;

    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    Integer width;

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    Integer height;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    /**
     * These four package-private fields have no getters or setters, so only code in this package
     * can read or set them directly.
     */
    Integer sourceUrl;

    Integer sourceWidth;

    Integer sourceHeight;

    Long createTime;

    String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * SolnevelImage callers get the same value as getUrl().
     */
    @Override
    public String getImageUrl() {
        return getUrl();
    }

    private String description;

    /**
     * Lists every field except description, quoting the two string fields.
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
