package com.solnevel.android.restfulapi.usercenter.model.login;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What a verified sign-up code tells about the agent, and the avatar they start with.
 */
@Data
@NoArgsConstructor
public class RegisterVerifyResult extends DataModel {
    private static final long serialVersionUID = 1L;

    private String agency;
    private String agencyId;
    private String agentId;
    private String defaultAvatar;
}
