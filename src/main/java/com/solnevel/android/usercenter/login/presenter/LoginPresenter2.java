package com.solnevel.android.usercenter.login.presenter;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.usercenter.api.LoginApiRx;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;
import com.solnevel.android.util.JsonParser2;
import com.solnevel.living.base.network.ApiClient;

import java.io.IOException;

import retrofit2.l;

import rx.b.b_2;
import rx.j;

/**
 * Presenter that sends login verify codes and logs in with them.
 */
public class LoginPresenter2 extends LoginPresenter {
    /**
     * Each field keeps the subscription its method started last, so cancelVerify can reach it. A
     * second call replaces the reference to the first.
     */
    private j login2Subscription;
    private j send2Subscription;

    public void sendVerifyCode(final Verify verify, VerifyCallback callback) {
        send2Subscription =
            ApiClient.create(LoginApiRx.class).loginSendVerifyCode(verify)
                .b(rx.e.a_2.e())
                .a(rx.a.b.a_2.a())
                .a(new b_2<l<Void>>() {
                    @Override public void call(l<Void> response) {
                        handleVerifyResponse(response,callback);
                    }
                }, new b_2<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        handleVerifyError(throwable, callback);
                    }
                });
    }

    public void login2(Verify verify, VerifyCallback callback) {
        login2Subscription =
            ApiClient.create(LoginApiRx.class).login(verify)
                .b(rx.e.a_2.e())
                .a(rx.a.b.a_2.a()).a(
                new b_2<l<Token>>() {
                    @Override public void call(l<Token> response) {
                        handleVerifyResponse(response, callback);
                    }
                }, new b_2<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        handleVerifyError(throwable, callback);
                    }
                });
    }

    /**
     * A 400 or 403 response carries a {@link VerifyError} in its error body.
     */
    @Override
    public void handleVerifyResponse(l response, VerifyCallback callback) {
        // The parsed body goes to onVerifyError and the method returns, so neither later branch
        // runs for these codes.
        if (response.b() == 400 || response.b() == 403) {
            try {
                VerifyError error = JsonParser2.fromJson(
                        response.g().f(), VerifyError.class);
                if (callback != null) {
                    callback.onVerifyError(error);
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Other codes above 400, such as 401, 404 or 500, take the generic error path. The
        // throwable is null because none was thrown.
        if (response.b() > 400) {
            handleVerifyError(null, callback);
        } else {
            if (callback != null) {
                callback.onVerifySuccess(response.f());
            }
        }
    }
    @Override
    public void cancelVerify(){
        // The field stays null until its request method has run once, hence the null check.
        if(login2Subscription!=null&&login2Subscription.b()){
            login2Subscription.l_();
        }
        if(send2Subscription!=null&&send2Subscription.b()){
            send2Subscription.l_();
        }
    }
}
