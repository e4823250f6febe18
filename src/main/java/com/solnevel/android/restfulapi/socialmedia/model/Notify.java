/*
 * Wraps a single nullable Boolean flag that is sent as the body of the writer notify call, with
 * Lombok getters, equality and toString.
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
public class Notify extends SimpleDataModel {

    private static final long serialVersionUID = -8081514874963967751L;

    Boolean notify;

    public Notify(Notify param) {
        notify = param.notify;
    }

    public Notify(Boolean notify_) {
        notify = notify_;
    }
}
