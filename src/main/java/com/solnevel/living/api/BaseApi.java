package com.solnevel.living.api;

import com.solnevel.android.restfulapi.common.model.Token;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BaseApi {

    /**
     * Synchronous: the client's 401 handler calls it and waits for the new token.
     */
    @POST("https://user.portal.example/api/v4.5/refresh_token")
    Call<Token> refreshToken(@Body Token token);
}
