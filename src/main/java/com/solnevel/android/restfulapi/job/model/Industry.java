/*
 * Id and name pair nested in Employer. The id is boxed so it can be null, and Lombok equality
 * compares both fields.
 */
package com.solnevel.android.restfulapi.job.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public class Industry extends DataModel {

    private static final long serialVersionUID = 9155045384210994401L;

    Integer id;

    String name;

    public Industry() {
    }

    public Industry(Integer id, String name) {
        this.id = id;
        this.name = name;
    }
}
