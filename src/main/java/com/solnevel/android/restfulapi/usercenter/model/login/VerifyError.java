/*
 * Carries one error code from verification. Lombok generates getters and constructors but no
 * setters, so the value is fixed once the object is built.
 */
package com.solnevel.android.restfulapi.usercenter.model.login;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class VerifyError extends DataModel {
    private static final long serialVersionUID = 2547062225947032721L;
    /**
     * This is boxed, so it stays null after the no-args constructor.
     */
    Integer errorCode;
}
