/*
 * Body of the praise call, carrying type, relatedId and praiseStatus. Lombok generates getters, an
 * empty constructor, an all-fields constructor in that order, and equality over these three fields
 * only.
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
public class PraiseRequest extends DataModel {

    private static final long serialVersionUID = -7728150549559020985L;

    Integer type;
    Integer relatedId;
    Integer praiseStatus;

    public PraiseRequest(PraiseRequest request) {
        type = request.type;
        relatedId = request.relatedId;
        praiseStatus = request.praiseStatus;
    }

}
