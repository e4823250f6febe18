/*
 * Describes a followed user and their column, with its introduction, cover image and writer type.
 * Getters come from Lombok and there are no setters, so fields are set only by constructors.
 */
package com.solnevel.android.restfulapi.usercenter.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.Image;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@NoArgsConstructor @AllArgsConstructor @ToString
@EqualsAndHashCode(callSuper = false)
public class Following extends DataModel {

    private static final long serialVersionUID = 858290628714485354L;

    /**
     * Being a primitive, userId defaults to 0 when absent, whereas writerType, an Integer, stays
     * null.
     */
    private int userId;
    private String column;
    private String columnIntroduction;
    private Image cover;
    private Integer writerType;

    /**
     * This is a shallow copy, so the cover Image instance is shared with other.
     */
    public Following(Following other) {
        userId = other.userId;
        column = other.column;
        columnIntroduction = other.columnIntroduction;
        cover = other.cover;
        writerType = other.writerType;
    }
}
