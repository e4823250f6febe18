package com.solnevel.android.restfulapi.usercenter.model.login;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A sign-up: the verified contact and code, the agent's licence details, and the profile the
 * new user gives.
 */
@Data
@NoArgsConstructor
public class RegisterRequest extends DataModel {
    private static final long serialVersionUID = 1L;

    private int registerType;
    private Integer countryCode;
    private String phone;
    private String email;
    private String verifyCode;
    private String agency;
    private String agencyId;
    private String agentId;
    private Integer registerSource;
    private String scheme;
    private String registerExtendKey;
    private String name;
    private String password;
    private String avatar;
}
