/*
 * Summary entry for a user's posts with a type code, a count and a cover image. Equality covers
 * all three fields and ignores DataModel state.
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
public class MyPost extends DataModel {

    private static final long serialVersionUID = -1905707298486233661L;

    Integer type;
    /**
     * count is held as a String rather than a number, so callers must parse it before doing
     * arithmetic.
     */
    String count;
    Image cover;

    /**
     * Shallow copy in which the cover Image instance is shared with other.
     */
    public MyPost(MyPost other) {
        type = other.type;
        count = other.count;
        cover = other.cover;
    }

    /**
     * Guards against unboxing a null type code.
     */
    public boolean hasType() {
        return type != null;
    }
}
