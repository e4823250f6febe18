/*
 * Request body naming a favorite by type and targetId for the add and remove favorite calls;
 * Lombok supplies the getters, both constructors, equality and toString.
 */
package com.solnevel.android.restfulapi.buynsell.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class FavoriteRequest extends DataModel {

    private static final long serialVersionUID = -279592769417586614L;

    Integer type;
    Integer targetId;

    /**
     * Copies both fields; a null argument throws NullPointerException.
     */
    public FavoriteRequest(FavoriteRequest request) {
        type = request.type;
        targetId = request.targetId;
    }

}
