/*
 * Listing shown in the repost list, with server fields (ID, name, cover image, status, price) plus
 * a local selected flag for the checkbox.
 */
package com.solnevel.property.pro.profile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solnevel.property.pro.list.model.PropertyImage;

import java.io.Serializable;

public class RepostProperty implements Serializable {
    private static final long serialVersionUID = -4081459344594194980L;

    private Integer id;
    private String name;
    private PropertyImage cover;
    private Integer status;
    private Double price;

    /**
     * Excluded from Jackson mapping, so selection is kept only in memory and never read from or
     * written to JSON.
     */
    @JsonIgnore
    private boolean selected;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PropertyImage getCover() {
        return cover;
    }

    public Integer getStatus() {
        return status;
    }

    public Double getPrice() {
        return price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
