/*
 * Drives the social login flow: logging in with a social request, registering with one, sending
 * and checking a verify code, and checking a contact. The last two also carry a token string
 * alongside the Verify. Each call is a LoginApiRx request made through ApiClient, which runs on an
 * IO thread and is observed on the Android main thread. Its response and error go with the
 * caller's callback to the inherited handleVerifyResponse and handleVerifyError. Five subscription
 * fields, one per request kind, let cancelVerify stop whatever is still pending.
 */
package com.solnevel.android.usercenter.login.presenter;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.usercenter.api.LoginApiRx;
import com.solnevel.android.restfulapi.usercenter.model.login.CheckContact;
import com.solnevel.android.restfulapi.usercenter.model.login.SocialLoginRequest;
import com.solnevel.android.restfulapi.usercenter.model.login.SocialRegisterRequest;
import com.solnevel.android.restfulapi.usercenter.model.login.SocialToken;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.living.base.network.ApiClient;

import retrofit2.Response;

import rx.functions.Action1;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter of the social login and registration requests.
 */
public class SocialLoginPresenter extends LoginPresenter {
	/**
	 * Each field keeps only the last request of its kind; repeating a call before the earlier one
	 * ends replaces the reference.
	 */
	private Subscription socialLoginSubscription;
	private Subscription socialRegisterSubscription;
	private Subscription sendCodeSubscription;
	private Subscription socialVerifySubscription;
	private Subscription checkContactSubscription;

	/**
	 * Only socialLogin yields a SocialToken body on success; socialRegister and socialVerify yield
	 * a Token, so the callback receives a different type depending on the entry point.
	 */
	public void socialLogin(SocialLoginRequest request, VerifyCallback callback) {
		socialLoginSubscription =
				ApiClient.create(LoginApiRx.class).socialLogin(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
						new Action1<Response<SocialToken>>() {
							@Override public void call(Response<SocialToken> response) {
								handleVerifyResponse(response, callback);
							}
						}, new Action1<Throwable>() {
							@Override public void call(Throwable throwable) {
								handleVerifyError(throwable, callback);
							}
						});
	}

	public void socialRegister(SocialRegisterRequest request, VerifyCallback callback) {
		socialRegisterSubscription =
				ApiClient.create(LoginApiRx.class).socialRegister(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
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
	 * Sends a verify code for the social login.
	 */
	public void sendSocialVerifyCode(Verify verify, VerifyCallback callback) {
		// The body type is Void, so nothing beyond the status reaches handleVerifyResponse on
		// success.
		sendCodeSubscription =
				ApiClient.create(LoginApiRx.class).socialSendVerifyCode(verify).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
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
	 * The token goes to the API untouched beside the Verify. This presenter neither stores nor
	 * checks it, so the caller must supply it on each call.
	 */
	public void socialVerify(String token, Verify verify, VerifyCallback callback) {
		socialVerifySubscription =
				ApiClient.create(LoginApiRx.class).socialVerify(token, verify).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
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
	 * The Verify's getters are read before the request is built, so a null verify throws
	 * NullPointerException at once and checkContactSubscription keeps its previous value.
	 */
	public void socialVerifyContact(String token, Verify verify, VerifyCallback callback) {
		checkContactSubscription =
				ApiClient.create(LoginApiRx.class)
						.socialVerifyCheckContact(token, verify.getContactType(), verify.getCountryCodeId(), verify.getPhone(), verify.getEmail())
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<Response<CheckContact>>() {
							@Override public void call(Response<CheckContact> response) {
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
		// Unsubscribing stops delivery to the handlers, so neither callback method is reached for
		// a cancelled request; fields that were never set stay null and are skipped.
		if (socialLoginSubscription != null && !socialLoginSubscription.isUnsubscribed()) {
			socialLoginSubscription.unsubscribe();
		}
		if (socialRegisterSubscription != null && !socialRegisterSubscription.isUnsubscribed()) {
			socialRegisterSubscription.unsubscribe();
		}
		if (sendCodeSubscription != null && !sendCodeSubscription.isUnsubscribed()) {
			sendCodeSubscription.unsubscribe();
		}
		if (socialVerifySubscription != null && !socialVerifySubscription.isUnsubscribed()) {
			socialVerifySubscription.unsubscribe();
		}
		if (checkContactSubscription != null && !checkContactSubscription.isUnsubscribed()) {
			checkContactSubscription.unsubscribe();
		}
	}
}
