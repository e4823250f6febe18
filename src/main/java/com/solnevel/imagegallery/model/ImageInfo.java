/*
 * Holds an image URL together with a selected flag, both read and written through plain getters
 * and setters.
 */
package com.solnevel.imagegallery.model;

public class ImageInfo {
    private String url;
    private boolean selected;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
