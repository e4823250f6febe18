/*
 * A category with id, name, display type and selection flag, with Lombok-generated accessors; the
 * copy constructor duplicates all four fields.
 */
package com.solnevel.android.restfulapi.group.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.Data;

@Data
public class Category extends DataModel {
    private static final long serialVersionUID = -3654600742958991684L;
    Integer id;
    String name;
    /**
     * Boolean rather than boolean, so a category from the no-argument constructor has null here,
     * not false.
     */
    Boolean selected;
    Integer displayType;

    public Category() {

    }

    public Category(Integer id, String name, Boolean selected, Integer displayType) {
        this.id = id;
        this.name = name;
        this.selected = selected;
        this.displayType = displayType;
    }

    public Category(Category category) {
        this.id = category.id;
        this.name = category.name;
        this.selected = category.selected;
        this.displayType = category.displayType;
    }
}
