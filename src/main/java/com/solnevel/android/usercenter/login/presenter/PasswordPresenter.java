package com.solnevel.android.usercenter.login.presenter;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.usercenter.api.LoginApiRx;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.living.base.network.ApiClient;

import retrofit2.l;

import rx.b.b_2;
import rx.j;

/**
 * Presenter that sends password verify codes, checks them and posts the password.
 */
public class PasswordPresenter extends LoginPresenter {
	/**
	 * Each field holds the latest subscription of one request so cancelVerify can reach it.
	 * Calling a method again overwrites the earlier reference.
	 */
	private j sendCodeSubscription;
	private j verifySubscription2;
	private j passwordSubscription;

	/**
	 * All three requests send their responses and failures through the shared handleVerifyResponse
	 * and handleVerifyError, whatever the body type.
	 */
	public void sendPasswordVerifyCode(final Verify verify, VerifyCallback callback) {
		sendCodeSubscription =
				ApiClient.create(LoginApiRx.class).passwordSendVerifyCode(verify).b(rx.e.a_2.e()).a(rx.a.b.a_2.a()).a(
						new b_2<l<Void>>() {
							@Override public void call(l<Void> response) {
								handleVerifyResponse(response, callback);
							}
						}, new b_2<Throwable>() {
							@Override public void call(Throwable throwable) {
								handleVerifyError(throwable, callback);
							}
						});
	}

	public void verifyPassword(final Verify verify, VerifyCallback callback) {
		verifySubscription2 =
				ApiClient.create(LoginApiRx.class).passwordVerify(verify).b(rx.e.a_2.e()).a(rx.a.b.a_2.a()).a(
						new b_2<l<Void>>() {
							@Override public void call(l<Void> response) {
								handleVerifyResponse(response, callback);
							}
						}, new b_2<Throwable>() {
							@Override public void call(Throwable throwable) {
								handleVerifyError(throwable, callback);
							}
						});
	}

	public void submitPassword(Verify verify, VerifyCallback callback) {
		passwordSubscription =
				ApiClient.create(LoginApiRx.class).postPassword(verify).b(rx.e.a_2.e()).a(rx.a.b.a_2.a()).a(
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

	@Override
	public void cancelVerify() {
		// Each field is null until its request method has run, so every check tests for null
		// first.
		if (passwordSubscription != null && passwordSubscription.b()) {
			passwordSubscription.l_();
		}
		if (sendCodeSubscription != null && sendCodeSubscription.b()) {
			sendCodeSubscription.l_();
		}
		if (verifySubscription2 != null && verifySubscription2.b()) {
			verifySubscription2.l_();
		}
	}
}
