/*
 * Authentication token pair plus the associated user.
 */
package com.solnevel.android.restfulapi.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Token extends DataModel {

    private static final long serialVersionUID = -7921815728494703853L;

    private String token;
    private String refreshToken;
    private User user;

    /**
     * Arguments run refreshToken then token, the reverse of the field order; user stays null.
     */
    public Token(String refreshToken, String token) {
        this.refreshToken = refreshToken;
        this.token = token;
    }

}
