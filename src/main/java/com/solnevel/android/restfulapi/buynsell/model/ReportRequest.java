/*
 * Report body for the report endpoint, which also returns this type; Lombok generates getters,
 * constructors, and equality over the fields declared here.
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
public class ReportRequest extends DataModel {

    private static final long serialVersionUID = -7728150549559020985L;

    Integer id;
    Integer itemId;
    String userName;
    Integer creatTime;
    String content;
    Integer type;

    /**
     * Every field is an immutable Integer or String, so copying the references gives an
     * independent copy.
     */
    public ReportRequest(ReportRequest request) {
        id = request.id;
        itemId = request.itemId;
        userName = request.userName;
        creatTime = request.creatTime;
        content = request.content;
        type = request.type;
    }

}
