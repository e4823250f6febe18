/*
 * Immutable, Serializable set of options for picking a single photo, created only through the
 * nested Builder because the constructor is private. The builder has setters for url, avatar and
 * title only, so every built instance has a null hint, cropping turned on and a 512 by 512 maximum
 * crop size.
 */
package com.solnevel.living.base.model;

import java.io.Serializable;

public class ChooseSinglePhoto implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable after compatible field changes; change it
     * only when old serialized forms must be rejected.
     */
    private static final long serialVersionUID = 8940064628441886735L;

    private String url;
    private boolean isAvatar;
    private String title;
    private String hint;
    private boolean isCrop;
    private int cropMaxWidth;
    private int cropMaxHeight;

    private ChooseSinglePhoto(Builder builder) {
        url = builder.url;
        isAvatar = builder.avatar;
        title = builder.title;
        hint = builder.hint;
        isCrop = builder.crop;
        cropMaxWidth = builder.cropMaxWidth;
        cropMaxHeight = builder.cropMaxHeight;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAvatar() {
        return isAvatar;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public boolean isCrop() {
        return isCrop;
    }

    public int getCropMaxWidth() {
        return cropMaxWidth;
    }

    public int getCropMaxHeight() {
        return cropMaxHeight;
    }

    public static class Builder {

        private String url;
        private boolean avatar;
        private String title;
        private String hint;
        /**
         * Every build() carries these defaults, because no builder setter changes crop or the crop
         * size.
         */
        private boolean crop = true;
        private int cropMaxWidth = 512;
        private int cropMaxHeight = 512;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setAvatar(boolean avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ChooseSinglePhoto build() {
            return new ChooseSinglePhoto(this);
        }

    }

}
