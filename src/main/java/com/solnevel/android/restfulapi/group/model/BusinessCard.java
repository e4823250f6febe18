/*
 * Holds business card data with Lombok-generated accessors, equals, hashCode and toString. The
 * constructors fill different subsets of fields, and isValid accepts a card once id and
 * resourceType are both set, whatever the other fields hold.
 */
package com.solnevel.android.restfulapi.group.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.Data;

/**
 * 名片信息
 */

@Data
public class BusinessCard extends DataModel {
    private static final long serialVersionUID = 4617196897017441907L;
    Integer id;
    String title;
    String description;
    String cover;
    Props props;
    Integer resourceType;
    String scheme;
    @JsonIgnore List<String> imageList;

    public BusinessCard() {

    }

    public BusinessCard(Integer id, String title, String description, String cover, Props props, Integer resourceType, String scheme, List<String> imageList) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.cover = cover;
        this.props = props;
        this.resourceType = resourceType;
        this.scheme = scheme;
        this.imageList = imageList;
    }

    // Copies every field except imageList
    public BusinessCard(BusinessCard b) {
        // Shallow copy: props refers to the same object as in b, and imageList stays null in the
        // new card.
        this.id = b.id;
        this.title = b.title;
        this.description = b.description;
        this.cover = b.cover;
        this.props = b.props;
        this.resourceType = b.resourceType;
        this.scheme = b.scheme;
    }

    /**
     * The int arguments are boxed into the Integer fields, so a card built here always passes
     * isValid; description, props, scheme and imageList stay null.
     */
    public BusinessCard(int id, int resourceType, String cover, String title) {
        this.id = id;
        this.resourceType = resourceType;
        this.cover = cover;
        this.title = title;
    }

    public BusinessCard(int id, int resourceType, String cover, String title, String description) {
        this.id = id;
        this.resourceType = resourceType;
        this.cover = cover;
        this.title = title;
        this.description = description;
    }

    /**
     * For example, a card from the no-argument constructor gives false, while new BusinessCard(3,
     * 1, null, null) gives true despite its null cover and title.
     */
    public boolean isValid() {
        return this.id != null
                && this.resourceType != null;
    }
}
