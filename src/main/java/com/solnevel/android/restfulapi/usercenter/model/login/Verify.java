/*
 * Holds the fields of a login or verification request, passed around as a DataModel. Every field
 * except userAuth has its own setter, so userAuth can be set only through the all-args
 * constructor.
 */
package com.solnevel.android.restfulapi.usercenter.model.login;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class Verify extends DataModel {
    private static final long serialVersionUID = 7842362160336273579L;

    @Setter
    Integer contactType;
    @Setter
    Integer countryCodeId;
    @Setter
    String phone;
    @Setter
    String email;
    @Setter
    String verifyCode;
    @Setter
    String password;
    @Setter
    Integer registerSource;
    @Setter
    Integer verifyType;
    /**
     * This field has no setter, but the class-level getter reads it. The all-args constructor
     * takes it last, following declaration order.
     */
    List<Integer> userAuth;


}
