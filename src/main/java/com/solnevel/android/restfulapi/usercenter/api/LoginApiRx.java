/*
 * Declares the account endpoints as a Retrofit interface with absolute URLs: registration, login,
 * social login, contact checks, verification, password reset, logout, avatar upload and the
 * country and nationality lists. Many of these steps come as separate send-code, check and verify
 * calls, but the interface enforces no order between them, so sequencing is up to the callers.
 * Most methods return a Response wrapper, so callers inspect status codes and error bodies instead
 * of receiving an onError.
 */
package com.solnevel.android.restfulapi.usercenter.api;

import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.usercenter.model.login.CheckContact;
import com.solnevel.android.restfulapi.usercenter.model.login.CountryDict;
import com.solnevel.android.restfulapi.usercenter.model.login.RegisterRequest;
import com.solnevel.android.restfulapi.usercenter.model.login.RegisterVerifyResult;
import com.solnevel.android.restfulapi.usercenter.model.login.SocialLoginRequest;
import com.solnevel.android.restfulapi.usercenter.model.login.SocialRegisterRequest;
import com.solnevel.android.restfulapi.usercenter.model.login.SocialToken;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface LoginApiRx {

    /**
     * Adds a fixed request header. The call takes no arguments and emits the whole list as one
     * item.
     */
    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    @GET("https://user.portal.example/api/v4.5/verify/country_dict")
    Observable<List<CountryDict>> getCountryDict();

    /**
     * With a plain Void body type, a non-2xx reply arrives as an error, unlike the
     * Response-wrapped calls below.
     */
    @POST("https://user.portal.example/api/v4.5/logout")
    Observable<Void> logout(@Body Token token);

    @POST("https://user.portal.example/api/v4.5/register/send_verify_code")
    Observable<Response<Void>> registerSendVerifyCode(@Body Verify verify);

    @POST("https://user.portal.example/api/v4.5/register/verify")
    Observable<Response<RegisterVerifyResult>> registerVerify(@Body Verify verify);

    /**
     * Each null argument is left out of the query string, so a phone check can pass a null email
     * and an email check a null phone.
     */
    @GET("https://user.portal.example/api/v4.5/register/check_contact")
    Observable<Response<CheckContact>> registerCheckContact(@Query("contact_type") Integer contact_type, @Query("country_code_id") Integer country_code_id, @Query("phone") String phone, @Query("email") String account_email);

    @POST("https://user.portal.example/api/v4.5/register")
    Observable<User> register(@Body RegisterRequest request);

    /**
     * Uses the same endpoint as the next method, which only adds an Authorization header. Retrofit
     * drops a header whose value is null, so a null authorization makes the two calls send the
     * same request.
     */
    @POST("https://user.portal.example/api/v4.5/verify/send_verify_code")
    Observable<Response<Void>> verifySendVerifyCode(@Body Verify verify);

    @POST("https://user.portal.example/api/v4.5/verify/send_verify_code")
    Observable<Response<Void>> verifySendVerifyCodeWithAuth(@Header("Authorization") String authorization, @Body Verify verify);

    @POST("https://user.portal.example/api/v4.5/social/register/send_verify_code")
    Observable<Response<Void>> socialSendVerifyCode(@Body Verify verify);

    @POST("https://user.portal.example/api/v4.5/login")
    Observable<Response<Token>> login(@Body Verify verify);

    @POST("https://user.portal.example/api/v4.5/social/login")
    Observable<Response<SocialToken>> socialLogin(@Body SocialLoginRequest request);

    /**
     * Unlike register, which emits a User directly and errors on failure, this returns a Token
     * inside a Response.
     */
    @POST("https://user.portal.example/api/v4.5/register_and_login")
    Observable<Response<Token>> registerAndLogin(@Body RegisterRequest request);

    /**
     * Shares its endpoint with socialVerifyCheckContact, which differs only by adding the
     * Authorization header.
     */
    @GET("https://user.portal.example/api/v4.5/verify/check_contact")
    Observable<Response<CheckContact>> verifyCheckContact(@Query("contact_type") Integer contact_type, @Query("country_code_id") Integer country_code_id, @Query("phone") String phone, @Query("email") String account_email);

    @GET("https://user.portal.example/api/v4.5/verify/check_contact")
    Observable<Response<CheckContact>> socialVerifyCheckContact(@Header("Authorization") String authorization, @Query("contact_type") Integer contact_type, @Query("country_code_id") Integer country_code_id, @Query("phone") String phone, @Query("email") String account_email);

    @POST("https://user.portal.example/api/v4.5/social/register")
    Observable<Response<Token>> socialRegister(@Body SocialRegisterRequest request);

    /**
     * socialVerify posts to the same endpoint with an Authorization header, and both return a
     * Token wrapped in a Response.
     */
    @POST("https://user.portal.example/api/v4.5/verify")
    Observable<Response<Token>> verify(@Body Verify verify);

    @POST("https://user.portal.example/api/v4.5/password")
    Observable<Response<Token>> postPassword(@Body Verify verify);

    @POST("https://user.portal.example/api/v4.5/verify")
    Observable<Response<Token>> socialVerify(@Header("Authorization") String authorization, @Body Verify verify);

    @POST("https://user.portal.example/api/v4.5/login/send_verify_code")
    Observable<Response<Void>> loginSendVerifyCode(@Body Verify verify);

    @POST("https://user.portal.example/api/v4.5/password/send_verify_code")
    Observable<Response<Void>> passwordSendVerifyCode(@Body Verify verify);

    @POST("https://user.portal.example/api/v4.5/password/verify")
    Observable<Response<Void>> passwordVerify(@Body Verify verify);

    /**
     * Takes a prebuilt RequestBody, so the caller chooses the media type and encoding of the
     * upload. The reply body is converted into an Image.
     */
    @POST("https://image.portal.example/api/img/avatar")
    Observable<Image> registerUploadAvatar(@Body RequestBody body);

    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    @GET("https://user.portal.example/api/v4.5/nationality_dict")
    Observable<List<CountryDict>> getNationalityDict();
}
