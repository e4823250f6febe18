/*
 * Sends verify codes, with or without an auth token, and submits a code for checking. Each is a
 * LoginApiRx request that runs on an IO thread, with its result observed on the Android main
 * thread. Responses and errors go with the caller's callback to the inherited handleVerifyResponse
 * and handleVerifyError. cancelVerify unsubscribes any requests that are still pending.
 */
package com.solnevel.android.usercenter.login.presenter;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.usercenter.api.LoginApiRx;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.living.base.network.ApiClient;

import retrofit2.Response;

import rx.functions.Action1;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VerifyPresenter extends LoginPresenter {
	/**
	 * Shared by sendVerifyCode and sendAuthVerifyCode, so whichever ran last owns it. After
	 * calling both, only the later send can be cancelled.
	 */
	private Subscription sendCodeSubscription;
	private Subscription verifyCodeSubscription;

	public void sendVerifyCode(Verify verify, VerifyCallback callback) {
		sendCodeSubscription =
				ApiClient.create(LoginApiRx.class).verifySendVerifyCode(verify).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
						new Action1<Response<Void>>() {
							@Override public void call(Response<Void> response) {
								handleVerifyResponse(response, callback);
							}
						}, new Action1<Throwable>() {
							@Override public void call(Throwable throwable) {
								handleVerifyError(throwable, callback);
							}
						});
	}
	
	/**
	 * Differs from sendVerifyCode only in passing the token, beside the Verify, to a separate
	 * endpoint.
	 */
	public void sendAuthVerifyCode(String token, Verify verify, VerifyCallback callback) {
		sendCodeSubscription =
				ApiClient.create(LoginApiRx.class).verifySendVerifyCodeWithAuth(token, verify).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
						new Action1<Response<Void>>() {
							@Override public void call(Response<Void> response) {
								handleVerifyResponse(response, callback);
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								handleVerifyError(throwable, callback);
							}
						});
	}

	/**
	 * Only this request expects a Token body; the two send methods expect Void.
	 */
	public void verify(Verify verify, VerifyCallback callback) {
		verifyCodeSubscription =
				ApiClient.create(LoginApiRx.class).verify(verify).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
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

	@Override
	public void cancelVerify() {
		// Null means the method never ran; requests that have already ended are skipped.
		if (sendCodeSubscription != null && !sendCodeSubscription.isUnsubscribed()) {
			sendCodeSubscription.unsubscribe();
		}
		if (verifyCodeSubscription != null && !verifyCodeSubscription.isUnsubscribed()) {
			verifyCodeSubscription.unsubscribe();
		}
	}
}
