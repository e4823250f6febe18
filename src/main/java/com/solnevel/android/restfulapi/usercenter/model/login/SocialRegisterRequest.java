package com.solnevel.android.restfulapi.usercenter.model.login;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A first social sign-in completed with a verified phone number or email.
 */
@Data
@NoArgsConstructor
public class SocialRegisterRequest extends DataModel {
    private static final long serialVersionUID = 1L;

    private String token;
    private int socialType;
    private String verifyCode;
    private Integer countryCodeId;
    private String phone;
    private Integer contactType;
    private String email;
}
