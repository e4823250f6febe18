/*
 * Mutable feedback submission with text, contact details, attached photos and several
 * classification fields. Lombok supplies accessors and constructors, and equality compares only
 * these declared fields, not DataModel state.
 */
package com.solnevel.android.restfulapi.usercenter.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter @Getter
@NoArgsConstructor @AllArgsConstructor @ToString
@EqualsAndHashCode(callSuper = false)
public class Feedback extends DataModel {

    private static final long serialVersionUID = 3687876830701547507L;

    private String content;
    private String contact;
    private List<Photo> images;

    private String category;
    private String options;
    private String relatedId;
    private String orderNo;

    /**
     * Each field is copied by reference, so the images list is shared with other, and adding or
     * removing photos through either object shows in both.
     */
    public Feedback(Feedback other) {
        content = other.content;
        contact = other.contact;
        images = other.images;
        category = other.category;
        options = other.options;
        relatedId = other.relatedId;
        orderNo = other.orderNo;
    }
}
