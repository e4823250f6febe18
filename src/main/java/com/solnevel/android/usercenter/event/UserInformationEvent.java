/*
 * Serializable value object that carries one UserInformation. Lombok generates its getter,
 * toString, equals and hashCode from that single field, so two events are equal when their wrapped
 * information is equal.
 */
package com.solnevel.android.usercenter.event;

import com.solnevel.android.restfulapi.promotion.model.UserInformation;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public class UserInformationEvent implements Serializable {
    private static final long serialVersionUID = -6875890719864857084L;
    private UserInformation information;

    public UserInformationEvent(UserInformation information) {
        this.information = information;
    }
}
