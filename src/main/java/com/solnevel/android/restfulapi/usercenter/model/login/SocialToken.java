package com.solnevel.android.restfulapi.usercenter.model.login;

import com.solnevel.android.restfulapi.common.model.Token;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * The answer to a social sign-in: a session, and whether this is the account's first one.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class SocialToken extends Token {
    private static final long serialVersionUID = 1L;

    private Boolean firstAccess;
}
