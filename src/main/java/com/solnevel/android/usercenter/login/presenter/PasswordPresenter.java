/*
 * Runs the password flow as three separate Retrofit requests: sending a code, checking it and
 * posting the password. Each request runs on an IO thread, and its result is observed on the
 * Android main thread. Every response and error goes with the caller's callback to the inherited
 * handleVerifyResponse and handleVerifyError, so the base class decides what counts as success.
 * The methods do not call one another, so the caller orders the steps, and cancelVerify stops
 * whichever requests are still pending.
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

/**
 * Presenter that sends password verify codes, checks them and posts the password.
 */
public class PasswordPresenter extends LoginPresenter {
	/**
	 * Each field holds only the latest request of its kind. A repeat call before the first one
	 * ends replaces the reference, so cancelVerify can no longer reach the earlier request.
	 */
	private Subscription sendCodeSubscription;
	private Subscription verifyPasswordSubscription;
	private Subscription passwordSubscription;

	public void sendPasswordVerifyCode(final Verify verify, VerifyCallback callback) {
		sendCodeSubscription =
				ApiClient.create(LoginApiRx.class).passwordSendVerifyCode(verify).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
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

	public void verifyPassword(final Verify verify, VerifyCallback callback) {
		verifyPasswordSubscription =
				ApiClient.create(LoginApiRx.class).passwordVerify(verify).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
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
	 * Only this step's response has a Token body; the two earlier steps expect an empty Void body.
	 */
	public void submitPassword(Verify verify, VerifyCallback callback) {
		passwordSubscription =
				ApiClient.create(LoginApiRx.class).postPassword(verify).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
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
		// Fields stay null until their method has run, hence the null checks, and requests that
		// have already ended are skipped.
		if (passwordSubscription != null && !passwordSubscription.isUnsubscribed()) {
			passwordSubscription.unsubscribe();
		}
		if (sendCodeSubscription != null && !sendCodeSubscription.isUnsubscribed()) {
			sendCodeSubscription.unsubscribe();
		}
		if (verifyPasswordSubscription != null && !verifyPasswordSubscription.isUnsubscribed()) {
			verifyPasswordSubscription.unsubscribe();
		}
	}
}
