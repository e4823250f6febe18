package com.solnevel.android.restfulapi.usercenter.model.login;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Whether a phone number or email already belongs to an account.
 */
@Data
@NoArgsConstructor
public class CheckContact extends DataModel {
    private static final long serialVersionUID = 1L;

    private Boolean verified;
}
