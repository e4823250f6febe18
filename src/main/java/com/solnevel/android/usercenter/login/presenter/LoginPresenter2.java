/*
 * Sends login verify codes and performs the login call, each as a Retrofit request from ApiClient
 * that runs on an IO thread and is handled on the Android main thread. Both methods pass the
 * response to the handleVerifyResponse defined here and any thrown error to the inherited
 * handleVerifyError. Each method keeps its Subscription in a field, and cancelVerify unsubscribes
 * those fields.
 */
package com.solnevel.android.usercenter.login.presenter;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.usercenter.api.LoginApiRx;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;
import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.living.base.network.ApiClient;

import java.io.IOException;

import retrofit2.Response;

import rx.functions.Action1;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter that sends login verify codes and logs in with them.
 */
public class LoginPresenter2 extends LoginPresenter {
    /**
     * Replaced on every login call, so cancelVerify can only stop the newest login request.
     */
    private Subscription loginSubscription;
    private Subscription sendCodeSubscription;

    /**
     * The body type is Void, so a successful send reaches onVerifySuccess with a null body.
     */
    public void sendVerifyCode(final Verify verify, VerifyCallback callback) {
        sendCodeSubscription =
            ApiClient.create(LoginApiRx.class).loginSendVerifyCode(verify)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<Void>>() {
                    @Override public void call(Response<Void> response) {
                        handleVerifyResponse(response,callback);
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        handleVerifyError(throwable, callback);
                    }
                });
    }

    public void login(Verify verify, VerifyCallback callback) {
        loginSubscription =
            ApiClient.create(LoginApiRx.class).login(verify)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<Response<Token>>() {
                    @Override public void call(Response<Token> response) {
                        handleVerifyResponse(response, callback);
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        handleVerifyError(throwable, callback);
                    }
                });
    }

    /**
     * A 400 or 403 response carries a {@link VerifyError} in its error body.
     */
    @Override
    public void handleVerifyResponse(Response response, VerifyCallback callback) {
        // Example: a 403 with a readable body yields onVerifyError and returns, while a 200 skips
        // both error branches and reaches onVerifySuccess.
        if (response.code() == 400 || response.code() == 403) {
            try {
                VerifyError error = JsonUtils.fromJson(
                        response.errorBody().string(), VerifyError.class);
                if (callback != null) {
                    callback.onVerifyError(error);
                }
                // Returning here keeps a parsed 400 or 403 from also reaching the generic error
                // path below.
                return;
            } catch (IOException e) {
                // A failed read is only logged, and execution continues into the code check below.
                e.printStackTrace();
            }
        }
        // Other codes from 400 up, such as 401, 404 or 500, take the generic error path, as does a
        // 400 whose error body could not be read. The throwable passed on is null.
        if (response.code() >= 400) {
            handleVerifyError(null, callback);
        } else {
            // Null checks let callers pass no callback; the request still runs and its result is
            // dropped.
            if (callback != null) {
                callback.onVerifySuccess(response.body());
            }
        }
    }
    @Override
    public void cancelVerify(){
        // Null means the request was never started; isUnsubscribed skips requests that have
        // already ended or been cancelled.
        if(loginSubscription != null && !loginSubscription.isUnsubscribed()){
            loginSubscription.unsubscribe();
        }
        if(sendCodeSubscription != null && !sendCodeSubscription.isUnsubscribed()){
            sendCodeSubscription.unsubscribe();
        }
    }
}
