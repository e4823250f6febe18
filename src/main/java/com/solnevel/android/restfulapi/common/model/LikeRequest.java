/*
 * Request body with one nullable Boolean flag; Lombok generates accessors, equality and both
 * constructors.
 */
package com.solnevel.android.restfulapi.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LikeRequest extends DataModel {

    private static final long serialVersionUID = 1770185456545412304L;

    Boolean isPraise;
}
