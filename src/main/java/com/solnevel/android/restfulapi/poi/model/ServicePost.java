/*
 * Carries a service listing's contact, category, company, description and image; the all-args
 * constructor sets them and generated getters read them.
 */
package com.solnevel.android.restfulapi.poi.model;

import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.property.model.SimpleDataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * equals and hashCode use only the five fields declared here and ignore anything held by
 * SimpleDataModel; image equality depends on Image's own equals.
 */
@ToString
@EqualsAndHashCode(callSuper = false)
public class ServicePost extends SimpleDataModel {

    private static final long serialVersionUID = -8968070532326858724L;

    @Getter String contact;
    @Getter String category;
    @Getter String company;
    @Getter String description;
    @Getter Image image;

    public ServicePost() {

    }

    public ServicePost(String contact, String category, String company, String description, Image image) {
        this.contact = contact;
        this.category = category;
        this.company = company;
        this.description = description;
        this.image = image;
    }
}
