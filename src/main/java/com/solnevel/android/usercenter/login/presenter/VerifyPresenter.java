package com.solnevel.android.usercenter.login.presenter;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.usercenter.api.LoginApiRx;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.living.base.network.ApiClient;

import retrofit2.l;

import rx.b.b_2;
import rx.j;

/**
 * Presenter of the verify-code requests, with and without an auth token, and of the verify step
 * itself.
 */
public class VerifyPresenter extends LoginPresenter {
	private j sendCodeSubscription;
	private j verifySubscription4;

	/**
	 * This method shares sendCodeSubscription with sendAuthVerifyCode, so cancelVerify reaches
	 * only whichever of the two started last.
	 */
	public void sendVerifyCode(Verify verify, VerifyCallback callback) {
		sendCodeSubscription =
				ApiClient.create(LoginApiRx.class).verifySendVerifyCode(verify).b(rx.e.a_2.e()).a(rx.a.b.a_2.a()).a(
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
	
	/**
	 * The token is passed as given next to verify. Nothing here checks it for null or empty.
	 */
	public void sendAuthVerifyCode(String token, Verify verify, VerifyCallback callback) {
		sendCodeSubscription =
				ApiClient.create(LoginApiRx.class).verifySendVerifyCodeWithAuth(token, verify).b(rx.e.a_2.e()).a(rx.a.b.a_2.a()).a(
						new b_2<l<Void>>() {
							@Override public void call(l<Void> response) {
								handleVerifyResponse(response, callback);
							}
						}, new b_2<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								handleVerifyError(throwable, callback);
							}
						});
	}

	public void verify2(Verify verify, VerifyCallback callback) {
		verifySubscription4 =
				ApiClient.create(LoginApiRx.class).verify(verify).b(rx.e.a_2.e()).a(rx.a.b.a_2.a()).a(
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
		// Both fields are null until a request method has run, hence the null checks.
		if (sendCodeSubscription != null && sendCodeSubscription.b()) {
			sendCodeSubscription.l_();
		}
		if (verifySubscription4 != null && verifySubscription4.b()) {
			verifySubscription4.l_();
		}
	}
}
