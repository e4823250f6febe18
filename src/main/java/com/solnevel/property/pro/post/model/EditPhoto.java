/*
 * Serializable bundle that pairs a property's image list with its id, business type and a
 * watermark flag, so they travel as one object. The four-argument constructor keeps the given list
 * reference, and only the images have a getter.
 */
package com.solnevel.property.pro.post.model;

import com.solnevel.property.pro.list.model.PropertyImage;

import java.io.Serializable;
import java.util.List;

public class EditPhoto implements Serializable {
    private static final long serialVersionUID = -6886480471923262640L;

    private List<PropertyImage> images;
    private int propertyId;
    private int businessType;
    private boolean isWatermark;

    public EditPhoto() {

    }

    public EditPhoto(int propertyId, int businessType, List<PropertyImage> images, boolean isWatermark) {
        this.propertyId = propertyId;
        this.businessType = businessType;
        this.images = images;
        this.isWatermark = isWatermark;
    }

    public List<PropertyImage> getImages() {
        return images;
    }
}
