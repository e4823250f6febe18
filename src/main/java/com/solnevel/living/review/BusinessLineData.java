/*
 * Serializable model holding a scheme and a content string; Lombok supplies the getters, equals
 * and hashCode without DataModel's fields, toString and both constructors, and the copy
 * constructor copies the two references.
 */
package com.solnevel.living.review;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class BusinessLineData extends DataModel {
    private static final long serialVersionUID = 8774784746751335092L;
    String scheme;
    String content;

    public BusinessLineData(BusinessLineData data) {
        this.scheme = data.scheme;
        this.content = data.content;
    }
}
