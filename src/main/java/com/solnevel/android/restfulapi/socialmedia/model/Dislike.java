/*
 * Request body for the homepage feed dislike call, pairing a source code with the related item's
 * id. Lombok adds getters and field-based equality.
 */
package com.solnevel.android.restfulapi.socialmedia.model;

import com.solnevel.android.restfulapi.property.model.SimpleDataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class Dislike extends SimpleDataModel {

    private static final long serialVersionUID = -7009041880578328716L;

    Integer source;
    String relatedId;

    /**
     * Copies both field references, and a null argument throws NullPointerException.
     */
    public Dislike(Dislike dislike) {
        source = dislike.source;
        relatedId = dislike.relatedId;
    }

    public Dislike(Integer source, String relatedId) {
        this.source = source;
        this.relatedId = relatedId;
    }
}
