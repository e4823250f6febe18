/*
 * The request body for a social sign-in, holding a token and an integer channel; Lombok generates
 * accessors, a no-argument constructor and a (token, channel) constructor.
 */
package com.solnevel.android.restfulapi.usercenter.model.login;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A social network's token; channel 1 Facebook, 2 Google, 3 WeChat.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SocialLoginRequest extends DataModel {
    private static final long serialVersionUID = 1L;

    private String token;
    private int channel;
}
